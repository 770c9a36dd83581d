/*
 * Turns mouse presses on registered containers into checkbox clicks. Each registration pairs a
 * container with a checkbox. A press that lands inside that checkbox's bounds clicks it and
 * repaints the owning options panel. The list of pairs is the only state, and dispose empties and
 * releases it.
 */
package CVS.ui.options;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.collections.ObjectList;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ClickDispatcher extends MouseAdapter {

  /**
   * Holds ClickTarget pairs. One container may appear in several pairs, one per checkbox it hosts.
   */
  private ObjectList hitTargets = new ObjectList(1);
  final AdvancedOptionsPanel panel;
  private boolean disposed;

  public ClickDispatcher(AdvancedOptionsPanel panel) {
    Objects.requireNonNull(panel);
    this.panel = panel;
  }

  /**
   * Can be called more than once: the disposed flag turns later calls into no-ops, so the list is
   * released only once.
   */
  public void dispose() {
    if (disposed) {
      return;
    }
    unregisterAll();
    hitTargets.release();
    disposed = true;
  }

  /**
   * unregister the mouse listeners
   */
  private void unregisterAll() {
    final ObjectList l = hitTargets;
    if (l == null || l.size() == 0) {
      return;
    }
    l.forEach((t) -> {
      ClickTarget b = (ClickTarget)t;
      b.getComponent().removeMouseListener(this);
    });
    l.clear();
  }

  /**
   * Silently ignores the call when either argument is null. Otherwise it attaches this listener to
   * the container and records the pair.
   */
  public void register(Container pnl, CVSCheckBox io) {
    if ((io == null) || (pnl == null)) {
      return;
    }
    if (pnl != null) {
      pnl.addMouseListener(this);
      ClickTarget b = new ClickTarget(panel, pnl, io);
      hitTargets.add(b);
    }
  }

  /**
   * Event coordinates are in the source container's space and are compared as is to the checkbox's
   * x/y, which are relative to the checkbox's parent. The first matching pair wins, and null means
   * no hit.
   */
  private CVSCheckBox findButton(Container src, int x, int y) {
    if ((x < 0) || (y < 0) || (src == null)) {
      return null;
    }
    CVSCheckBox chk = null;

    for (Object hitTarget : hitTargets) {
      ClickTarget pt = (ClickTarget)hitTarget;
      if (src == pt.getComponent()) {
        CVSCheckBox bl = pt.getButton();
        int x1 = bl.getX();
        int y1 = bl.getY();
        int w = bl.getWidth();
        int h = bl.getHeight();

        // The comparisons are strict, so a press exactly on the checkbox's edge does not count;
        // for a box at x=10 with width 20, only x from 11 to 29 hits.
        if (x > x1 && y > y1 && x < x1 + w && y < y1 + h) {
          chk = bl;
          break;
        }
      }
    }
    return chk;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    Object o = e.getSource();

    if (!(o instanceof Container)) {//filter against spurious events
      return;
    }
    Container c = (Container)o;
    CVSCheckBox bind = findButton(c, e.getX(), e.getY());
    if (bind != null) {
      bind.doClick();
      panel.repaint();//repaint the panel containing the button
    }

  }

}
