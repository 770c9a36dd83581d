/*
 * Limits mouse interaction to the switch's hit area. Rollover and armed state follow the pointer
 * only while it is inside SwitchUI.hitBounds, and presses outside that area are dropped before
 * reaching the standard button handling.
 */
package CVS.ComponentsV2.switchbutton;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonListener;

public class SwitchButtonListener extends BasicButtonListener {
  final SwitchUI switchButtonUI;

  public SwitchButtonListener(SwitchUI switchButtonUI, AbstractButton button) {
    super(button);
    Objects.requireNonNull(switchButtonUI);
    this.switchButtonUI = switchButtonUI;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    /* Rollover is handled in mouseMoved instead. */
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    AbstractButton b = (AbstractButton) e.getSource();
    ButtonModel model = b.getModel();
    // mouse inside hitBounds Rectangle
    if (switchButtonUI.hitBounds.contains(e.getPoint())) {
      // Rollover shows only when the button allows it and the left mouse button isn't held; armed
      // simply mirrors the pressed state.
      model.setRollover(b.isRolloverEnabled() && !SwingUtilities.isLeftMouseButton(e));
      model.setArmed(model.isPressed());
    } else {
      model.setRollover(false);
      model.setArmed(false);
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (!switchButtonUI.hitBounds.contains(e.getPoint())) {
      return;
    }
    super.mousePressed(e);
  }
}
