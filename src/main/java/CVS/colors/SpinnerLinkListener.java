/*
 * Keeps the owner's two limit spinners ordered (first <= second) and updates the labels derived
 * from them.
 */
package CVS.colors;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerLinkListener implements ChangeListener {
  final OpmPropertiesPanel owner;

  SpinnerLinkListener(OpmPropertiesPanel panel) {
    Objects.requireNonNull(panel);
    owner = panel;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // The first spinner shows newVal-1 in limitToLabel and raises the second spinner when it goes
    // past it. For example, first=5 and second=3 give "4", and second is set to 5.
    if (e.getSource() == owner.firstLimitSpinner) {
      int newVal = ((Integer) owner.firstLimitSpinner.getValue());
      owner.limitToLabel.setText((newVal - 1) + "");
      if (newVal > ((Integer) owner.secondLimitSpinner.getValue()))
        owner.secondLimitSpinner.setValue(newVal);
    } else if (e.getSource() == owner.secondLimitSpinner) {
      int newVal = ((Integer) owner.secondLimitSpinner.getValue());
      owner.indicatorLabel.setText((newVal + 1) + "+");
      if (newVal < ((Integer) owner.firstLimitSpinner.getValue()))
        owner.firstLimitSpinner.setValue(newVal);
    }
  }
}
