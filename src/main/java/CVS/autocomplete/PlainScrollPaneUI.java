/*
 * Basic scroll pane look that skips installing keyboard actions; the editor passed in is only
 * checked for null.
 */
package CVS.autocomplete;

import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicScrollPaneUI;

class PlainScrollPaneUI extends BasicScrollPaneUI {
    PlainScrollPaneUI(CompletionEditor completionEditor) {
        Objects.requireNonNull(completionEditor);
    }

    @Override
    protected void installKeyboardActions(JScrollPane c) {

    }
}
