package CVS.tabs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.StatusBarItemsDialog;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;

/**
 * A container class for the application's status bar.  The class
 * contains a collection of status bar items and lays them out horizontally.
 * An item registered with a property is only shown while that property is true.
 */
public class StatusBar extends JComponent
{
  /**
   * All the items contained in the status bar.
   */
  private Vector items;

  /**
   * A map indicating when the status bar should only display the item if a property
   * is true.
   */
  private HashMap constraints;

  /**
   * Indicates if revalidation of the status bar is pending.
   */
  boolean revalidatePending;

  private PropertyContainer settings;

  /**
   * Initialize the status bar.
   */
  public StatusBar()
  {
    // items is still empty here, so addVisibleItems adds nothing yet.
    items = new Vector();
    revalidatePending = false;
    settings = createDefaultSettings();
    constraints = new HashMap();
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    setOpaque(true);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    addVisibleItems();

    Dimension screenSize = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
    FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // The bar spans the screen width and is at least 20 tall. A font height of 14 gives 20; a
    // height of 24 gives 24.
    Dimension statusBarSize = new Dimension(screenSize.width, fm.getHeight()<20 ? 20 : fm.getHeight());
    setMaximumSize(statusBarSize);
    setPreferredSize(statusBarSize);
  }

  /**
   * Dispose all the items in the status bar.
   */
  public void disposeItems()
  {
    // Releases and forgets every item. No revalidation is scheduled, so already added components
    // stay until the next rebuild.
    synchronized (items)
    {
      for (int i = 0; i < items.size(); i++)
      {
        ((StatusBarItem)items.elementAt(i)).release();
      }
      items.clear();
      constraints.clear();
    }
  }

  /**
   * Create default settings for the status bar.
   * @return Property container representing the default settings.
   */
  private PropertyContainer createDefaultSettings()
  {
    PropertyGroup group = new PropertyGroup();
    PropertyVisitor visitor = group.getChangeListener();
	PropertyFactory factory = PropertyFactory.getInstance();

    visitor.visit(factory.boolProperty("Show Connected to...", true, false));
    visitor.visit(factory.boolProperty("Show OE Status", true, false));
    visitor.visit(factory.boolProperty("Show Timer", true, false));
    visitor.visit(factory.boolProperty("Show Alarms Status", false, false));
    visitor.visit(factory.boolProperty("Show Logo Status", true, false));

    return group.getModel();
  }

  /**
   * Appends the specified component to the end of this status bar.
   *
   * @param item   component to add
   */
  public void addItem(StatusBarItem item) {
    // The item is only recorded here. It appears once the scheduled rebuild runs.
    synchronized (items) {
      items.addElement(item);
      scheduleRevalidate();
    }
  }

  /**
   * Appends the specified component to the end of this status bar.
   *
   * @param item   component to add
   * @param condition  the item is only shown while this property is true
   */
  public void addItemWithConstraints(StatusBarItem item, Property condition){
    synchronized (items) {
      items.addElement(item);
      // The constraint is keyed by the item, so adding the same item again replaces its condition.
      constraints.put(item, condition);
      scheduleRevalidate();
    }
  }

  /**
   * Adds the specified component to the status bar at the specified index.
   * @param item  component to add
   * @param index  place to add the item (zero-base index)
   */
  public void addItemAt(StatusBarItem item, int index) {
    synchronized (items) {
      // An index outside 0 to size makes Vector throw ArrayIndexOutOfBoundsException.
      items.insertElementAt(item, index);
      scheduleRevalidate();
    }
  }

  /**
   * Removes the particular item from the status bar.  If the item does not exist
   * in the status bar, the method does nothing.
   *
   * @param item   component to remove
   */
  public void removeItem(StatusBarItem item)
  {
    synchronized(items)
    {
      // Only the first occurrence is removed.
      items.removeElement(item);

      constraints.remove(item);
    }

    scheduleRevalidate();
  }

  /**
   * Removes all items from the status bar.
   */
  public void clearItems()
  {
    synchronized(items)
    {
      items.clear();
      constraints.clear();
    }

    scheduleRevalidate();
  }

  /**
   * Get an iterator for all the items in the status bar.
   * @return Status bar items iterator.
   */
  public Iterator itemIterator()
  {
    // Returns the live Vector iterator without holding the lock. Adding or removing items while
    // iterating throws ConcurrentModificationException.
    return items.iterator();
  }

  /**
   * Get the location of the item within the status bar.
   * @param item  Item to find.
   * @return Index of the item on status bar or -1 if not found.
   */
  public int indexOfItem(StatusBarItem item)
  {
    return items.indexOf(item);
  }

  /**
   * Schedule revalidation of the status bar.
   */
  private void scheduleRevalidate()
  {
    // Coalesces changes: any number of calls before the task runs produce a single rebuild. The
    // task clears the flag.
    if (revalidatePending)
        return;

    revalidatePending = true;

    SwingUtils.invokeLater(new StatusBarRevalidateTask(this));
  }

  /**
   * Show status bar preferences.
   *
   * @param parent Parent component in the UI.
   */
  public void showPreferences(Component parent)
  {
    PropertyGroup group = new PropertyGroup(getSettings());

    StatusBarItemsDialog dialog = new StatusBarItemsDialog(group.getModel());
    dialog.showPopupTitled(parent, Messages.getMessage("Properties", "id_status_bar_preferences"), true);
    // Settings change only when the dialog is confirmed. cleanUp runs either way.
    if (dialog.getConfirmed())
    {
      getSettings().copyFrom(dialog.getSettings());
      scheduleRevalidate();
    }

    dialog.dispose();
  }

  /**
   * Property container holding the settings for the status bar and logo.
   *
   * @return Property container.
   */
  public PropertyContainer getSettings()
  {
    return settings;
  }

  /**
   * Load settings for the status bar.
   */
  public void loadSettings()
  {
    // If no cached document exists, the current settings are kept. A properties child is
    // preferred, and container is the fallback.
    XmlNode node = ServerAPI.getInstance().getCachedSetting("statusbar.xml");
    if (node == null)
      return;

    XmlNode prop = node.getChild("properties");
    if (prop == null)
      prop = node.getChild("container");
    if (prop != null)
      settings.setPropertyKind(prop);
  }

  /**
   * Save the settings for the status bar and logo.
   */
  public void saveSettings()
  {
    XmlNode node = new XmlNode("statusbar");
    // loadSettings finds this child again only if its element is named properties or container.
    node.addChild(settings.getPropertyKind());
    ServerAPI.getInstance().writeSettings("statusbar.xml", true, node);
  }

  /**
   * Add all the visible items to the status bar.  Visibility of an item is determined
   * from its constraint property.
   */
  final void addVisibleItems()
  {
    // Adds components in item order. StatusBarRevalidateTask calls this after removeAll.
    synchronized(items)
    {
      for (int i = 0; i < items.size(); i++)
        addIfVisible((StatusBarItem)items.elementAt(i));
    }
  }

  /**
   * Adds the component to the status bar if the component is visible in the
   * current configuration.
   * @param item item to add
   */
  private void addIfVisible(StatusBarItem item)
  {
    // Items without a constraint are always shown. Constrained items are shown only while the
    // property's value equals Boolean true.
    if(constraints.keySet().contains(item))
    {
      Property remainInvisible = (Property)constraints.get(item);
      if (remainInvisible.getValue().equals(true))
        add(item);
    }
    else
      add(item);
  }

  /**
   * Get the minimum size of the status bar.
   *
   * @return Minimum size of the status bar.
   */
  public Dimension getMinimumSize()
  {
    // Width is the sum of the children's minimum widths. Height is fixed at 20, whatever the font.
    int width = 0;

    Component[] children = getComponents();
    for (int i = 0; i < children.length; i++)
        width += children[i].getMinimumSize().width;

    return new Dimension(width, 20);
  }

  public void applyFont(Font newFont)
  {
    // Off the event thread, the call reposts itself and returns at once, so the font is applied
    // later.
    if (!SwingUtils.isOnEventThread ())
    {
      SwingUtils.invokeLater(new StatusBarFontTask(this, newFont));
      return;
    }

    try
    {
      setFont(newFont);

      synchronized (items)
      {
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
          StatusBarItem item = (StatusBarItem)iter.next();
          item.setFont(newFont);
          item.applyFont(newFont);
        }
      }

      // Compute font aware status bar height and size
      int width = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration()).width;
      int height = computeHeight();

      // Apply height
      setPreferredSize(new Dimension(width, height));
      setMaximumSize(new Dimension(width, height));
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Status Bar - update font size");
    }
  }

  /**
   * Height is the font height plus 10, raised to the tallest item that has a positive width and is
   * at most 100 tall, then plus 4, with a minimum of 25. A font of 15 gives 29; adding a 28 tall
   * item gives 32.
   */
  private int computeHeight()
  {
    int h = 0;

    try
    {
      FontMetrics fm = FallbackFont.getMetrics(getFont());
      h = fm.getHeight() + 10;

      synchronized (items)
      {
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
          StatusBarItem item = (StatusBarItem)iter.next();
          Dimension d = item.getPreferredSize();

          // ignore items without a width or with an oversized height
          if (d.width <= 0 || d.height > 100)
          {
            continue;
          }

          h = Math.max(h, d.height);
        }
        // The 4 is added even when no item was taller than the font.
        h += 4;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Status Bar - determine minimum height");
    }

    // Also covers a failure part way through, when h may still be 0 or partly computed.
    if (h < 25)
    {
      h = 25;
    }

    return h;
  }
}
