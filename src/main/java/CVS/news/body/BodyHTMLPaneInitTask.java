/*
 * Creates a BodyHTMLPane's browser when the queued task runs, then posts the layout step to the
 * Swing event thread so it follows the browser's creation.
 */
package CVS.news.body;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class BodyHTMLPaneInitTask extends RunnableTask {
    final BodyHTMLPane pane;

    BodyHTMLPaneInitTask(BodyHTMLPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.initBrowser();
        // NOTE: Pure GUI action
        SwingUtils.invokeLater(() -> pane.buildLayout());
    }
}
