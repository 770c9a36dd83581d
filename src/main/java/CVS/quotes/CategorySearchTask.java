package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.Task;

/**
 * Re-runs one search group since the given time, as part of a news reload.
 */
class CategorySearchTask implements Task {
    private final NewsApi2 api;
    private final SearchGroup group;
    private final String time;

    CategorySearchTask(NewsApi2 api, SearchGroup group, String time) {
        this.api = api;
        this.group = group;
        this.time = time;
    }

    @Override
    public String getName() {
        return "News search " + group.getName();
    }

    @Override
    public void execute() {
        try {
            api.sendCategorySearch(group, time);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "news search: " + group.getName());
        }
    }
}
