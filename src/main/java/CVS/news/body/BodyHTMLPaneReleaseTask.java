/*
 * Runs the browser teardown of a BodyHTMLPane as a queued task on the context where release placed
 * it.
 */
package CVS.news.body;

import CVS.util.RunnableTask;

import java.util.Objects;

class BodyHTMLPaneReleaseTask extends RunnableTask {
    final BodyHTMLPane pane;

    BodyHTMLPaneReleaseTask(BodyHTMLPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.releaseBrowser();
    }
}
