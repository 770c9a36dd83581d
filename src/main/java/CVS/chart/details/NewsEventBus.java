package CVS.chart.details;

import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

/**
 * The one queue on which chart news tasks run: tasks posted here run one after another on the
 * "News" worker context, off the caller's thread.
 */
public class NewsEventBus {

    private static final NewsEventBus instance = new NewsEventBus();

    public static NewsEventBus getInstance() {
        return instance;
    }

    private NewsEventBus() {
    }

    public void post(RunnableTask task) {
        ContextRegistry.getOrCreateInstance().getContext("News").post(task);
    }
}
