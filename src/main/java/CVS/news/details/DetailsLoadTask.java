package CVS.news.details;

import CVS.util.BackgroundTask;

/**
 * Runs DetailsPane.loadDetails on the news executor, so the load stays off the Swing thread.
 */
class DetailsLoadTask extends BackgroundTask {
    final DetailsPane pane;

    DetailsLoadTask(DetailsPane pane) {
        this.pane = pane;
    }

    @Override
    public void runTask() {
        pane.loadDetails();
    }
}
