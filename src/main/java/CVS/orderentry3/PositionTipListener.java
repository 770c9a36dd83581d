/*
 * Shows the monitor's shared tooltip with the full filter text when the pointer enters or clicks
 * the filtered tab's ellipsis label, and hides it when the pointer leaves that label. It reads the
 * monitor's filter text, ellipsisLabel and tooltip fields directly.
 */
package CVS.orderentry3;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

class PositionTipListener implements MouseListener {
  final PositionMonitor monitor;

  PositionTipListener(PositionMonitor parent) {
    monitor = Objects.requireNonNull(parent);
  }

  @Override
  public void mouseClicked(MouseEvent me)
  {
    String tipMessage = monitor.getFilterText();

    // A null or empty filter text leaves the tooltip exactly as it was.
    if (tipMessage == null) return;
    if (tipMessage.isEmpty()) return;
    
    Component eventObj = me.getComponent();
    if (eventObj != null && eventObj == monitor.ellipsisLabel) {
      if (eventObj == monitor.ellipsisLabel) {
        monitor.tooltip.setMessage(tipMessage);
        // The popup opens 10 pixels right of and below the pointer's screen position.
        monitor.tooltip.setLocation(me.getXOnScreen() + 10, me.getYOnScreen() + 10);
        monitor.tooltip.setVisible(true);
      }
      return;
    }

    // An event from any component other than the current ellipsis label hides the tooltip.
    monitor.tooltip.setVisible(false);
  }

  @Override
  public void mousePressed(MouseEvent me)  // do nothing...
  {
  }

  @Override
  public void mouseReleased(MouseEvent me)  // do nothing...
  {
  }

  @Override
  public void mouseEntered(MouseEvent me)
  {
    String tipMessage = monitor.getFilterText();

    if (tipMessage == null) return;
    if (tipMessage.isEmpty()) return;

    Component eventObj = me.getComponent();
    if (eventObj != null && eventObj == monitor.ellipsisLabel) {
      if (eventObj == monitor.ellipsisLabel) {
        monitor.tooltip.setMessage(tipMessage);
        monitor.tooltip.setLocation(me.getXOnScreen() + 10, me.getYOnScreen() + 10);
        monitor.tooltip.setVisible(true);
      }
      return;
    }

    monitor.tooltip.setVisible(false);
  }

  @Override
  public void mouseExited(MouseEvent me)
  {
    Component eventObj = me.getComponent();

    // Events with no source component are ignored.
    if (eventObj == null)
      return;

    if (eventObj == monitor.ellipsisLabel) {
      monitor.tooltip.setVisible(false);
    }
  }
}
