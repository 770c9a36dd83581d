/*
 * Creates the snapshot panel's localized contract caption. buildContent queues it on the event
 * thread, so contractLabel stays null until it runs, and updateFont checks for that.
 */
package CVS.snapshot;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JLabel;

class ContractLabelInit extends RunnableTask
{
   ContractLabelInit(SnapshotPanel2 owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute()
   {
      owner.contractLabel = new JLabel(Messages.getMessage("SnapshotQuotes", "Contract"));
      owner.contractLabel.setAlignmentX(2.0F);
   }

   private final SnapshotPanel2 owner;
}
