/*
 * Rebuilds the editor's rows after setSelectedItem detects an account change, run through
 * SwingUtils.invokeNowOrLater. When hasRows is false it clears the rows and shows the placeholder.
 * Otherwise it rebinds with no order, and if rows existed beforehand it replaces them with one
 * fresh edit-mode row seeded from the draft's accounts and origin. Errors are reported rather than
 * thrown.
 */
package CVS.accounts.combo;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateContingencyTask extends RunnableTask {
    
    final ContingencyEditor editor;
    
    UpdateContingencyTask(ContingencyEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }
    
    @Override
    public void execute() {

        try {
            // Captured before bind, which may itself remove and recreate the rows.
            boolean orderWithContingences = editor.rows.size() > 0;

            if (!editor.hasRows()) {
                editor.removeAllRows();
                editor.rowsPanel.removeAll();
                editor.rowsPanel.add(editor.placeholderLabel);

            } else {
                editor.bind(null,editor.multiLegOrder);

                if (orderWithContingences) {
                    //reset contingency editor to create new field if the old one was already in use
                    editor.removeAllRows();
                    InstructionRow row = new InstructionRow(editor);
                    row.setOpaque(editor.isOpaque());
                    editor.addRow(row, editor.multiLegOrder.getAccountList(),
                        editor.multiLegOrder.getOrderOrigin(), true);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Update Contingency");
        }
    }
}
