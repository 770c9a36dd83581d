package CVS.orderentry.toolbar;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Focuses the quick entry field and moves the caret to the end of its text.
 */
class FocusTextFieldTask
    extends RunnableTask
{
    FocusTextFieldTask(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void execute() {
        try {
            toolbar.quickEntryField.requestFocus();
            // The caret goes to the end of the current text, for example position 5 for "ABCDE".
            toolbar.quickEntryField.setCaretPosition(toolbar.quickEntryField.getText().length());
        } catch(Throwable ex) {
            ErrorReporter.report(ex,getClass());
        }
    }

    final OrderEntryToolbar toolbar;
}
