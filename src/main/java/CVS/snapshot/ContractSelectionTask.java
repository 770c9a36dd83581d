package CVS.snapshot;

import CVS.util.WorkerThread;

import java.util.Iterator;
import java.util.Objects;

import javax.swing.JCheckBox;

/**
 * Selects every contract of the charge dialog ("Select All") or inverts the selection ("Invert
 * Selection"), keeping the total charge in step.
 */
class ContractSelectionTask extends WorkerThread
{
  final ChargeConfirmDialog owner;
  private final String command;

  ContractSelectionTask(ChargeConfirmDialog owner, String command)
  {
    super("Snapshot charges - " + command);
    this.owner = Objects.requireNonNull(owner);
    this.command = command;
  }

  @Override
  protected void doWork()
  {
    for(Iterator i = owner.selectedContracts.iterator(); i.hasNext();) {
      JCheckBox box = (JCheckBox)i.next();
      boolean select = command.equals("Select All") || !box.isSelected();
      if(box.isSelected() != select) {
        box.setSelected(select);
        owner.adjustTotal(owner.getChargeFor(box), select);
      }
    }
  }
}
