/*
 * Runnable task that, when executed, asks its DetailsPane to load the story's details.
 */
package CVS.news.details;

import CVS.util.RunnableTask;

class DetailsLoadTask extends RunnableTask {
    final DetailsPane pane;

    DetailsLoadTask(DetailsPane pane) {
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.loadDetails();
    }
}
