package CVS.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Menu items of a snapshot row: the command goes to the row, which handles the monetary value and
 * hands the rest to the pane.
 */
class MenuActionListener implements ActionListener
{
   MenuActionListener(SnapshotPanel2 owner)
   {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      owner.handleMenuAction(e.getActionCommand());
   }

   private final SnapshotPanel2 owner;
}
