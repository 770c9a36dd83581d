/*
 * Queued task that writes a body text into a NewsDetailsPane's body view and resets the caret to
 * position 0, the start of the new text.
 */
package news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class NewsBodyUpdater extends RunnableTask {

    final String body;
    final NewsDetailsPane pane;
    
    NewsBodyUpdater(NewsDetailsPane pane, String body) {
        super();
        this.body = body;
        this.pane = Objects.requireNonNull(pane);
    }
    
    @Override
    protected void execute() {
        pane.bodyView.setBodyText(body);
        pane.bodyView.getTextPane().setCaretPosition(0);
    }

}
