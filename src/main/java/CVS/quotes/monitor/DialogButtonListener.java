/*
 * Passes each command string from the button pane straight to the override dialog's onCommand,
 * where Apply and Cancel close it.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class DialogButtonListener implements StringActionListener {

    final OverrideSelectionDialog dialog;

    DialogButtonListener(OverrideSelectionDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String actionCommand) {
    	
        dialog.onCommand(actionCommand);
    }


}
