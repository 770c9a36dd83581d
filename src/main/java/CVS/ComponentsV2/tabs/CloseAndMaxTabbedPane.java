/*
 * Extends ScrollableTabbedPane with close, max, rename and double-click event fan-out, detaching
 * tabs into their own window, per-tab colours and a tab switcher that reacts to a drag hovering
 * over a tab. The constructors install a TabbedPaneUI delegate and hand it the drop target; setUI
 * and setTabLayoutPolicy are overridden as no-ops, and most display setters forward to that
 * delegate. Tab insertion and removal check the calling thread. Off the event thread, they wrap
 * the call in a small task object run through ThreadSupport.invokeAndWait, and that task calls
 * back into the package-private super invokers. Each fire method stores the tab index in
 * eventTabIndex before notifying listeners, so listeners can read it through getEventTabIndex.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.tabs.ScrollableTabbedPane;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class CloseAndMaxTabbedPane extends ScrollableTabbedPane {

  /**
   * Tab index of the most recently fired event, which listeners read through getEventTabIndex. It
   * is -1 before any event and after firePopupOutsideEvent.
   */
  private int eventTabIndex = -1;

  /**
   * Delegate chosen in the constructor. This class's setUI ignores later calls, so the delegate is
   * not replaced through it.
   */
  private TabbedPaneUI ui;
  /**
   * Raw map from an autoboxed Integer tab index to the foreground passed to setTabColors;
   * getTabBackground reads it back.
   */
  private HashMap tabColors = new HashMap();

  /**
   * Shared with TabDropTarget, which sets hoverIndex and schedules this task while a drag hovers
   * over a tab.
   */
  HoverTabTask hoverTask = new HoverTabTask(this);
  /**
   * Created in the field initialiser, so it already exists when the constructor body passes it to
   * ui.setDropTarget.
   */
  private TabDropTarget dropTarget = new TabDropTarget(this);


  public CloseAndMaxTabbedPane(int tabPlacement) {
    this(true, tabPlacement);
  }

  /**
   * Uses a caller-supplied delegate. The set-up calls go to super because this class's own
   * setTabLayoutPolicy and setUI do nothing; placement 1 is JTabbedPane.TOP.
   */
  public CloseAndMaxTabbedPane(int tabPlacement, TabbedPaneUI tui) {
    super();
    super.setTabLayoutPolicy(tabPlacement);
    super.setTabPlacement(1);
    ui = tui;
    super.setUI(ui);
    ui.setDropTarget(dropTarget);
    super.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    ui.resetScroll();
  }

  /**
   * Same set-up as the other constructor, but with a new TabBorderPainter as the delegate.
   */
  public CloseAndMaxTabbedPane(boolean scrollableOn, int tabPlacement) {
    super();
    super.setTabLayoutPolicy(tabPlacement);
    super.setTabPlacement(1);

    ui = new TabBorderPainter();
    super.setUI(ui);
    ui.setDropTarget(dropTarget);
    super.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    ui.resetScroll();
  }

  public int getEventTabIndex() {
    return (eventTabIndex);
  }

  @Override
  public void setTabPlacement(int tabPlacement) {
    super.setTabPlacement(tabPlacement);
  }

  /**
   * Ignored: the constructors set the policy through super, so later calls leave it unchanged.
   */
  @Override
  public void setTabLayoutPolicy(int tabLayoutPolicy) {
    // do nothing
  }

  /**
   * Ignored, so the delegate installed by the constructor stays in place, and a look-and-feel
   * update that reaches this method has no effect.
   */
  @Override
  public void setUI(ComponentUI u) {
    // do nothing
  }

  public void setScrollButtonsVisible(boolean b) {
    ui.setShowCloseButton(b);
  }

  public void setTabLayoutVisible(boolean b) {
    ui.setShowDetachItem(b);
  }

  public void setTabPlacementEnabled(boolean b) {
    ui.setShowRenameItem(b);
  }

  public void setTabBorderVisible(boolean b) {
    ui.setShowDeleteItem(b);
  }

  /**
   * Copies ui into a local before the null check, and a null delegate makes this a no-op. The bold
   * font is derived from the same font, and any Throwable is reported rather than thrown.
   */
  public void setTabFont(Font defaultFont) {
      try {
          TabbedPaneUI ui_cache = ui;
          if (ui_cache == null) {
              return;
          }
          ui_cache.setPlainFont(defaultFont);
          ui_cache.setBoldFont(FontFactory.deriveFontByStyle(defaultFont, FontStyle.STYLE_BOLD));
      }catch (Throwable e) {
          ErrorReporter.report(e, this.getClass(), "Tab Pane - set tab font");
      }
  }

  /**
   * Moves a tab into a new JFrame; an out-of-range index returns without effect. The frame's
   * window listener puts the tab back when the window closes, using the saved title, icon, tool
   * tip, index and border.
   */
  public void openTabInWindow(int tabIndex) {
    if (tabIndex < 0 || tabIndex >= getTabCount()) {
      return;
    }
    JFrame frame = new JFrame();
    Window focusWindow = SwingUtilities.windowForComponent(this);
    int specifiedTabIndex = tabIndex;
    // The cast requires the tab content to be a JComponent; any other component throws
    // ClassCastException.
    JComponent tabComponent = (JComponent) getComponentAt(specifiedTabIndex);

    Icon tabIcon = getIconAt(specifiedTabIndex);
    String tabTitle = getTitleAt(specifiedTabIndex);
    String tabToolTip = getToolTipTextAt(specifiedTabIndex);

    // saved so it can be restored when the tab comes back
    final Border border = tabComponent.getBorder();

    // the removal below is only temporary
    boolean wasDragging = dragging;
    dragging = true;

    // Goes through this class's removeTabAt, which hands the removal to the event thread when
    // needed.
    removeTabAt(tabIndex);

    dragging = wasDragging;

    // Fixes the preferred size at the tab's current on-screen size, so pack sizes the frame to
    // match what the pane showed.
    tabComponent.setPreferredSize(tabComponent.getSize());
    frame.setTitle(tabTitle);
    frame.getContentPane().add(tabComponent);

    // focusWindow comes from windowForComponent, so the pane must be inside a window for this
    // location call.
    frame.setLocation(focusWindow.getLocation());
    frame.pack();

    frame.addWindowListener(new RestoreTabOnClose(this, frame, tabTitle, tabIcon,
        tabComponent, tabToolTip, specifiedTabIndex, border));
    // Brings the frame back to the front if it loses focus within 100 ms of gaining it; the
    // listener removes itself after the first loss.
    frame.addWindowFocusListener(new RefocusOnWindowLoss(this, frame));
    frame.setVisible(true);
    frame.toFront();
  }

  /**
   * Listeners are kept in the EventListenerList inherited from JComponent, keyed by interface
   * type; fireCloseEvent looks them up with getListeners(CloseListener.class).
   */
  public synchronized void addCloseListener(CloseListener listener) {
    listenerList.add(CloseListener.class, listener);
  }

  /**
   * Stored under MouseReleaseHandler, the type that fireMaxEvent reads.
   */
  public synchronized void addMaxListener(MouseReleaseHandler listener) {
    listenerList.add(MouseReleaseHandler.class, listener);
  }

  /**
   * Stored under MouseDragHandler, which fireRenameEvent reads.
   */
  public synchronized void addRenameListener(MouseDragHandler listener) {
    listenerList.add(MouseDragHandler.class, listener);
  }

  /**
   * Stored under MousePressHandler, which fireDoubleClickEvent reads; removeDoubleClickListener
   * below undoes it.
   */
  public synchronized void addDoubleClickListener(MousePressHandler listener) {
    listenerList.add(MousePressHandler.class, listener);
  }

  public synchronized void removeDoubleClickListener(MousePressHandler listener) {
    listenerList.remove(MousePressHandler.class, listener);
  }

  /**
   * Stores x as eventTabIndex first, so each listener can call getEventTabIndex to learn which tab
   * was hit. A listener that throws is reported and the loop continues, so later listeners still
   * run.
   */
  public void fireCloseEvent(MouseEvent e, int x) {
    eventTabIndex = x;
    Object[] listeners = getListeners(CloseListener.class);
    for (int i = 0; i < listeners.length; i++) {
      try {
        ((CloseListener) listeners[i]).onClose(e);
      } catch (Exception exc) {
        ErrorReporter.report(exc, this.getClass(),
                             "ComponentsV2/TabbedPane/CloseAndMaxTabbedpane - closeOperation");
      }

    }
  }

  /**
   * Same pattern as fireCloseEvent, for MouseDragHandler listeners.
   */
  public void fireRenameEvent(MouseEvent e, int x) {
    eventTabIndex = x;
    Object[] listeners = getListeners(MouseDragHandler.class);
    for (int i = 0; i < listeners.length; i++) {
      try {
        ((MouseDragHandler) listeners[i]).onMouseDrag(e);
      } catch (Exception exc) {
        ErrorReporter.report(exc, this.getClass(),
                             "ComponentsV2/TabbedPane/CloseAndMaxTabbedPane - renameOperation");
      }
    }
  }

  /**
   * Same pattern, for MouseReleaseHandler listeners.
   */
  public void fireMaxEvent(MouseEvent e, int x) {
    eventTabIndex = x;
    Object[] listeners = getListeners(MouseReleaseHandler.class);
    for (int i = 0; i < listeners.length; i++) {
      try {
        ((MouseReleaseHandler) listeners[i]).onMouseRelease(e);
      } catch (Exception exc) {
        ErrorReporter.report(exc, this.getClass(),
                             "ComponentsV2/TabbedPane/CloseAndMaxTabbedPane - maxOperation");
      }
    }
  }

  /**
   * Same pattern, for MousePressHandler listeners.
   */
  public void fireDoubleClickEvent(MouseEvent e, int x) {
    eventTabIndex = x;
    Object[] listeners = getListeners(MousePressHandler.class);
    for (int i = 0; i < listeners.length; i++) {
      try {
        ((MousePressHandler) listeners[i]).onMousePress(e);
      } catch (Exception exc) {
        ErrorReporter.report(exc, this.getClass(),
                             "ComponentsV2/TabbedPane/CloseAndMaxTabbedPane - doubleClickOperation");
      }
    }
  }

  /**
   * Sets eventTabIndex to -1 because the event is outside any tab, then notifies MouseClickHandler
   * listeners, reporting and skipping any that throw.
   */
  public void firePopupOutsideEvent(MouseEvent e) {
    eventTabIndex = -1;
    EventListener[] listeners = getListeners(MouseClickHandler.class);
    for (EventListener listener : listeners) {
      try {
        ((MouseClickHandler) listener).onMouseClick(e);
      } catch (Exception exc) {
        ErrorReporter.report(exc, this.getClass(),
                             "ComponentsV2/TabbedPane/CloseAndMaxTabbedPane - popupOutsideOperation");
      }
    }
  }

  /**
   * Finds the first TabViewport child, then the first TabStripPanel inside it, and stores them in
   * the inherited tabViewport and scrollPanel fields. Each field is assigned only on a match and
   * otherwise keeps its previous value; the inner search runs only when tabViewport is non-null.
   */
  @Override
  protected void locateViewport() {
    Component[] cmp = this.getComponents();
    int i;
    for (i = 0; i < cmp.length; i++) {
      if (cmp[i] instanceof TabViewport) {
        tabViewport = (JViewport) cmp[i];
        break;
      }
    }
    if (tabViewport != null) {
      cmp = tabViewport.getComponents();
      for (i = 0; i < cmp.length; i++) {
        if (cmp[i] instanceof TabStripPanel) {
          scrollPanel = (JPanel) cmp[i];
          break;
        }
      }
    }
  }

  @Override
  public int tabIndexAt(int x, int y) {
    return getUI().tabForCoordinate(this, x, y);
  }

  /**
   * Sets the tab background directly, but stores the foreground in tabColors only when both
   * colours are non-null. For example, setTabColors(2, gray, null) sets the background and stores
   * nothing. A bad index throws from setBackgroundAt and is reported, leaving the map unchanged.
   */
  public void setTabColors(int index, Color background, Color foreground) {
    try {
      setBackgroundAt(index, background);
      if (background != null && foreground != null) {
        tabColors.put(index, foreground);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, e.getClass());
    }
  }

  /**
   * Reads the foreground held by JTabbedPane itself, not tabColors. An exception such as one from
   * a bad index is reported and null is returned.
   */
  public Color getTabForeground(int index) {
    Color color;
    try {
      color = getForegroundAt(index);
    } catch (Throwable e) {
      ErrorReporter.report(e, e.getClass());
      color = null;
    }
    return color;
  }

  /**
   * Returns the colour stored in tabColors for this index, which is the foreground given to
   * setTabColors: after setTabColors(2, gray, white), this returns white. It returns null when the
   * map is empty or has no entry for the index.
   */
  public Color getTabBackground(int index) {
    Color color;
    try {
      if (tabColors.isEmpty()) {
        color = null;
      } else {
        color = (Color) tabColors.get(index);
      }
    } catch (Exception e) {
      ErrorReporter.report(e, e.getClass());
      color = null;
    }
    return color;
  }

  /**
   * Off the event thread, the removal is wrapped in SelectTabTask, which calls superRemoveTabAt so
   * the work does not loop back here. The caller blocks until the task ends, and any exception is
   * only printed.
   */
  @Override
  public void removeTabAt(int index) {
    if (ThreadSupport.isOnEventThread()) {
      super.removeTabAt(index);
    } else {
      try {
        ThreadSupport.invokeAndWait(new SelectTabTask(this, index));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Off the event thread, RemoveAllTabsTask calls this method again from inside the task. Any
   * exception from invokeAndWait reaches the caller.
   */
  @Override
  public void removeAll() {
    if (!ThreadSupport.isOnEventThread()) {
      ThreadSupport.invokeAndWait(new RemoveAllTabsTask(this));
    } else {
      super.removeAll();
    }
  }

  /**
   * Same hand-off as removeTabAt, using AddTabTask and superInsertTab.
   */
  @Override
  public void insertTab(String title, Icon icon, Component component, String tip, int index) {
    if (ThreadSupport.isOnEventThread()) {
      super.insertTab(title, icon, component, tip, index);
    } else {
      try {
        ThreadSupport.invokeAndWait(new AddTabTask(this, title, icon, component, tip, index));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * These three accessors cast getUI to TabbedPaneUI and return what the delegate reports.
   */
  public JPopupMenu getPopupMenu() {
      return ( (TabbedPaneUI) this.getUI()).getPopupMenu();
  }

  public Point getViewOffset() {
    return ( (TabbedPaneUI) this.getUI()).getScrollPosition();
  }

  public Point getPopupLocation() {
      return ( (TabbedPaneUI) this.getUI()).getMaxScrollPosition();
  }

  /**
   * Inserts with no icon and no tip at index, using AddTabWithoutIconTask off the event thread.
   */
  public void addTabAt(String title, Component component, int index) {
    if (ThreadSupport.isOnEventThread()) {
      super.insertTab(title, null, component, null, index);
    } else {
      try {
        ThreadSupport.invokeAndWait(new AddTabWithoutIconTask(this, title, component, index));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Off the event thread, AddComponentTask replays the call through superAddTab.
   */
  @Override
  public void addTab(String title, Component component) {
    if (ThreadSupport.isOnEventThread()) {
      super.addTab(title, component);
    } else {
      try {
        ThreadSupport.invokeAndWait(new AddComponentTask(this, title, component));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void resetTabLayout() {
    this.ui.scrollToSelectedTab();
  }

  public void setSelectedTabColor(Color c) {
    ui.setSelectedTabColor(c);
  }

  public void setUnselectedTabColor(Color c) {
    ui.setUnselectedTabColor(c);
  }

  public void setTabBorderColor(Color c) {
    ui.setTabBorderColor(c);
  }

  public void updateTabLayout() {
      ui.resetScroll();
  }

    // ==========================================================
    // super invokers
    // ==========================================================

    void superRemoveTabAt(int i) {
        // These package-private invokers let the task classes reach the JTabbedPane methods
        // directly, going around this class's thread-checking overrides.
        super.removeTabAt(i);
    }

    void superInsertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
    }

    void superAddTab(String title, Component component) {
        super.addTab(title, component);
    }

}
