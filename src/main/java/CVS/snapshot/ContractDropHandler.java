/*
 * Handles drops on a snapshot panel: a dropped contract goes into the panel's contract field, then
 * the field's action listeners, the panel among them, are fired; dropped text is ignored.
 */
package CVS.snapshot;

import CVS.ComponentsV2.dnd.ComponentStream;

import java.awt.Point;
import java.util.Objects;

class ContractDropHandler extends CVS.ComponentsV2.dnd.ContractDropHandler
{
   ContractDropHandler(SnapshotPanel2 owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void dropContract(ComponentStream stream, Point location)
   {
      owner.contractField.setContract (stream.lookupEntry ());
      owner.contractField.fireActionListeners ();
   }

   @Override
   public void dropText(String text, Point location)
   {
   }

   private final SnapshotPanel2 owner;
}
