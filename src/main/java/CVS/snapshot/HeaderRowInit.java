/*
 * Lays out the header row as the contract label followed by glue that pushes it to the left. It
 * reads contractLabel, so it must run after ContractLabelInit, which buildContent queues just
 * before it.
 */
package CVS.snapshot;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class HeaderRowInit extends RunnableTask
{
   HeaderRowInit(SnapshotPanel2 owner, ComponentPanel panel)
   {
      super();
      this.panel = panel;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute()
   {
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(owner.contractLabel);
      panel.add(Box.createHorizontalGlue());
   }

   private final ComponentPanel panel;
   private final SnapshotPanel2 owner;
}
