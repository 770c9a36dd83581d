/*
 * Popup menu for order entry that rebuilds its contents from a MenuModel whenever trimSelectedPath
 * runs: it detaches the shared MenuActionListener from the current items, discards them or saves
 * the non-marker ones, has an OrderEntryMenu session build fresh items for the model's value, then
 * appends any saved items after a separator. keepItems, removeOnHide and itemsReleased together
 * decide whether old items are dropped or kept across a rebuild, with popupMenuCanceled releasing
 * items early when keepItems is set. Chosen actions reach registered ResultListeners and
 * ActionListeners through fireAction.
 */
package CVS.order.entry2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollArrowLabel;
import CVS.ComponentsV2.ScrollablePopupMenu;
import CVS.ComponentsV2.ScrollingMenu;
import CVS.contract.Contract;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.entry3.OrderStatus;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.q.u.H.listener.Result;
import CVS.q.u.H.listener.ResultListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class OrderEntryPopupMenu extends ScrollablePopupMenu implements PopupMenuListener {


    /**
     * Never null after construction, because setModel substitutes a DefaultMenuModel for null.
     */
    MenuModel model;
    /**
     * Set by dispose and returned by isDisposed; once true, dispose does nothing.
     */
    private boolean shown;
    private Vector actionHandlers;
    private Vector actionListeners2;
    private ActionPermissionChecker provider;
    private MenuActionListener actionListener;
    boolean keepItems;
    /**
     * Set by popupMenuCanceled when keepItems is on and the items were already saved or removed;
     * trimSelectedPath then skips a second save and clears it after rebuilding, and showMenu
     * checks that it is false.
     */
    boolean itemsReleased;
    boolean removeOnHide;
    /**
     * Components kept across a rebuild by saveItems; layoutItems re-adds them after the new items
     * and then empties the list.
     */
    private ObjectList savedItems;


    public OrderEntryPopupMenu(ActionPermissionChecker provider) {
        super();
        setProvider(provider);

        this.shown = false;
        this.actionListener = new MenuActionListener(this);
        this.actionHandlers = new Vector();
        this.actionListeners2 = new Vector();
        this.keepItems = false;
        this.itemsReleased = false;
        this.removeOnHide = true;
        this.savedItems = new ObjectList();
        addPopupMenuListener(this);
        setModel(null);
    }


    public OrderEntryPopupMenu() {
        super();
        // Takes the permission checker from the OrderEntryAPI's orders manager when an API
        // instance exists, else a DefaultActionsController.
        OrderEntryAPI api=OrderEntryAPI.getInstance();
        if(api!=null){
            setProvider(api.getOrdersManager());
        }else{
            setProvider(new DefaultActionsController());
        }
        this.shown = false;
        this.actionListener = new MenuActionListener(this);
        this.actionHandlers = new Vector();
        this.actionListeners2 = new Vector();
        this.keepItems = false;
        this.itemsReleased = false;
        this.removeOnHide = true;
        this.savedItems = new ObjectList();
        addPopupMenuListener(this);
        setModel(null);
    }


    public void setKeepItems(boolean keepItems) {
        this.keepItems = keepItems;
    }

    public void setRemoveOnHide(boolean removeOnHide) {
        this.removeOnHide = removeOnHide;
    }

    public void addActionListener(ActionListener handler) {
        actionListeners2.add(handler);
    }


    @Override
    public boolean isDisposed() {
        return shown;
    }


    /**
     * A null provider becomes a DefaultActionsController, so getProvider is non-null until dispose
     * clears it.
     */
    public void setProvider(ActionPermissionChecker provider) {
        if (provider == null)
            this.provider = new DefaultActionsController();
        else
            this.provider = provider;
    }


    @Override
    public void dispose() {
        if (isDisposed())
            return;
        savedItems.release();

        // Listener removal touches Swing components, so off the event thread it is queued through
        // MenuRefreshAction instead of run directly.
        if (SwingUtils.isOnEventThread())
            removeActionListeners(this, getActionListener());
        else
            SwingUtils.invokeLater(new MenuRefreshAction(this));

        this.provider = null;
        this.shown = true;
    }


    public void setModel(MenuModel model) {
        // A null model is replaced by a DefaultMenuModel with no value, so later calls on model
        // need no null checks.
        if (model == null)
            this.model = new DefaultMenuModel(null, "I dont know!");
        else
            this.model = model;
    }


    public static void removeActionListeners(Container comp, ActionListener listener) {
        if (comp == null)
            return;
        Component[] items = comp.getComponents();
        for (Component item : items) {
            // JMenu is tested first because it extends JMenuItem; a submenu header only has its
            // popup's children processed recursively, its own listener is not removed.
            if (item instanceof JMenu) {
                Container subMenu = ((JMenu) item).getPopupMenu();
                removeActionListeners(subMenu, listener);
            } else if (item instanceof JMenuItem)
                ((JMenuItem) item).removeActionListener(listener);
        }
    }


    public void setItemEnabled(String action, boolean enabled) {
        setEnabledByCommand(this, action, enabled);
    }


    /**
     * Every item at any depth whose action command equals action is updated, submenu headers
     * included, and recursion continues into each submenu whether or not its header matched.
     * action must be non-null, since equals is called on it.
     */
    private void setEnabledByCommand(Container comp, String action, boolean enabled) {
        Component[] items = comp.getComponents();
        for (Component item : items) {
            if (item instanceof JMenu) {
                JMenu mi = (JMenu) item;
                if (action.equals(mi.getActionCommand()))
                    mi.setEnabled(enabled);
                Container subMenu = mi.getPopupMenu();
                setEnabledByCommand(subMenu, action, enabled);
            } else if (item instanceof JMenuItem) {
                if (action.equals(((JMenuItem) item).getActionCommand()))
                    item.setEnabled(enabled);
            }
        } // for all items
    }


    public void addActionHandler(ResultListener handler) {
        actionHandlers.add(handler);
    }


    /**
     * ResultListeners are notified first, each with a new Result built from value, the model's
     * current settings and the account name, then ActionListeners with an ActionEvent whose id is
     * 0 and command is action. An exception from one handler is reported and the loop moves on to
     * the next.
     */
    void fireAction(String action, Object value, String accountName) {
        for (int i = 0; i < actionHandlers.size(); i++) {
            ResultListener rl = (ResultListener) actionHandlers.get(i);
            try {
                rl.onResult(action, new Result(value, model.getSettings(), accountName));
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "OrderEntry/Share/CVSOrderEntryMenu - actionPerformed: " + action + " source: " + value);
            }
        }
        for (int i = 0; i < actionListeners2.size(); i++) {
            ActionListener al = (ActionListener) actionListeners2.get(i);
            try {
                al.actionPerformed(new ActionEvent(this, 0, action));
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "OrderEntry/Share/CVSOrderEntryMenu - actionPerformed: " + action + " source: " + value);
            }
        }
    }

    public void setModelAndRefresh(MenuModel model) {
        setModel(model);
        trimSelectedPath();
    }


    public void setModelValue(Object value) {
        model.setValue(value);
        trimSelectedPath();
    }


    /**
     * With keepItems off the old items are always saved or removed; with keepItems on, only when a
     * cancel has not already released them. removeOnHide picks removeAll over saveItems. For
     * example, keepItems on and removeOnHide off after a cancel: the cancel already saved the
     * items, so this call skips saving, builds new items, appends the saved ones and resets
     * itemsReleased.
     */
    public void trimSelectedPath() {

        // The session is created before anything is removed and disposed only after layout, so it
        // spans the whole rebuild.
        OrderEntryMenu builder = createSession();
        removeActionListeners(this, getActionListener());
        if (!keepItems) {
            if (!removeOnHide) {
                saveItems();
            } else {
                removeAll();
            }
        } else {
            if (!itemsReleased) {
                if (!removeOnHide) {
                    saveItems();
                } else {
                    removeAll();
                }
            }
        }
        builder.buildMenu(model.getValue());
        layoutItems();
        builder.dispose();
        builder = null;
        itemsReleased = false;
    }


    public OrderEntryMenu createSession() {
        return new OrderEntryMenu(this, model);
    }


    @Override
    public void show(Component invoker, int x, int y) {
        showMenu(invoker, x, y, false);
    }


    /**
     * With clean false the current items are shown as they are, so after a cancel released them
     * the itemsReleased check here is given false unless clean forces a rebuild.
     */
    public void showMenu(Component invoker, int x, int y, boolean clean) {
        if (clean)
            trimSelectedPath();
        OrderStatus.check(getClass(), !itemsReleased, "Trying to show a menu with its items released.");
        super.show(invoker, x, y);
    }


    ActionListener getActionListener() {
        return actionListener;
    }

    ActionPermissionChecker getProvider() {
        return provider;
    }

    Object getModelValue() {
        return model.getValue();
    }


    public Contract getTarget() {
        return resolveTarget(getModelValue());
    }


    /**
     * A Contract is returned as is, a CVSOrder gives its contract, an OrderEntry the Contract from
     * getPrice, lists resolve through their first element recursively, and anything else, null
     * included, gives null. E.g. an ObjectList whose first element is a CVSOrder yields that
     * order's contract.
     */
    private static Contract resolveTarget(Object value) {
        if (value instanceof Contract)
            return (Contract) value;
        if (value instanceof CVSOrder)
            return ((CVSOrder) value).getContract();
        if (value instanceof OrderEntry)
            return ((OrderEntry) value).getPrice();
        if (value instanceof ObjectList) {
            return resolveTarget(((ObjectList) value).first());
        }
        if (value instanceof ObjectListView) {
            return resolveTarget(((ObjectListView) value).first());
        }
        return null;
    }


    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // Only with keepItems set are items detached and saved or removed as soon as the menu is
        // canceled; itemsReleased then tells trimSelectedPath not to repeat this, and the check
        // expects no earlier release since the last rebuild.
        if (keepItems) {
            OrderStatus.check(getClass(), !itemsReleased, "Order Entry Menu Items allready released");
            removeActionListeners(this, getActionListener());
            if (!removeOnHide) {
                saveItems();
            } else {
                removeAll();
            }
            itemsReleased = true;
        }
    }


    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }


    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Lays out the current children before the popup appears.
        validate();
    }

    /**
     * Leading and trailing separators are stripped first, e.g. [separator, A, B, separator]
     * becomes [A, B]; a non-empty remainder is appended after one new separator, with the plain
     * font on menu entries. The list is cleared in every case.
     */
    private void layoutItems() {
        // Remove leading and trailing separators
        while (savedItems.first() instanceof JPopupMenu.Separator) {
            savedItems.removeRange(0, 1);
        }
        while (savedItems.last() instanceof JPopupMenu.Separator) {
            savedItems.removeRange(savedItems.size() - 1, 1);
        }

        if (savedItems.size() > 0) {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            OrderEntryMenu.appendSeparator(this);
            for (Component c : (Iterable<Component>) savedItems) {
                applyFont(c, font);
                add(c);
            }
        }
        savedItems.clear();
    }


    /**
     * Only ScrollingMenu and JMenu components get the font; other components keep theirs, and any
     * failure is reported instead of interrupting layout.
     */
    private void applyFont(final Component c, Font f) {
        if (c == null)
            return;
        try {
            if (c instanceof ScrollingMenu) {
                SwingUtils2.applyFontToScrollableMenu((ScrollingMenu) c, f);
            } else if (c instanceof JMenu) {
                SwingUtils2.applyFontToMenuTree((JMenu) c, f);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update menu components font");
        }
    }

    /**
     * The count is read once and stays valid because nothing is removed until removeAll after the
     * loop. MenuMarker components such as ValueMenuItem, LabelButton and OrderMenuGroup, and
     * scroll arrow labels, are dropped; everything else is moved into savedItems.
     */
    final void saveItems() {
        // Expects layoutItems to have consumed the previous batch; savedItems is cleared either
        // way.
        OrderStatus.check(getClass(), savedItems.size() == 0, "Previous saved items not restored yet. Save will override them.");
        savedItems.clear();
        final int count = getComponentCount();
        for (int i = 0; i < count; i++) {
            Component component = getComponent(i);
            // don't preserve menu options
            if (!(component instanceof MenuMarker)) {
                if (!(component instanceof ScrollArrowLabel)) {
                    // keep everything else
                    savedItems.add(component);
                }
            }
        }
        removeAll();
    }
}
