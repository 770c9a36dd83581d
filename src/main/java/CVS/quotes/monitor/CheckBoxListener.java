/*
 * Routes each checkbox click to the override dialog, passing the action command so the dialog can
 * tell which checkbox fired.
 */
package CVS.quotes.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class CheckBoxListener implements ActionListener {

    final OverrideSelectionDialog dialog;

    CheckBoxListener(OverrideSelectionDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	
        dialog.updateEnabledState(e.getActionCommand());
    }


}
