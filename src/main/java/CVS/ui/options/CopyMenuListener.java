package CVS.ui.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of the options copy menu item to the popup handler, which copies the cell
 * that was clicked last.
 */
class CopyMenuListener implements ActionListener {

    final CopyPopupHandler owner;

    CopyMenuListener(CopyPopupHandler owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copyText(e.getActionCommand());
    }
}
