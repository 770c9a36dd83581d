package CVS.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JCheckBox;

/**
 * Checking or unchecking a contract adds its charge to the total or takes it off.
 */
class ChargeSelectionListener implements ActionListener
{
  final ChargeConfirmDialog owner;

  ChargeSelectionListener(ChargeConfirmDialog owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    JCheckBox box = (JCheckBox) e.getSource();
    owner.adjustTotal(owner.getChargeFor(box), box.isSelected());
  }
}
