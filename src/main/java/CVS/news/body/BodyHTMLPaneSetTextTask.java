/*
 * Holds text that setText queued while the browser was not yet created and applies it through
 * setContent when the task runs.
 */
package CVS.news.body;

import CVS.util.RunnableTask;

import java.util.Objects;

class BodyHTMLPaneSetTextTask extends RunnableTask {
    final String text;
    final BodyHTMLPane pane;

    BodyHTMLPaneSetTextTask(BodyHTMLPane pane, final String data) {
        super();
        // The text is not null-checked; null is passed through to setContent as is.
        this.text = data;
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    protected void execute() {
        pane.setContent(text);
    }
}
