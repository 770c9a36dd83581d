/*
 * Fills an order-entry popup with items for whatever the user selected. The selection can be a
 * list of orders and fills, a net position, or a single order or order-book line. buildMenu picks
 * a path from the value's runtime type and adds per-value action items, each gated by the
 * permission checker and the menu settings. It then adds order-group and contingency-group
 * submenus from the names collectGroupKeys gathers, followed by broker items, a contingency
 * submenu and custom items, and finally trims a trailing separator. Every item goes through
 * createMenuItem, which applies the settings' option, enable and hide rules. The instance holds
 * the popup, settings, permission checker and font until dispose clears them, after which the item
 * factories return null.
 */
package CVS.order.entry2;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.MenuItemSize;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.quotes.ContractConverter;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTypeSettings;
import CVS.order.action.RolloverAction;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Each instance adds to the popup passed to its constructor, and every item it creates reports its
 * action to that popup's action listener.
 */
public final class OrderEntryMenu
{
    /**
     * The permission checker is read from the popup's provider once, here; the item factories
     * still ask menu.getProvider() directly. The plain default font is applied to every item
     * created later.
     */
    public OrderEntryMenu(OrderEntryPopupMenu menu, MenuModel settings)
    {
        this.menu = menu;
        this.settings = settings;
        this.permissions = menu.getProvider();
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        disposed = false;
    }
    
    /**
     * Repeated calls are harmless. Once the references are cleared, every create* factory returns
     * null through its isDisposed check, and addOrderActions returns at once because permissions
     * is null.
     */
    public void dispose()
    {
        if (!disposed)
        {
            menu = null;
            settings = null;
            permissions = null;
            font = null;
            disposed = true;
        }
    }
    
    public boolean isDisposed()
    {
        return disposed;
    }
    
    /**
     * Dispatches on the runtime type of the selection; the sections after the type-specific part
     * are added for every kind of value.
     */
    public final void buildMenu(Object value)
    {
        if (value instanceof ObjectListView)
        {
            ObjectListView orders = (ObjectListView) value;
            
            if (orders.size() == 1)
            {
                // A one-element list is handled as its single element. The return stops this outer
                // call, so broker, contingency and custom items are added once, by the inner call.
                buildMenu(orders.first());
                return;
            }
            else
            {
                // sort the selected entries
                ObjectList tempList = new ObjectList();
                tempList.addAll(orders);
                // The copy is sorted so the caller's view keeps its own order. The sorted view
                // sets the order of the per-item submenus, while the original selection is still
                // passed on for the aggregate order group.
                Sorter.sort(tempList, new MenuItemComparator());
                addOrderListItems(tempList.getView(), orders);
                // Released only after addOrderListItems has consumed its view.
                tempList.release();
            }
        }
        else
        {
            if (value instanceof NetPosition)
            {
                NetPosition netPosition = (NetPosition) value;
                // A net position gets a header submenu with its own actions, then one submenu per
                // fill.
                addOrderItems(netPosition);
            }
            else
            {
                ObjectList orderGroups = new ObjectList();
                ObjectList contingencyGroups = new ObjectList();

                // showContextMenu is false because the contingency submenu for this value is added
                // at top level further down; passing true would add a second one.
                addOrderActions(menu, value, false);
                // Fills both lists with deduplicated group names taken from the value.
                collectGroupKeys(value, orderGroups, contingencyGroups);

                // Order-group submenus depend on settings.isSupported(), while contingency-group
                // submenus are added in every case.
                if (settings.isSupported())
                {
                    // add menu items for order ids
                    addOrderGroups(orderGroups);
                }

                // add menu items for contingency ids
                addContingencyGroups(contingencyGroups);
            }
        }

        if (settings.isBrokerMode())
        {
            // The separator marker and the broker actions go through addItem, so the separator is
            // skipped if the popup is empty or already ends in one.
            addAllItems(menu, value, new JSeparator(),
            OrderActionGroup.BROKER_WORKSTATION);
        }

        // contingencies
        if (settings.isReady())
        { appendSeparator(menu); }
        // Added whenever the popup is built; only the separator before it depends on isReady. Its
        // attach and template items depend on the ATTACH_CONTINGENCY_MENU permission together with
        // settings.isActive().
        OrderMenuGroup contingencyMenu = createOrderContextMenu(value,
        true, permissions.isPermitted(CVS.orderentry.OrderAction.ATTACH_CONTINGENCY_MENU, value));
        menu.add(contingencyMenu);

        // add custom menu items provided by the menu settings
        if (settings.getItemCount() > 0)
        {
            appendSeparator(menu);
            
            for (int i = 0; i < settings.getItemCount(); i++)
            {
                // Custom items are bound to settings.getValue(), not to the selected value. A null
                // result, from a hidden or disabled option, matches no type in addItem and adds
                // nothing.
                ValueMenuItem item = createMenuItem(settings.getItemCommand(i),
                        settings.getItemText(i), settings.getItemIcon(i), 
                        settings.getValue());
                addAllItems(menu, settings.getValue(), item);
            }
        }
        // Removes at most one separator, the last component, so the popup does not end with a
        // divider.
        removeTrailingSeparator(menu);
    }
    
    private final ValueMenuItem createMenuItem(String command, String text,
        Icon icon, Object value)
    {
        // Returns null in three cases: after dispose, when the command is both disabled and
        // hidden, and when its option is not enabled. Otherwise the item starts with the settings'
        // enabled state for the command.
        if (isDisposed())
        { return null; }
        
        // skip items that are disabled and configured as hidden
        if (!settings.isCommandEnabled(command) && settings.isHidden(command))
        { return null; }
        
        if (!settings.isOptionEnabled(command))
        { return null; }
        ValueMenuItem result = new ValueMenuItem();
        result.setText(text);
        result.setValue(value);
        result.setActionCommand(command);
        // Every item reports to the popup's shared action listener; the action command tells the
        // listener which item fired.
        result.addActionListener(menu.getActionListener());
        result.setEnabled(settings.isCommandEnabled(command));
        result.setFont(font);
        // An icon failure is reported, but the item is still returned, without the icon.
        try
        {
            if (icon != null)
            { result.setIcon(icon); }
        }
        catch (Throwable e)
        { ErrorReporter.report(e, getClass(), "exception when setting icon for OE menu item"); }
        return result;
    }
    
    /**
     * Creates a menu item for the given action. The item is enabled only if
     * the permission provider allows the action and {@code enabled} is set;
     * a disabled item is omitted if the settings hide it.
     * 
     * @param action  the generic order action
     * @param value  the selected value represented by the underlying menu item
     * @param enabled  whether the item may be enabled
     * @return the created menu item
     */
    private final ValueMenuItem createActionItem(OrderAction action,
        Object value, boolean enabled)
    {
        if (isDisposed())
        { return null; }
        // The action's label is used as the command, which is what the settings' option and hide
        // checks key on, and its description is the visible text.
        ValueMenuItem item = createMenuItem(
            action.getLabel(),
            action.getDescription(), null, value);
        if (item == null)
        { return null; }
        // Only actions with a menu id are checked against the provider. For those, the permission
        // result combined with enabled replaces the settings-based state. Actions without a menu
        // id keep the state from createMenuItem, and enabled has no effect on them.
        if (action.getMenuId() != null)
        {
            item.setEnabled(menu.getProvider().isPermitted(action.getMenuId(), value)
                && enabled);
        }
        // This second hide check covers items that became disabled through the permission check,
        // since createMenuItem only hid items the settings themselves disabled.
        if (!item.isEnabled())
        {
            if (settings.isHidden(action.getLabel()))
            { return null; }
        }
        return item;
    }
    
    /**
     * Enable according to the permission provider setting (default).
     * 
     * @param action the action that will be fired by the menu item
     * @param value the value of the menu item that will be passed to the
     *   action
     * @return the created menu item
     */
    private final ValueMenuItem createActionItemDefault(
        OrderAction action, Object value)
    {
        return createActionItem(action, value, true);
    }
    
    private final ValueMenuItem createPermissionItem(
        CVS.orderentry.OrderAction actionId, String command, String label,
        Icon icon, Object value)
    {
        if (isDisposed())
        { return null; }
        // Used for contingency templates, where command and label are both the template name. The
        // permission for actionId decides the enabled state, and a null actionId leaves the
        // settings-based state in place.
        if (!settings.isOptionEnabled(command))
        { return null; }
        ValueMenuItem item = createMenuItem(command, label, icon, value);
        if (item == null)
        { return null; }
        if (actionId != null)
        {
            item.setEnabled(menu.getProvider().isPermitted(actionId,
                value));
        }
        // Items disabled by permission are dropped when the settings mark the command as hidden.
        if (!item.isEnabled())
        {
            if (settings.isHidden(command))
            { return null; }
        }
        return item;
    }

    /**
     * Creates a submenu for the given menu entry.
     * 
     * @param menuItem the order menu item to create
     * @param value the value to pass to the menu item's action event
     * @return a newly created order menu group for the given menu item,
     *   null if isDisposed == true
     */
    private final OrderMenuGroup createSubmenu(OrderMenu menuItem, Object value)
    {
        if (isDisposed())
        { return null; }
        
        String description;
        description = menuItem.getDescription();
        // The group's text and the description passed to configure are both the menu entry's own
        // description.
        OrderMenuGroup group = new OrderMenuGroup(menuItem.getDescription(),
                value);
        group.configure(menu.getProvider(), menuItem.getMenuId(), menuItem.getLabel(),
                description, value);
        return group;
    }

    private final OrderMenuGroup createNamedSubmenu(OrderMenu menuItem,
        Object value, String description)
    {
        if (isDisposed())
        { return null; }
        // Differs from createSubmenu only in the description handed to configure; the group's
        // initial text is still the entry's own description.
        OrderMenuGroup group = new OrderMenuGroup(menuItem.getDescription(),
                value);
        group.configure(menu.getProvider(), menuItem.getMenuId(), menuItem.getLabel(),
                description, value);
        return group;
    }

    private final void addItems(OrderMenuGroup group, Object... args)
    {
        // Every argument is bound to the group's own value, not to a value from the caller, so
        // nested items act on whatever the submenu was created for.
        if (args == null || args.length <= 0)
        { return; }
        for (Object arg : args)
        { addItemToSubmenu(group, group.getValue(), arg); }
    }

    private final void addAllItems(JPopupMenu p, Object value, Object... args)
    {
        // A null argument array or a null popup adds nothing. Null elements inside the array fall
        // through addItem unchanged, which lets callers leave a separator slot empty.
        if (args == null)
        { return; }
        if (p == null)
        { return; }
        for (Object arg : args)
        { addItem(p, value, arg); }
    }

    private final void addItem(JPopupMenu p, Object value, Object o)
    {
        // The dispatch uses independent type checks, so an object is handled by every branch its
        // type matches. A null object or an unknown type adds nothing.
        if (o instanceof OrderMenu)
        { p.add(createSubmenu((OrderMenu) o, value)); }
        if (o instanceof OrderAction)
        {
            ValueMenuItem item = createActionItemDefault((OrderAction) o, value);
            if (item != null)
            { p.add(item); }
        }
        if (o instanceof OrderActionGroup)
        {
            // A group expands into its actions, each added through this method and so through the
            // same permission and hide checks.
            OrderAction[] actions = ((OrderActionGroup) o).getActions();
            for (OrderAction action : actions)
            { addItem(p, value, action); }
        }
        // A JSeparator argument is only a marker and is never added itself. It asks
        // appendSeparator for a fresh separator, so markers at the start or in a row add nothing
        // extra.
        if (o instanceof JSeparator)
        { appendSeparator(p); }
        if (o instanceof OrderMenuGroup)
        { p.add((OrderMenuGroup) o); }
        if (o instanceof ValueMenuItem)
        { p.add((ValueMenuItem) o); }
    }

    /**
     * Mirrors addItem for submenus; separator markers go to the submenu's own popup through
     * appendMenuSeparator.
     */
    private final void addItemToSubmenu(OrderMenuGroup g, Object value, Object o)
    {
        if (o instanceof OrderMenu)
        { g.add(createSubmenu((OrderMenu) o, value)); }
        if (o instanceof OrderAction)
        {
            ValueMenuItem item = createActionItemDefault((OrderAction) o, value);
            if (item != null)
            { g.add(item); }
        }
        if (o instanceof OrderActionGroup)
        {
            OrderAction[] actions = ((OrderActionGroup) o).getActions();
            for (OrderAction action : actions)
            { addItemToSubmenu(g, value, action); }
        }
        if (o instanceof JSeparator)
        { appendMenuSeparator(g); }
        if (o instanceof OrderMenuGroup)
        { g.add((OrderMenuGroup) o); }
        if (o instanceof ValueMenuItem)
        { g.add((ValueMenuItem) o); }
    }

    private final void addOrderItems(NetPosition netPosition)
    {
        // net position
        StringBuilder sb = StringBuilderPool.borrow();

        sb.append(Messages.getMessage("OrderEntry", "Net"));
        sb.append(" ");
        // The side word and the quantity appear only for a positive quantity. For example, a SELL
        // with quantity 2 gives the Net text, a space, the Short text, a space, the formatted 2, a
        // space and the contract. With quantity 0 the label is the Net text, a space and the
        // contract.
        if (netPosition.getOrderQuantity() > 0)
        {
            if (netPosition.getSide() == Side.BUY)
            { sb.append(Messages.getMessage("OrderEntry", "Long")); }
            if (netPosition.getSide() == Side.SELL)
            { sb.append(Messages.getMessage("OrderEntry", "Short")); }

            sb.append(" ");
            sb.append(OrderEntryUtilities.formatQty(netPosition.getPrice(),
                    netPosition.getOrderQuantity()));
            sb.append(" ");
        }

        sb.append(ContractConverter.toGui(netPosition.getPrice()));
        OrderMenuGroup netPositionMenu = new OrderMenuGroup(sb.toString(),
                netPosition);
        StringBuilderPool.recycle(sb);
        netPositionMenu.setIcon(OrderText.getPositionIcon(netPosition));
        // The header submenu gets the net position's actions, including its own contingency
        // submenu.
        addOrderActions(netPositionMenu.getPopupMenu(), netPosition, true);
        menu.add(netPositionMenu);
        menu.addSeparator();
        
        // one submenu per fill of the net position
        boolean appended = false;
        
        // The fill submenus sit in a section that is closed by endSection after the loop.
        menu.startSection(false, 10, MenuItemSize.SMALL);
        ObjectListView orders = netPosition.getOrders();
        // Holds the lock of the backing list while iterating. This guards against changes only
        // from code that locks the same list.
        synchronized (orders.getList())
        {
            for (OrderEntryItem item : (Iterable<OrderEntryItem>) orders)
            {
                OrderEntry orderEntry = item.getOrder();
                OrderMenuGroup subMenu = new OrderMenuGroup(
                    OrderText.describeFill(orderEntry, false), orderEntry);
                subMenu.setIcon(OrderText.getPositionIcon(orderEntry));
                addOrderActions(subMenu.getPopupMenu(), orderEntry, true);
                appended = true;
                menu.add(subMenu);
            }
        }
        menu.endSection();
        // A closing separator is added only when at least one fill submenu was added.
        if (appended)
        { menu.addSeparator(); }
    }

    /**
     * The menu parameter hides the field, so items go to the popup passed in: either the top popup
     * or a submenu's popup. Sections are added in a fixed order, and each section's separator
     * marker collapses if the popup already ends in one.
     */
    private final void addOrderActions(JPopupMenu menu, Object value,
        boolean showContextMenu)
    {
        if (permissions == null)
        { return; }
        // The group is shown if any one of the three permissions holds. Each action inside it
        // still passes its own permission check in createActionItem.
        if (permissions.isPermitted(CVS.orderentry.OrderAction.OFFSET, value) ||
            permissions.isPermitted(CVS.orderentry.OrderAction.REVERSE, value) ||
            permissions.isPermitted(CVS.orderentry.OrderAction.EXERCISE_OPTION, value))
        {
            addAllItems(menu, value, new JSeparator(),
                OrderActionGroup.FLAT_AND_REVERSE);
        }
        // Added without a permission check here; whether it is enabled rests on createActionItem's
        // check of the action's menu id.
        addAllItems(menu, value, OrderAction.EXERCISE_OPTION_AND_OFFSET);
        // Fills and positions get duplicate, add-to-position and rollover. The rollover submenu is
        // built on the entry's own contract.
        if (value instanceof OrderEntry)
        {
            if (permissions.isPermitted(CVS.orderentry.OrderAction.DUPLICATE, value))
            { addAllItems(menu, value, OrderAction.DUPLICATE); }
            if (permissions.isPermitted(CVS.orderentry.OrderAction.ADD_TO_POSITION, value))
            { addAllItems(menu, value, OrderAction.ADD_TO_POSITION); }
            if (permissions.isPermitted(CVS.orderentry.OrderAction.ROLLOVER_MENU, value))
            {
                OrderMenuGroup rolloverMenu = createRolloverSubmenu(
                    OrderAction.ROLLOVER_MENU.getLabel(), value,
                    ((OrderEntry) value).getPrice());
                if (rolloverMenu != null)
                { menu.add(rolloverMenu); }
            }
        }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.MARK_FILL_AS_REPORTED, value))
        { addAllItems(menu, value, OrderAction.MARK_AS_REPORTED); }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.MARK_FILL_AS_UNREPORTED, value))
        { addAllItems(menu, value, OrderAction.MARK_AS_UNREPORTED); }
        
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.NET_SUMMARY, value))
        { addAllItems(menu, value, OrderAction.NET_SUMMARY); }

        // Individual cancel items need at least one cancel permission and also
        // settings.hasDisabledOption for the INDIVIDUAL_CANCEL group.
        if ((permissions.isPermitted(CVS.orderentry.OrderAction.CANCEL, value) ||
            permissions.isPermitted(CVS.orderentry.OrderAction.CANCEL_REPLACE, value) ||
            permissions.isPermitted(CVS.orderentry.OrderAction.CANCEL_REPLACE_AT_MKT, value))
            && settings.hasDisabledOption(OrderActionGroup.INDIVIDUAL_CANCEL))
        {
            addAllItems(menu, value, new JSeparator(),
                OrderActionGroup.INDIVIDUAL_CANCEL);
        }
        if (value instanceof CVSOrder)
        {
            // Duplicate and add-to-position share one leading separator. Once duplicate has added
            // it, a null takes the separator slot and addItem ignores it.
            boolean sepAdded = false;
            if (permissions.isPermitted(CVS.orderentry.OrderAction.DUPLICATE, value))
            {
                addAllItems(menu, value, new JSeparator(), OrderAction.DUPLICATE);
                sepAdded = true;
            }
            if (permissions.isPermitted(CVS.orderentry.OrderAction.ADD_TO_POSITION, value))
            { addAllItems(menu, value, (sepAdded ? null : new JSeparator()), OrderAction.ADD_TO_POSITION); }
        }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.ACTIVATE, value) && settings.hasDisabledOption(
            OrderActionGroup.ACTIVATE))
        { addAllItems(menu, value, new JSeparator(), OrderAction.INDIVIDUAL_ACTIVATE); }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.PARK_ORDER, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.INDIVIDUAL_PARK); }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.REFRESH_THIS_ORDER, value))
        { addAllItems(menu, value, OrderAction.REFRESH_THIS_ORDER); }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.RESUBMIT_ORDER, value))
        { addAllItems(menu, value, OrderAction.RESUBMIT_ORDER); }
        
        // The embedded contingency submenu is added only when the caller asks for it and the
        // settings are ready.
        if (settings.isReady() && showContextMenu)
        {
            appendSeparator(menu);
            menu.add(createOrderContextMenu(value, false,
                permissions.isPermitted(CVS.orderentry.OrderAction.ATTACH_CONTINGENCY_MENU, value)));
        }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.CROSS, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.CROSS); }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.TAKE, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.TAKE); }
        
        if (permissions.isPermitted(CVS.orderentry.OrderAction.RECALL_FROM_EXCHANGE, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.RECALL); }

        // Care menu items:
        if (permissions.isPermitted(CVS.orderentry.OrderAction.ACCEPT_CARE_ORDER, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.ACCEPT_CARE_ORDER); }
        if (permissions.isPermitted(CVS.orderentry.OrderAction.REJECT_CARE_ORDER, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.REJECT_CARE_ORDER); }
        if (permissions.isPermitted(CVS.orderentry.OrderAction.ADD_EXECUTION_ORDER, value))
        { addAllItems(menu, value, new JSeparator(), OrderAction.ADD_EXECUTION_ORDER); }
    }

    private final void addAggregatePositionGroup(ObjectList positions)
    {
        // Needs two or more entries; a single fill is already covered by its own submenu.
        if (positions.size() <= 1)
        { return; }

        OrderMenuGroup aggregateMenu;

        // The label depends on settings.isDisabled(): one text for fills or positions at this
        // price, another for all selected ones.
        if (settings.isDisabled())
        { 
            aggregateMenu = new OrderMenuGroup(Messages.getMessage("OrderEntry",
                "id_all_fills_or_positions_at_this_price"), positions.getView());
        }
        else
        { 
            aggregateMenu = new OrderMenuGroup(Messages.getMessage("OrderEntry",
                "id_all_selected_fills_or_positions"), positions.getView());
        }
        
        aggregateMenu.setIcon(IconLoader.loadIcon(
            "oe agregate position group"));
        ObjectListView view = positions.getView();
        // Every aggregate action is enabled only when the permission check passes and
        // settings.isAvailable() is true.
        aggregateMenu.add(createActionItem(OrderAction.ALL_OFFSET, view,
            settings.isAvailable()));
        if (OrderTypeSettings.isReverseEnabled())
        {
            aggregateMenu.add(createActionItem(OrderAction.ALL_REVERSE, view,
                settings.isAvailable()));
        }
        // When all entries share one instrument, a rollover submenu is built on the first entry's
        // contract. Otherwise a single all-rollover item is added. The cast holds because
        // addOrderListItems puts only OrderEntry objects into this list.
        if (RolloverAction.hasSameInstrument(positions.getView()))
        {
            Contract contract = ((OrderEntry) positions.first()).getPrice();
            OrderMenuGroup rolloverMenu = createRolloverSubmenu(
                OrderAction.ROLLOVER_MENU.getLabel(),
                view, contract);
            if (rolloverMenu != null)
            { aggregateMenu.add(rolloverMenu); }
        }
        else
        {   // "All Rollover" menu item
            aggregateMenu.add(createActionItem(OrderAction.ALL_ROLLOVER, view,
                settings.isAvailable()));
        }
        aggregateMenu.add(createActionItem(OrderAction.ALL_MARK_AS_REPORTED,
            view, settings.isAvailable()));
        aggregateMenu.add(createActionItem(
            OrderAction.ALL_MARK_AS_UNREPORTED, view, settings.isAvailable()));
        aggregateMenu.add(createActionItem(OrderAction.EXERCISE_OPTION_AND_OFFSET,
            view, settings.isAvailable()));
        aggregateMenu.add(createActionItem(OrderAction.NET_SUMMARY, view,
            settings.isAvailable()));
        menu.add(aggregateMenu);
    }
    
    private final void addAggregateOrderGroup(ObjectListView orders)
    {
        // Receives only CVSOrder objects, filtered by the caller, and needs at least two of them.
        if (orders.size() <= 1)
        { return; }
        ValueMenuItem cancelReplaceMarket = createActionItemDefault(
            OrderAction.ALL_CANCEL_REPLACE, orders);
        OrderMenuGroup aggregateMenu = new OrderMenuGroup(allOrdersLabel(settings.isChartMode(),
            settings.getMarketInfo()), orders);
        // Outside chart mode the all-cancel-replace item is shown but disabled.
        if (!settings.isChartMode() && cancelReplaceMarket != null)
        { cancelReplaceMarket.setEnabled(false); }
        aggregateMenu.setIcon(IconLoader.loadIcon(
            "oe agregate order group"));
        aggregateMenu.add(createActionItemDefault(OrderAction.ALL_CANCEL,
            orders));
        aggregateMenu.add(cancelReplaceMarket);
        aggregateMenu.add(createActionItemDefault(
            OrderAction.ALL_CANCEL_REPLACE_MARKET, orders));

        if (orders.size() > 1)
        {
            boolean canActivate = true;
            boolean canCross = true;

            // Any order that is not parked, and is either not accepted or canceled without
            // replace, turns off both activate and cross. For example, two accepted orders where
            // one is canceled-not-replaced and not parked give false for both.
            for (CVSOrder order : (Iterable<CVSOrder>) orders)
            {
                if (!OrderStatusHelper.isParked(order) && (!order.isAccepted() || OrderStatusHelper.isCanceledNotReplaced(order)))
                {
                    canActivate = false;
                    canCross = false;
                    break;
                }
            }

            if (canActivate)
            {
                appendMenuSeparator(aggregateMenu);
                aggregateMenu.add(createActionItemDefault(OrderAction.ALL_ACTIVATE, orders));
            }

            // Cross also needs exactly two orders whose first and last form a matching pair.
            if (canCross && orders.size() == 2 && OrderStatusHelper.isMatchingPair((CVSOrder) orders.first(), (CVSOrder) orders.last()))
            {
                appendMenuSeparator(aggregateMenu);
                aggregateMenu.add(createActionItemDefault(OrderAction.CROSS, orders));
            }
        }

        boolean canPark = true;

        // Park-all appears only when every order is permitted to park; the first refusal ends the
        // scan.
        for (CVSOrder order : (Iterable<CVSOrder>) orders)
        {
            if (!permissions.isPermitted(CVS.orderentry.OrderAction.PARK_ORDER, order))
            {
                canPark = false;
                break;
            }
        }
        if (canPark)
        { aggregateMenu.add(createActionItemDefault(OrderAction.ALL_PARK, orders)); }

        if (settings.isReady())
        {
            appendMenuSeparator(aggregateMenu);
            // Ends true only if every order allows attaching a contingency; the list has at least
            // two orders here.
            boolean attachAllowed = true;
            for (CVSOrder order : (Iterable<CVSOrder>) orders)
            {
                attachAllowed = permissions.isPermitted(CVS.orderentry.OrderAction.ATTACH_CONTINGENCY_MENU, order);
                if (!attachAllowed)
                { break; }
            }
            aggregateMenu.add(createOrderContextMenu(orders, false,
                attachAllowed));
        }
        menu.add(aggregateMenu);
    }

    private final void addContingencyGroups(ObjectList groups)
    {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
        { return; }
        OrderEntryController.getInstance().getCurrentAccountState();
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        // Each name comes from collectGroupKeys. A name with no leg in the current trading mode is
        // logged and skipped.
        for (String groupName : (Iterable<String>) groups)
        {
            OrderRecord leg = api.getLegForSymbol(groupName, mode);
            if (leg == null)
            {
                ConsoleLogger.println("OE menu update: contingency group #" +
                    groupName + " is missing " +
                    ((mode == TradingMode.PAPER) ? "paper trading" : "live trading"));
                continue;
            }
            OrderRecord parent = leg;
            String name = groupName;
            OrderRecord orderGroup = api.getOrderBookLine(
                api.getOrderGroupName(groupName, mode), mode);
            // When an order-group line exists for the contingency group, it becomes the submenu's
            // target and supplies the name. Otherwise the leg and the group name are used.
            if (orderGroup != null)
            {
                parent = orderGroup;
                name = orderGroup.getName();
            }
            ImageIcon icon = null;
            if (orderGroup != null)
            { icon = OrderStatusHelper.getOrderGroupIcon(orderGroup); }
            else
            {
                // Without a group line, the icon shows the leg's side, buy or sell.
                icon = IconLoader.loadIcon(
                    leg.getSide() == Side.BUY ? "oe buy order group" :
                        "oe sell order group");
            }
            OrderMenuGroup groupMenu = createNamedSubmenu(
                OrderMenu.GROUP, parent, OrderMenu.GROUP.getDescription() +
                name);
            groupMenu.setIcon(icon);
            groupMenu.add(createActionItemDefault(OrderAction.GROUP_CANCEL,
                parent));
            groupMenu.add(createActionItemDefault(
                OrderAction.GROUP_CANCEL_REPLACE, parent));
            groupMenu.add(createActionItemDefault(
                OrderAction.GROUP_CANCEL_REPLACE_MARKET, parent));
            
            menu.add(groupMenu);
            // The group submenu is already in the popup, but items appended to it afterwards still
            // show. Its contingency submenu is built for the leg, not for the parent, and attach
            // is allowed without a permission check.
            if (settings.isReady())
            {
                appendMenuSeparator(groupMenu);
                groupMenu.add(createOrderContextMenu(leg, false,
                    true));
            }
        }
    }
    
    private final void addOrderGroups(ObjectList groups)
    {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
        { return; }
        OrderEntryController.getInstance().getCurrentAccountState();
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        for (String groupName : (Iterable<String>) groups)
        {
            // Each name is looked up as an order-book line in the current trading mode; a missing
            // line is logged and skipped.
            OrderRecord orderGroup = api.getOrderBookLine(groupName, mode);
            if (orderGroup == null)
            {
                ConsoleLogger.println("OE menu update: order group #" +
                    groupName + " is missing " +
                    ((mode == TradingMode.PAPER) ? "paper trading" : "live trading"));
                continue;
            }
            OrderMenuGroup groupMenu = createNamedSubmenu(
                OrderMenu.GROUP, orderGroup, OrderMenu.GROUP.getDescription() +
                orderGroup.getName());
            groupMenu.setIcon(OrderStatusHelper.getOrderGroupIcon(orderGroup));
            groupMenu.add(createActionItemDefault(OrderAction.GROUP_CANCEL,
                orderGroup));
            groupMenu.add(createActionItemDefault(
                OrderAction.GROUP_CANCEL_REPLACE, orderGroup));
            groupMenu.add(createActionItemDefault(
                OrderAction.GROUP_CANCEL_REPLACE_MARKET, orderGroup));
            
            menu.add(groupMenu);
            if (settings.isReady())
            {
                appendMenuSeparator(groupMenu);
                groupMenu.add(createOrderContextMenu(orderGroup, false,
                    true));
            }
        }
    }
    
    private void addOrderListItems(ObjectListView orders, 
        ObjectListView selectedOrders)
    {
        // Account headers are shown only when the current account state is a group.
        boolean useGrouping = AccountGroup2.isGroup(
            OrderEntryController.getInstance().getCurrentAccountState());
        Iterator it = orders.iterator();
        String key = null;
        ObjectList orderGroups = new ObjectList();
        ObjectList contingencyGroups = new ObjectList();
        ObjectList positions = new ObjectList();
        menu.startSection(false, 10, MenuItemSize.SMALL);
        
        while (it.hasNext())
        {
            String newKey = key;
            Object o = it.next();
            // The key is the account for an order and the order id for a fill. A header is
            // inserted whenever the key differs from the previous item's key. For example, keys A,
            // A, B give header A, two items, a separator, header B, one item; no separator comes
            // before the first header.
            key = orderKeyOf(o);
            // label each new key when grouping is active
            if ((newKey == null || !key.equals(newKey)) && useGrouping)
            {
                if (newKey != null)
                { appendSeparator(menu); }
                LabelButton label = new LabelButton(key);
                menu.add(label);
            }
            if (o instanceof CVSOrder)
            { 
                CVSOrder order = (CVSOrder) o;
                OrderMenuGroup subMenu = new OrderMenuGroup(
                    OrderStatusHelper.describeOrderWithExtras(order, false),
                    order);
                subMenu.setIcon(OrderStatusHelper.getOrderIcon(order));
                addOrderActions(subMenu.getPopupMenu(), order, true);
                // Orders pending cancel are listed, but their submenu is disabled.
                if (order != null && order.getState() == OrderStatus.PENDING_CANCEL)
                { subMenu.setEnabled(false); }
                menu.add(subMenu); 
                // Group names are collected only from orders; fills go to the positions list for
                // the aggregate group instead.
                collectGroupKeys(order, orderGroups, contingencyGroups);
            }
            if (o instanceof OrderEntry)
            {
                OrderEntry orderEntry = (OrderEntry) o;
                positions.add(orderEntry);
                OrderMenuGroup subMenu = new OrderMenuGroup(
                    OrderText.describeFill(orderEntry, false), orderEntry);
                subMenu.setIcon(OrderText.getPositionIcon(orderEntry));
                addOrderActions(subMenu.getPopupMenu(), orderEntry, true);
                menu.add(subMenu);
            }
        }
        
        menu.endSection();
        // checkVisibility is false, so the separator is added even when the last item is hidden.
        appendSeparatorIf(menu, false);
        
        // add menu items for order ids
        if (settings.isSupported())
        { addOrderGroups(orderGroups); }
        
        // add menu items for contingency ids
        addContingencyGroups(contingencyGroups);
        
        // add "all fills or positions at this price" menu details
        addAggregatePositionGroup(positions);

        // Built from the unsorted selection and keeps only orders, so the aggregate order group
        // follows selection order, not the sorted menu order.
        ObjectList filteredOrders = new ObjectList(selectedOrders.size());
        for (int i = 0; i < selectedOrders.size(); i++)
        {
            Object o = selectedOrders.get(i);
            if (o instanceof CVSOrder)
            { filteredOrders.add((CVSOrder) o); }
        }
        
        // add "all orders at this price" menu details
        addAggregateOrderGroup(filteredOrders.getView());
    }
    
    private String allOrdersLabel(boolean isChartMode, Side side)
    {
        // Outside chart mode the label speaks of selected orders. In chart mode it names buys,
        // sells or all orders at this price, depending on the market side.
        if (!isChartMode)
        { return Messages.getMessage("OrderEntry",
            "id_all_selected_orders"); }
        if (side == Side.BUY)
        { return Messages.getMessage("OrderEntry",
            "id_all_buys_at_this_price"); }
        if (side == Side.SELL)
        { return Messages.getMessage("OrderEntry",
            "id_all_sells_at_this_price"); }
        return Messages.getMessage("OrderEntry",
            "id_all_orders_at_this_price");
    }
    
    /**
     * Returns the header key used for grouping, or null for any other type.
     */
    private String orderKeyOf(Object o)
    {
        if (o instanceof CVSOrder)
        {
            CVSOrder order = (CVSOrder) o;
            return order.getAccount().toString();
        }
        if (o instanceof OrderEntry)
        {
            OrderEntry entry = (OrderEntry) o;
            return entry.getOrderId().toString();
        }
        return null;
    }

    // contingencies
    public final OrderMenuGroup createOrderContextMenu(Object value,
        boolean includeTemplates, boolean allowActivation)
    {
        boolean actualShow = (includeTemplates && settings.isEnabled());
        // Attach actions and the templates submenu appear only when the caller allows activation
        // and settings.isActive() is true. The new-contingency group and the show-all item are
        // added in every case.
        boolean actualAllow = (allowActivation && settings.isActive());
        OrderMenuGroup contingencyMenu = createSubmenu(OrderMenu.CONTINGENCY,
            value);
        // "New Contingency" submenu
        addItems(contingencyMenu, ((AppVersion.getBuildType() ==
            BuildType.BUILD_TYPE_ECLIPSE) ?
            OrderActionGroup.NEW_CONTINGENCY_ECLIPSE :
            OrderActionGroup.NEW_CONTINGENCY));
        if (actualAllow)
        {
            // contingency templates submenu
            OrderMenuGroup templateMenu = createSubmenu(
                OrderMenu.CONTINGENCY_TEMPLATES, value);
            ObjectListView list = ContingencyTemplateManager.getInstance().
                getTableModel();
            // One item per template in the manager's table model. The permission comes from the
            // template's exit type, mapped by DefaultActionsController.
            for (int i = 0; i < list.size(); i++)
            {
                ContingencyTemplate2 template = (ContingencyTemplate2) list.get(i);
                templateMenu.add(createPermissionItem(
                    DefaultActionsController.
                    toContingencyAction(template.getExitType()),
                    template.getName(), template.getName(), 
                    null, value));
            }
            // The templates submenu, the attach group, synthesize OCO and the details, edit and
            // delete actions each follow a separator marker.
            addItems(contingencyMenu, new JSeparator(), templateMenu);
            addItems(contingencyMenu, new JSeparator(), 
                (AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ?
                    OrderActionGroup.ATTACH_CONTINGENCY_ECLIPSE :
                    OrderActionGroup.ATTACH_CONTINGENCY), 
                new JSeparator(), OrderAction.SYNTHESIZE_OCO, 
                new JSeparator(),
                OrderAction.CONTINGENCY_DETAILS, OrderAction.EDIT_CONTINGENCY,
                OrderAction.DELETE_CONTINGENCY);
        }
        addItems(contingencyMenu, new JSeparator(),
            OrderAction.SHOW_ALL_CONTINGENCIES);

        return contingencyMenu;
    }
    
    /**
     * Creates the rollover submenu.
     * @param option the option command that must be enabled
     * @param value the value provided by the dynamically created menu on its 
     *   selection
     * @param contract the contract to roll over
     * @return the submenu containing the rollover items, or null
     */
    public final OrderMenuGroup createRolloverSubmenu(String option,
        Object value, Contract contract)
    {
        OrderMenuGroup rolloverMenu = null;
        
        try
        {
            // Returns null when the rollover option is disabled. Any error is reported, and
            // whatever was built by then, possibly null, is returned.
            if (!settings.isOptionEnabled(option))
            { return null; }
            
            // With the pit-and-electronic offset setting on, a contract whose type code is 0 is
            // converted through applyMode before the submenu is built.
            if (OrderEntrySettings.getInstance().isPitAndElectronicOffset() &&
                ContractFactory.getInstance().getTypeCode(contract) == 0)
            { contract = ContractFactory.getInstance().applyMode(contract, 
                (byte) 2); }
            
            // "Roll Over" submenu
            rolloverMenu = createSubmenu(OrderMenu.ROLLOVER, value);
            Contract guiContract = ContractConverter.toGui(contract);

            // one item per month index, the command is the index
            for (int i = 0; i < 12; i++)
            {
                String monthExpiry = guiContract.getName();
                rolloverMenu.add(createPlainItem(
                    CVS.orderentry.OrderAction.ROLLOVER_MENU, String.valueOf(i), monthExpiry,
                    value));
            }
            rolloverMenu.addMouseListener(new RolloverMouseListener(this,
                rolloverMenu, guiContract));
        }
        catch (Throwable e)
        { ErrorReporter.report(e, getClass(), "get rollover submenu"); }
        
        return rolloverMenu;
    }
    
    private final ValueMenuItem createPlainItem(CVS.orderentry.OrderAction actionId, 
        String command, String label, Object value)
    {
        if (isDisposed())
        { return null; }
        if (!settings.isOptionEnabled(command))
        { return null; }

        ValueMenuItem item = createMenuItem(command, label, null, value);

        if (item == null)
        { return null; }
        // Any item created with a non-null actionId is enabled without a permission check. The
        // hide check therefore only matters for items with no actionId that the settings disabled.
        if (actionId != null)
        { item.setEnabled(true); }
        if (!item.isEnabled())
        {
            if (settings.isHidden(command))
            { return null; }
        }
        return item;
    }
    
    private void collectGroupKeys(Object value, ObjectList orderGroups,
        ObjectList contingencyGroups)
    {
        // Group names are added only if not already present, so a name shared by several selected
        // orders appears once.
        if (OrderEntryAPI.getInstance() == null)
        { return; }
        AccountDescription accountDescription = OrderEntryController.getInstance().getCurrentAccountState();
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (value instanceof CVSOrder)
        {
            // set contingency and order group ids
            CVSOrder order = (CVSOrder) value;
            String contingency = order.getTag(OrderLinkType.CONTINGENCY);
            String orderGroupId = order.getTag(OrderLinkType.ORDER_GROUP);
            // A non-blank order-group tag takes precedence. Failing that, a non-null contingency
            // tag is resolved to its contingency group. Only when both are missing are the
            // instrument's contingencies in the current account and mode scanned.
            if (orderGroupId != null && orderGroupId.trim().length() > 0)
            {
                if (orderGroups.indexOfEqual(orderGroupId) < 0)
                { orderGroups.add(orderGroupId); }
            }
            else if (contingency != null)
            {
                // finds the group name to place it in a new menu
                OrderContingency attachedContingncy = api.getOrderById(
                    contingency, mode);
                if (attachedContingncy != null)
                {
                    String groupName = attachedContingncy.getContingencyGroup();
                    if (contingencyGroups.indexOfEqual(groupName) < 0)
                    { contingencyGroups.add(groupName); }
                }
            }
            else
            {
                Iterable<OrderContingency> contingencies = (Iterable<OrderContingency>) api.getOrdersForInstrument(
                    accountDescription, mode, order.getContract());
                for (OrderContingency contingencyGroup : contingencies)
                {
                    // Only contingencies in which the order has the EXIT role add their group
                    // name.
                    ContingencyRole role = contingencyGroup.orderRelation(order);
                    if (role == ContingencyRole.EXIT)
                    {
                        String groupName = contingencyGroup.getContingencyGroup();
                        if (contingencyGroups.indexOfEqual(groupName) < 0)
                        { contingencyGroups.add(groupName); }
                    }
                }
            }
        }
        else if (value instanceof OrderRecord)
        {
            // grouping orders and contingenices by group ID
            OrderRecord leg = (OrderRecord) value;
            // An order-book line adds its non-blank name to order groups or contingency groups,
            // depending on its scope. Other scopes, and values of other types, add nothing.
            if (leg.getScope() == OrderScope.ORDERS)
            {
                String name = leg.getName();
                if (name != null && name.trim().length() > 0)
                {
                    if (orderGroups.indexOfEqual(name) < 0)
                    { orderGroups.add(name); }
                }
            }
            else if (leg.getScope() == OrderScope.CONTINGENCIES)
            {
                String name = leg.getName();
                if (name != null && name.trim().length() > 0)
                {
                    if (contingencyGroups.indexOfEqual(name) < 0)
                    { contingencyGroups.add(name); }
                }
            }
        }
    }
    
    // adds a separator unless the previous item is a separator or invisible
    static final void appendSeparator(JPopupMenu p)
    { appendSeparatorIf(p, true); }
    
    /**
     * The popup receiving the items; it also supplies the action listener and the permission
     * provider. Cleared by dispose, like the other references.
     */
    private OrderEntryPopupMenu menu;
    private MenuModel settings;
    private ActionPermissionChecker permissions;
    private Font font;
    private boolean disposed;

    static final void appendSeparatorIf(JPopupMenu p, boolean checkVisibility)
    {
        // An empty popup gets no separator, so a menu never starts with one. A popup ending in a
        // separator or a null component also gets none. For example, a popup holding an item and a
        // separator is left unchanged.
        if (p.getComponentCount() <= 0)
        { return; }
        Component component = p.getComponent(p.getComponentCount() - 1);
        if (component instanceof JSeparator || component == null)
        { return; }
        // With checkVisibility, a hidden last component also blocks the separator, so no divider
        // follows an invisible item.
        if (checkVisibility)
        {
            if (!component.isVisible())
            { return; }
        }
        p.addSeparator();
    }
    
    static final void removeTrailingSeparator(JPopupMenu p)
    {
        // Removes at most one separator, so two separators at the end would leave one.
        if (p.getComponentCount() <= 0)
        { return; }
        Component component = p.getComponent(p.getComponentCount() - 1);
        if (component instanceof JSeparator)
        { p.remove(component); }
    }
    
    /**
     * Applies the same separator rule to the popup behind a submenu.
     */
    static final void appendMenuSeparator(JMenu menu)
    { appendSeparator(menu.getPopupMenu()); }
}
