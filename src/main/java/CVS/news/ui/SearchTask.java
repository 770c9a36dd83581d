package CVS.news.ui;

import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Runs a search of a NewsSearchPanel2 off the event thread: the search is remembered and sent,
 * then the results are shown and the controls enabled again on the event thread.
 */
class SearchTask extends WorkerThread {
    final NewsSearchPanel2 owner;

    SearchTask(NewsSearchPanel2 owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void doWork() {
        owner.rememberSearch();
        owner.runSearch();
        SwingUtils.invokeLater(() -> {
            owner.performSearch();
            owner.setSearchEnabled(true);
        });
    }
}
