package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the style picked in the arrange style chooser (a button name, or the command of its
 * Enter key binding) to the dialog.
 */
class ArrangeStyleListener implements StringActionListener {

    final AutoArrangeDialog dialog;

    ArrangeStyleListener(AutoArrangeDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String command) {
        dialog.selectStyle(command);
    }
}
