/*
 * Base popup that places a host component over an invoker and reports whether that placement is
 * acceptable. attachContent swaps a Swing top-level invoker for its layered pane, passes the call
 * on, and stores the invoker and the requested position. fitsInParent and overlapsOwnedWindow then
 * test that stored state against the enclosing window, and hide detaches the host and forgets the
 * invoker. posX and posY are compared with top-level bounds, so they are treated as screen
 * coordinates.
 */
package CVS.quoteboard;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

class PopupBase
extends PopupHost
{

  /**
   * Set by attachContent, possibly to a layered pane, and cleared by hide; both checks return
   * false while it is null.
   */
  Component invoker;
  /**
   * Requested position from the last attachContent call; fitsInParent pairs it with the host's
   * current size.
   */
  int posX;
  int posY;

  @Override
public void hide()
  {
    Component host = getHost();
    if (host != null) {

      // remove host
      // ---------------------------------------------------------------------

      Container parent = host.getParent();
      if (parent != null) {
        // Bounds are read before removal so the parent can repaint the area the host covered.
        Rectangle bounds = host.getBounds();
        parent.remove(host);
        parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      }
    }

    invoker = null;
  }

  public void disposeWindow()
  {
    Component host = getHost();
    if (host != null) {
      // Only resizes the host to its preferred size; the host is neither hidden nor removed.
      host.setSize(host.getPreferredSize());
    }
  }

  @Override
void attachContent(final Component invoker, Component content, int x, int y)
  {
    // top-level containers are replaced by their layered pane
    // ..........................................................................

    Component comp_invoker = invoker;
    if (
      (comp_invoker instanceof JFrame) ||
      (comp_invoker instanceof JDialog) ||
      (comp_invoker instanceof JWindow)
    ) {
      // Swing top-level containers hold their children in a root pane, so the popup attaches to
      // the layered pane instead; fitsInParent then starts its walk from that pane's parent.
      comp_invoker = ((RootPaneContainer)comp_invoker).getLayeredPane();
    }

    super.attachContent(comp_invoker, content, x, y);

    // remember hints
    // -------------------------------------------------------------------------

    posX = x;
    posY = y;
    this.invoker = comp_invoker;
  }

  boolean overlapsOwnedWindow()
  {
    boolean overlaps = false;

    // check intersections with the windows owned by the invoker's window
    // -------------------------------------------------------------------------

    Component host = getHost();
    if ((invoker != null) && (host != null)) {

      Window parent =  SwingUtilities.getWindowAncestor(invoker);
      // An invoker that has no window ancestor cannot overlap owned windows, so the result is
      // false.
      if (parent == null) { return false; }

      Window[] owned_windows = parent.getOwnedWindows();

      if (owned_windows != null) {

        // popup bounds
        //......................................................................

        Rectangle bounds = host.getBounds();

        for(int i = 0, size = owned_windows.length; i < size; i++) {

          Window surface = owned_windows[i];

          // filter visible windows and check intersection with the popup
          if (surface.isVisible() && bounds.intersects(surface.getBounds())) {
             // A single visible owned window meeting the host bounds is enough, so the scan stops
             // at the first one.
             overlaps = true;
             break;
          }
        }
      }
    }

    return overlaps;
  }

  boolean fitsInParent()
  {
    boolean fits = false;
    Component host = getHost();
    if ((invoker != null) && (host != null)) {

      int host_width = host.getWidth();
      int host_height = host.getHeight();

      // The specified popup does not fully fit in its parent if it fails
      // to fit in the first available parent up the container hierarchy, up
      // to either a null or a top-level window.

      for (Container container = invoker.getParent();
        container != null;
        container = container.getParent()
      ) {

        // --------------  handle top level windows

        if (   (container instanceof JFrame)
           || (container instanceof JDialog)
           || (container instanceof JWindow)
        ) {

          // The usable area excludes insets. For example, a frame at (100, 100) sized 800x600,
          // with a top inset of 30 and 8 on the other sides, gives (108, 130, 784, 562): a 100x50
          // popup at (200, 200) fits, while one at (850, 200) does not, since 950 exceeds 892.
          Rectangle bounds = container.getBounds();
          Insets insets = container.getInsets();
          bounds.x += insets.left;
          bounds.y += insets.top;
          bounds.width -= insets.left + insets.right;
          bounds.height -= insets.top + insets.bottom;

          if (SwingUtilities.isRectangleContainingRectangle(
            bounds, new Rectangle(posX, posY, host_width, host_height)
          )) {
            fits = true;
          }

          break;
        }

        // --------------  handle applets

        else if (container instanceof JApplet) {

          Rectangle bounds = container.getBounds();
          // An applet's bounds are relative to its own parent, so they are moved to its on-screen
          // location before the test.
          Point location = container.getLocationOnScreen();
          bounds.x = location.x;
          bounds.y = location.y;

          if (SwingUtilities.isRectangleContainingRectangle(
            bounds, new Rectangle(posX, posY, host_width, host_height)
          )) {
            fits = true;
          }

          break;
        }

        // --------------  any other window or applet: does not fit
        else if (   (container instanceof Window)
                || (container instanceof Applet)
        ) {
          // JApplet and the Swing top-level types are tested before this branch because they are
          // themselves Applet or Window subclasses; any other window or applet, or running out of
          // parents, leaves fits false.
          break;
        }
      }
    }

    return fits;
  }

}
