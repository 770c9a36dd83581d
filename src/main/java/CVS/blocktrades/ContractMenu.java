/*
 * Builds and shows the right-click menus of the block-trade table and routes their commands. A
 * right-click resolves the row's trade and column into menuTarget. A multi-row selection gets the
 * selection menu; otherwise the cell menu is shown, with alarm entries added or removed at its top
 * each time. Both menus are built lazily on first use and reused, sharing the base items. Chosen
 * commands go out to each MenuActionListener through fireAction, and addAlarm opens the alarm
 * dialog for the contract last clicked.
 */
package CVS.blocktrades;

import CVS.LifecycleObject;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.workspace.AbstractContentPane;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.BlockTrade;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class ContractMenu extends LifecycleObject {

    /**
     * Column and trade under the last right-click that opened a menu; fireAction reads it.
     */
    private MenuTarget menuTarget;

    // Menu items
    private ObjectList baseItems;
    /**
     * Built once and reused. While menuHasAlarms is true, index 0 holds an alarm entry and index 1
     * a separator.
     */
    private JPopupMenu cellMenu;
    private JPopupMenu selectionMenu;
    private ObjectList listeners;
    private RightClickListener mouseListener;
    private MenuItemActionListener menuListener;
    private ContractTableView table;

    private AbstractContentPane menuExtension;

    private JMenuItem alarmItem;

    private AlarmMenu alarmsMenuItem;

    private AlarmManager alarmService;
    private Contract selectedContract;

    /**
     * Alarm lists fetched for the contract of the last cell menu that showed alarm entries.
     */
    public ObjectListView alarms, levelAlarms, timeAlarms;
    /**
     * Records whether the cell menu currently carries the two alarm entries, so the next show
     * removes them first.
     */
    private boolean menuHasAlarms = false;

    /**
     * Right-clicks on the table reach showMenu through the RightClickListener attached here.
     */
    public ContractMenu(ContractTableView table) {

        this.table = table;
        listeners = new ObjectList(1);
        alarmService = AlarmManager.getInstance();
        mouseListener = new RightClickListener(this);
        table.addMouseListener(mouseListener);
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        table.removeMouseListener(mouseListener);
        mouseListener = null;
        // Base items exist only after a menu was built; their shared action listener is detached
        // before the list is released.
        if (baseItems != null) {
            for (int i = 0; i < baseItems.size(); ++i) {
                ((JMenuItem)baseItems.get(i)).removeActionListener(menuListener);
            }
            menuListener = null;
            baseItems.release();
        }
        if (cellMenu != null)     cellMenu.removeAll();
        if (selectionMenu != null) selectionMenu.removeAll();


        listeners.release();

        super.release();
    }

    public void addListener(MenuActionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MenuActionListener listener) {
        listeners.removeIdentity(listener);
    }

    private JMenuItem createItem(String command, String name
            , ImageIcon icon, Font font) {
        JMenuItem mi = new JMenuItem(name, icon);
        mi.setActionCommand(command);
        mi.setFont(font);

        return mi;
    }

    public void setMenuExtension(AbstractContentPane block) {
        menuExtension = block;
    }

    public void resetMenuExtension(AbstractContentPane block) {

    }

    /**
     * Does nothing until a right-click has set menuTarget. Each listener receives the same
     * context, in registration order.
     */
    void fireAction(String command) {

        MenuTarget target = menuTarget;
        if (target == null) {
            return;
        }

        ActionContext context = new ActionContext(command
                , target.column
                , target.row);

        for (int i = 0; i < listeners.size(); ++i) {
            ((MenuActionListener)listeners.get(i)).onMenuAction(context);
        }
    }

    /**
     * Returns true only when a menu was shown, which lets RightClickListener consume the click;
     * any lookup that fails returns false and shows nothing.
     */
    final boolean showMenu(int x, int y) {

        Point clicked = new Point(x, y);

        // Discard clicks on empty viewport
        int rowIndex = table.rowAtPoint(clicked);
        if (rowIndex < 0) {
            return false;
        }

        int colIndex = table.columnAtPoint(clicked);
        if (colIndex < 0) {
            return false;
        }

        String column = null;
        // Any failure while reading the column identifier leaves column null, which ends the
        // method.
        try {
            column = table.getColumnModel()
                    .getColumn(colIndex)
                    .getIdentifier().toString();
        } catch (Throwable e) {

        }

        if (column == null) {
            return false;
        }

        ContractSource model = null;
        // A table model that is not a ContractTableModel fails the cast and leaves model null.
        try {
            ContractTableModel tableModel = (ContractTableModel) table.getModel();
            model = tableModel.getSource();
        } catch (Throwable e) {

        }

        if (model == null) {
            return false;
        }

        BlockTrade blockTrade = model.rowAt(rowIndex);
        if (blockTrade == null) {
            return false;
        }

        // A fresh target per click, so fireAction always sees the column and trade of the latest
        // menu.
        menuTarget = new MenuTarget(this);
        menuTarget.column = column;
        menuTarget.row = blockTrade;
        selectedContract = blockTrade.getContract();

        // More than one selected row shows the selection menu, which has no alarm entries.
        if (table.getSelectedRows().length > 1) {

            buildSelectionMenu();
            selectionMenu.show(table, x, y);
        } else {
            buildCellMenu();

            // Index 1 is removed before index 0: removing 0 first would shift the separator to 0,
            // and remove(1) would then take the wrong item.
            if (menuHasAlarms) {
                cellMenu.remove(1);
                cellMenu.remove(0);
                menuHasAlarms = false;
            }
            // Alarm entries appear only when this provisioning feature is enabled and the contract
            // is a future, option or strategy; any other contract gets none.
            if(selectedContract != null && Provisioning.getInstance().hasFeature(6917529027641081860L)){
                if (!ContractFactory.getInstance().isFuture(selectedContract)
                        && !ContractFactory.getInstance().
                        isOption(selectedContract) &&
                        !ContractFactory.getInstance().
                        isStrategy(selectedContract)) {
                    menuHasAlarms = false;
                } else {
                    alarms = alarmService.getPriceAlarms(selectedContract);
                    levelAlarms = alarmService.getVolumeAlarms(selectedContract);
                    timeAlarms = alarmService.getTradeSizeAlarms(selectedContract);

                    // With at least one price, volume or trade-size alarm the submenu lists them;
                    // with none, a single Add Alarm item is offered. Either way the entry and a
                    // separator go to indices 0 and 1.
                    if (alarms.size() > 0 ||
                            levelAlarms.size() > 0 || timeAlarms.size() > 0) {
                        alarmsMenuItem = new AlarmMenu("Alarms", selectedContract, alarms, levelAlarms, timeAlarms);
                        alarmsMenuItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
                        alarmsMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
                        cellMenu.add(alarmsMenuItem, 0);
                        cellMenu.add(new JPopupMenu.Separator(), 1);
                    } else {
                        // "Add Alarm" is both the name and the command; AddAlarmAction acts only
                        // on that command.
                        AddAlarmAction action = new AddAlarmAction(this
                                , "Add Alarm"
                                , null
                                , null
                                , null
                                , "Add Alarm"
                                , null);
                        alarmItem = new JMenuItem(action);
                        alarmItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
                        alarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
                        cellMenu.add(alarmItem, 0);
                        cellMenu.add(new JPopupMenu.Separator(), 1);
                    }
                    menuHasAlarms = true;
                }
            }else{
                menuHasAlarms = false;
            }
            cellMenu.show(table, x, y);
        }

        return true;
    }

    /**
     * Runs once; the Copy to Clipboard item exists only when its provisioning feature is enabled,
     * so the list holds one or two items.
     */
    private void buildBaseItems() {

        if (baseItems != null) {
            return;
        }

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        baseItems = new ObjectList(2);

        baseItems.add(createItem("Contract Details"
                , Messages.getMessage("MenuItems", "Contract details")
                , IconLoader.loadIcon("Contract Details")
                , font));

        if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
            baseItems.add(createItem("Copy to Clipboard"
                    , Messages.getMessage("General", "Copy to clipboard")
                    , IconLoader.loadIcon("Copy to clipboard")
                    , font));
        }

        // One listener instance serves all base items, which is what release detaches.
        menuListener = new MenuItemActionListener(this);

        for (int i = 0; i < baseItems.size(); ++i) {
            ((JMenuItem)baseItems.get(i)).addActionListener(menuListener);
        }
    }

    private void buildSelectionMenu() {

        if (selectionMenu != null) {
            return;
        }

        buildBaseItems();

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        selectionMenu = new JPopupMenu();
        JMenuItem mi;
        // A separate Copy item is made here: a Swing component sits in one container at a time, so
        // adding the shared base item would take it out of the cell menu.
        if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
            mi = createItem("Copy to Clipboard"
                    , Messages.getMessage("General", "Copy to clipboard")
                    , IconLoader.loadIcon("Copy to clipboard")
                    , font);
            mi.addActionListener(menuListener);
            selectionMenu.add(mi);
        }

        // The extension, if set before the first build, can add its own entries; a later
        // setMenuExtension does not change a menu already built.
        if (menuExtension != null) {
            menuExtension.contributePopupMenu(selectionMenu);
        }
    }

    private void buildCellMenu() {

        if (cellMenu != null) {
            return;
        }

        buildBaseItems();

        cellMenu = new JPopupMenu();
        // The cell menu takes the base items themselves, so they belong to this menu.
        for (int i = 0; i < baseItems.size(); ++i) {
            JMenuItem item = (JMenuItem) baseItems.get(i);
            cellMenu.add(item);
        }

        if (menuExtension != null) {
            menuExtension.contributePopupMenu(cellMenu);
        }
    }

    /**
     * Acts on selectedContract from the last right-click. The alarm is stored only if the dialog
     * was accepted; the dialog is disposed in both cases.
     */
    final void addAlarm() {
        AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
        dialog.applyChanges(selectedContract);
        dialog.showAtComponent(table, true);
        if (dialog.isAccepted()) {
            EmailNotification alarm = dialog.getAlarm();
            alarm.setSent(true);
            alarmService.storeAlarm(alarm);
        }

        dialog.dispose();
    }
}
