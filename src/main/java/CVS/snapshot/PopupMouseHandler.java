/*
 * A mouse handler attached to the contract field and to each of its children. A press selects the
 * panel's row in the enclosing snapshot pane. A right press also shows the pane's second popup
 * menu at the cursor, with its items enabled only when the field holds a contract.
 */
package CVS.snapshot;

import CVS.contract.ContractField;
import CVS.contract.ContractTextField2;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class PopupMouseHandler extends MouseAdapter
{
   PopupMouseHandler(SnapshotPanel2 owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void mousePressed(MouseEvent e)
   {
      try
      {
         // The source must be the field's inner text component; a press on any other child fails
         // the cast, and the empty catch below turns that into a no-op.
         ContractField cf = (ContractField) ((ContractTextField2) e.getSource()).getParent();
         SnapshotPanel2 sp = (SnapshotPanel2) cf.getParent().getParent().getParent().getParent();
         int index = ((SnapshotPanel) sp.getParent().getParent().getParent().getParent()).indexOfRow(sp);
         SnapshotPanel.setSelectedIndex(index);
         if (e.getButton() == MouseEvent.BUTTON3)
         {
            if (cf.getContract() != null)
            {
               int numItem = owner.owner.getPopupMenu2().getComponentCount();
               // Every item except the last is toggled; the last keeps its state.
               for (int i = 0; i < numItem - 1; i++)
                  owner.owner.getPopupMenu2().getComponent(i).setEnabled(true);
               owner.owner.getPopupMenu2().show((Component) e.getSource(), e.getX(), e.getY());
            }
            else
            {
               int numItem = owner.owner.getPopupMenu2().getComponentCount();
               for (int i = 0; i < numItem - 1; i++)
                  owner.owner.getPopupMenu2().getComponent(i).setEnabled(false);
               owner.owner.getPopupMenu2().show((Component) e.getSource(), e.getX(), e.getY());
            }
         }
      }
      catch (Throwable ignored)
      {
      }
   }

   private final SnapshotPanel2 owner;
}
