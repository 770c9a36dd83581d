/*
 * Handles the OK and Cancel commands of the condition dialog by comparing the action command with
 * the dialog's two button texts. Both paths push a filter expression into the filter editor and
 * then dispose of the dialog. Cancel also clears the dialog first, and it skips applying anything
 * when commitOnClose is false.
 */
package CVS.G.condition.ui;

import CVS.G.filter.manager.FilterException;
import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * This is the ActionListener for the OK and Cancel buttons.
 */
class DialogButtonListener implements ActionListener {

    /**
     * Starts true. When false, Cancel only clears and disposes of the dialog and leaves the filter
     * editor untouched.
     */
    public boolean commitOnClose;

    final FilterConditionDialog dialog;

    DialogButtonListener(FilterConditionDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
        commitOnClose = true;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(FilterConditionDialog.okText)) {
            // OK builds its text from the children of the condition tree and then appends a
            // closing parenthesis. This string is used only when the test below fails.
            StringBuilder expression = new StringBuilder();
            dialog.appendExpression(dialog.treeRoot.children(), expression);
            expression.append(")");

            try {

                // When the filters are valid and already contain this attribute, the dialog is an
                // OR group and it has no contract restriction, the result of buildExpression
                // replaces the assembled text.
                if (((dialog.filterEditor.getFilters().isValid()) &&
                        (dialog.filterEditor.getFilters().containsAttribute(dialog.attributeName)) && (dialog.isOrGroup) && (dialog.hasNoContractRestriction()))) {
					dialog.filterEditor.applyExpression(dialog.buildExpression());
				} else 
					dialog.filterEditor.applyExpression(expression.toString());
			} catch (FilterException ex) {
                // A failed apply is reported, and the dialog is still disposed of on the next
                // step.
                ErrorReporter.report(ex, this.getClass());
            }
            dialog.dispose();
        }

        if (e.getActionCommand().equals(FilterConditionDialog.cancelText)) {
			if (commitOnClose) {
				try {

                    if (((dialog.filterEditor.getFilters().isValid()) &&
                            (dialog.filterEditor.getFilters().containsAttribute(dialog.attributeName)) && (dialog.isOrGroup && (dialog.hasNoContractRestriction())))) {
						dialog.filterEditor.applyExpression(dialog.buildExpression());
					} else
						dialog.filterEditor.applyExpression(dialog.expression);
				} catch (FilterException ex) {
                    ErrorReporter.report(ex, this.getClass());
                }
			}
			dialog.clear();
            dialog.dispose();
        }
    }
}
