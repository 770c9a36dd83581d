/*
 * Pools popups per thread, up to five, and hands one out only when it fits inside its top-level
 * parent and does not overlap a visible owned window. The host is an AWT Panel wrapping a
 * JRootPane, and content goes into that root pane's content pane. show converts the stored screen
 * position into the coordinates of the window or its layered pane and adds the host there. hide
 * detaches the host, empties the content pane and returns the popup to the pool.
 */
package CVS.quoteboard;

import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

class PopupFactory2
extends PopupBase
{

  private PopupFactory2()
  {
  }

  // ---------------------------------------------------------------------------

  private static final Object mediumCacheKey =
    new StringBuffer("PopupFactory.mediumPopupCache");

  /**
   * Each thread gets its own HashMap, so the pool stored under mediumCacheKey is per thread; that
   * key is a StringBuffer, which is matched by identity because StringBuffer keeps Object's
   * equals.
   */
  private static final ThreadLocal threadCaches = ThreadLocal.withInitial(HashMap::new);

  static PopupHost obtain(
    Component invoker,
    Component content,
    int x,
    int y
  )
  {
    PopupFactory2 popup = PopupFactory2.takePooled();
    if(popup == null)
    {
      popup = new PopupFactory2();
    }

    popup.attachContent(invoker, content, x, y);

    PopupHost result;
    // A rejected popup is hidden, which also returns it to the pool, and the caller gets null.
    if(popup.fitsInParent() && (!popup.overlapsOwnedWindow()))
    {
      result = popup;
    }
    else
    {
      popup.hide();
      result = null;
    }

    return result;
  }

  private static List pooledList()
  {
    List pool = (List)PopupFactory2.getCache(PopupFactory2.mediumCacheKey);
    if(pool == null)
    {
      pool = new ArrayList();
      PopupFactory2.putCache(PopupFactory2.mediumCacheKey, pool);
    }
    return pool;
  }

  @SuppressWarnings("unchecked")
  static void putCache(Object key, Object value)
  {
    final Map cache;
    cache = (Map)PopupFactory2.threadCaches.get();

    cache.put(key, value);
  }

  static Object getCache(Object key)
  {
    final Map cache;
    cache = (Map)PopupFactory2.threadCaches.get();

    return cache.get(key);
  }

  private static void recycle(PopupFactory2 popup)
  {
    synchronized(PopupFactory2.class)
    {
      List pool = PopupFactory2.pooledList();
      // At most five popups are kept; any beyond that are not stored.
      if(pool.size() < 5)
      {
        pool.add(popup);
      }
    }
  }

  private static PopupFactory2 takePooled()
  {
    PopupFactory2 ret = null;

    synchronized(PopupFactory2.class)
    {
      List pool = PopupFactory2.pooledList();
      if(pool.size() > 0)
      {
        // Takes the first pooled popup, which still holds the root pane it was created with.
        ret = (PopupFactory2)pool.get(0);
        pool.remove(0);
      }
    }

    return ret;
  }

  @Override
  public void hide()
  {
    super.hide();
    // Once super.hide has run, the content pane is emptied so a reused popup starts with no
    // content.
    rootPane.getContentPane().removeAll();
    PopupFactory2.recycle(this);
  }

  @Override
public void show()
  {
    Component host = getHost();

    Container parent = null;
    if (invoker != null) {
      parent = invoker.getParent();
    }
    Window window;
    window = (Window) ThreadSupport.findAncestorOfType(parent, Window.class);

    if (window != null) {
      // convert popup location point relative to parent rectangle
      // ---------------------------------------------------------------------

      // If the window is already a root pane container, use its layered pane
      if(window instanceof RootPaneContainer)
      {
        final Container layer = ((RootPaneContainer)window).getLayeredPane();
        final Point p = PopupFactory2.convertScreenPoint(layer, posX, posY);

        // The host stays invisible while it is moved and added, and is shown only by the final
        // setVisible(true).
        host.setVisible(false);
        host.setLocation(p.x, p.y);
        // Placed at index 0 of POPUP_LAYER so it sits above the window's normal content.
        layer.add(host, JLayeredPane.POPUP_LAYER, 0);
      }

      // ..otherwise, add the component straight to the window.
      else
      {
        final Point p = PopupFactory2.convertScreenPoint(window, posX, posY);

        host.setLocation(p.x, p.y);
        host.setVisible(false);
        window.add(host);
      }
    }

    // With no window ancestor, the host is made visible wherever it already is.
    host.setVisible(true);
  }

  static Point convertScreenPoint(Container comp, int x, int y)
  {
    Component cur;

    cur = comp;
    while(cur != null)
    {
      if(cur instanceof Window)
      {
        Point p = new Point(x, y);
        // The loop only confirms a Window ancestor; the conversion subtracts comp's screen
        // location, so a pane at screen (108, 130) turns (300, 250) into (192, 120).
        SwingUtilities.convertPointFromScreen(p, comp);
        return p;
      }
      cur = cur.getParent();
    }

    // Reaching the top without finding a Window throws an Error instead of returning a point.
    throw new Error("convertScreenLocationToParent: no window ancestor");
  }

  // ---------------------------------------------------------------------------

  private JRootPane rootPane;

  @Override
protected Component createHostComponent(Component invoker)
  {
    Panel panel;
    panel = new Panel(new BorderLayout());
    // rootPane is assigned only here, and hide and attachContent dereference it, so the host must
    // be created before they run.
    rootPane = new JRootPane();
    rootPane.setOpaque(true);
    panel.add(rootPane, BorderLayout.CENTER);
    return panel;
  }

  @Override
void attachContent(Component invoker, Component content, int x, int y)
  {
    super.attachContent(invoker, content, x, y);

    Component host = getHost();
    host.setLocation(x, y);
    rootPane.getContentPane().add(content, BorderLayout.CENTER);
    // The content is invalidated and the host validated so it is laid out before disposeWindow
    // sizes the host to its preferred size.
    content.invalidate();
    host.validate();
    disposeWindow();
  }

}
