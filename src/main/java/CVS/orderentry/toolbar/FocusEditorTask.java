package CVS.orderentry.toolbar;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Forwards the focus to the editor of the account combo.
 */
class FocusEditorTask
    extends RunnableTask
{
    FocusEditorTask(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void execute() {
        // Forward focus to the combo box
        try {
            // Any failure along this call chain, such as a null editor, is reported rather than
            // thrown.
            toolbar.accountCombo.getAccountCombo().getEditor().getEditorComponent().requestFocus();
        } catch (Throwable ex) {
            ErrorReporter.report(ex,getClass());
        }
    }

    final OrderEntryToolbar toolbar;
}
