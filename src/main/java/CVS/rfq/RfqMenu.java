/*
 * Runs the right-click popup menu of the RFQ table. The menu has a fixed part, built once on the
 * first showMenu call. It also has per-call alarm and removal items, which are inserted near the
 * top and taken out again on the next call. The fixed items share one ActionRouter listener, while
 * the inserted items use MenuAction, which calls back into addAlarm, removeSelected or
 * removeByDate. Removal asks for confirmation in dialogs, updates the RFQ handler from ServerAPI
 * and refreshes the table model. notifyListeners passes a MenuEvent2 built from the last selection
 * to the registered MenuEventListener objects, and release detaches the listener and empties the
 * menu.
 */
package CVS.rfq;

import CVS.LifecycleObject;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarms.EmailNotification;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.Rfq;
import CVS.quotes.RfqApi;
import CVS.quotes.RfqOrigin;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class RfqMenu extends LifecycleObject {

    /**
     * Localized text used as the action command of the contract-details item, so code that matches
     * command strings has to compare against this value, not a fixed literal.
     */
    static final String contractDetailsLabel =
            Messages.getMessage( "MenuItems", "Contract Details" );

    private ObjectList listeners;

    private JPopupMenu popupMenu;
    /**
     * Only the fixed items created in buildMenu, Contract details then Copy to clipboard; release
     * uses it to detach menuListener, and items inserted by showMenu are never in it.
     */
    private ObjectList menuItems;
    private RfqTable table;
    private RfqTableModel tableModel;
    private RfqPanel2 permissions;
    private AbstractContentPane parentView;
    private JMenuItem addAlarmItem;
    private AlarmMenu alarmMenuItem;
    private AlarmManager alarmService;
    private Contract contract;
    /**
     * This flag and the two below record which items the last showMenu inserted, so the next call
     * can remove exactly those by index before inserting new ones.
     */
    private boolean alarmMenuShown = false;
    /**
     * Alarm lists for the contract of the last menu shown with alarms enabled; replaced on each
     * such call and left unchanged otherwise.
     */
    public ObjectListView priceAlarms;
    public ObjectListView quantityAlarms;
    public ObjectListView dateAlarms;
    private boolean removeSelectedShown;
    private boolean removeByDateShown;
    private ActionRouter menuListener;
    // selected row data
    private MenuSelection currentSelection;

    /**
     * Only stores collaborators; the popup is not created until the first showMenu, so release and
     * setMenuFont must cope with popupMenu still being null.
     */
    public RfqMenu( RfqTable table, RfqTableModel tableModel, RfqPanel2 permissions ) {
        this.table = table;
        this.tableModel = tableModel;
        this.permissions = permissions;
        listeners = new ObjectList( 1 );
        this.alarmService = AlarmManager.getInstance();
    }

    @Override
    public void release() {
        // Makes a second release call a no-op.
        if ( isReleased2() )
            return;

        // A null popupMenu means buildMenu never ran, so menuItems is null too and there is
        // nothing to detach.
        if ( popupMenu != null ) {
            int i;
            // Only the fixed items carry menuListener; the MenuAction items added by showMenu go
            // with removeAll below.
            for( i = 0; i < menuItems.size(); i++ ) {
                // get a menu item from the items collection
                final JMenuItem item = ( JMenuItem ) menuItems.get( i );
                // deregister the menu listener
                item.removeActionListener( menuListener );
            }
            // deregister the menu listener instance
            menuListener = null;
            // release references to the menu items
            popupMenu.removeAll();
            // release collection of menu items
            menuItems.release();
        }
        listeners.release();
        parentView = null;
        super.release();
    }

    /**
     * Attaches menu listener.
     * @param v Menu listener.
     */
    public void addListener( MenuEventListener v ) {
        listeners.add( v );
    }

    /**
     * Removes menu listener.
     * @param v Menu listener.
     */
    public void removeListener( MenuEventListener v ) {
        listeners.removeIdentity( v );
    }

    /**
     * Creates menu item for action label, icon and font.
     * @param name Action label.
     * @param v Visible item label.
     * @param icon Icon.
     * @param font Menu item font.
     * @return New menu item.
     */
    private JMenuItem createMenuItem( String name, String v, ImageIcon icon, Font font ) {
        // Command and shown text are set separately, so listeners can match on name whatever
        // localized text the user sees.
        JMenuItem item = new JMenuItem( v, icon );
        item.setActionCommand( name );
        item.setFont( font );
        return item;
    }

    /**
     * Attaches parent view.
     * @param v Parent view.
     */
    public void setParentView( AbstractContentPane v ) {
        // Used as owner of the removal and date dialogs. If set before the first showMenu, it can
        // also add its own items to the popup, but setting it later does not change a menu already
        // built.
        parentView = v;
    }

    /**
     * Has no effect.
     * @param v Parent view.
     */
    public void detachParentView( AbstractContentPane v ) {
    }

    /**
     * Notifies listeners about menu event.
     * @param command Command name.
     */
    void notifyListeners( String command ) {
        // Taken into a local so one selection is used for the whole notification; before the first
        // showMenu there is no selection and nothing is sent.
        final MenuSelection nfo = currentSelection;
        if ( nfo == null )
            return;
        final MenuEvent2 event = new MenuEvent2( command,
                nfo.label, nfo.rfq );
        // notify all listeners
        for( int i = 0; i < listeners.size(); i++ )
            ( ( MenuEventListener ) listeners.get( i ) ).onMenuEvent( event );
    }

    /**
     * rfq must be non-null because its contract is read at once; every path that completes returns
     * true.
     */
    boolean showMenu( final Rfq rfq, final String label,
            final int x, final int y ) {
        currentSelection = new MenuSelection( this );
        currentSelection.label = label;
        currentSelection.rfq = rfq;
        // Kept for addAlarm, which runs after the user picks the item and reads the contract only
        // from this field.
        this.contract = rfq.getContract();
        // build menu on first use
        buildMenu();
        // Both removal items are offered only when this permission check passes.
        final boolean rfqSelected = permissions.isMyRfqSelected();

        // Undo the previous call's insertions in reverse order: removeSelected was inserted last
        // at index 1, removeByDate before it at 1, the alarm entry first at 0 with its separator
        // at 1. Example with all three shown: [alarm, removeSelected, removeByDate, separator,
        // details, copy]. Removing index 1 twice leaves [alarm, separator, details, copy], then
        // indices 1 and 0 take those two. Another order would remove fixed items.
        if ( removeSelectedShown ) {
            popupMenu.remove( 1 );
            removeSelectedShown = false;
        }

        if ( removeByDateShown ) {
            popupMenu.remove( 1 );
            removeByDateShown = false;
        }

        if ( alarmMenuShown ) {
            popupMenu.remove( 1 );
            popupMenu.remove( 0 );
            alarmMenuShown = false;
        }

        final Font theFont =
                FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        // add alarms
        final Provisioning provisioning = Provisioning.getInstance();
        final ContractFactory contractFactory = ContractFactory.getInstance();
        // Alarm entries need a contract and the provisioning feature checked here, and apply only
        // to futures, options and strategies; every other case records that no alarm items were
        // inserted.
        if ( contract != null &&
                provisioning.hasFeature( 6917529027641081860L ) ) {
            if ( contractFactory.isFuture( contract ) ||
                    contractFactory.isOption( contract ) ||
                    contractFactory.isStrategy( contract ) ) {

                priceAlarms = alarmService.getPriceAlarms( contract );
                quantityAlarms = alarmService.getVolumeAlarms( contract );
                dateAlarms = alarmService.getTradeSizeAlarms( contract );

                // With no price, volume or trade-size alarm at all, a single Add Alarm item is
                // offered, whose MenuAction command routes back to addAlarm; otherwise the
                // AlarmMenu submenu shows the three existing sets.
                if ( priceAlarms.size() <= 0 &&
                        quantityAlarms.size() <= 0 &&
                        dateAlarms.size() <= 0 ) {

                    final MenuAction addAlarmAction = new MenuAction( this,
                            Messages.getMessage( "General", "Add Alarm" ),
                            null,
                            null,
                            null,
                            "Add Alarm",
                            null );
                    addAlarmItem = new JMenuItem( addAlarmAction );
                    addAlarmItem.setIcon( IconLoader.loadIcon( "Chart Alarms Small" ) );
                    addAlarmItem.setFont( theFont );
                    // The alarm entry goes first, followed by a separator at index 1 dividing it
                    // from the rest of the menu.
                    this.popupMenu.add( addAlarmItem, 0 );
                    this.popupMenu.add( new JPopupMenu.Separator(), 1 );
                } else {
                    alarmMenuItem = new AlarmMenu( Messages.
                            getMessage( "General", "Alarms" ),
                            contract,
                            priceAlarms,
                            quantityAlarms,
                            dateAlarms );
                    alarmMenuItem.setIcon( IconLoader.loadIcon( "Chart Alarms Small" ) );
                    alarmMenuItem.setFont( theFont );
                    this.popupMenu.add( alarmMenuItem, 0 );
                    this.popupMenu.add( new JPopupMenu.Separator(), 1 );
                }
                alarmMenuShown = true;
            } else {
                alarmMenuShown = false;
            }
        } else {
            alarmMenuShown = false;
        }

        // remove by date
        if ( rfqSelected && tableModel.getRowCount() != 0 ) {
            // Needs at least one row in the model. Inserted at index 1: with alarms shown it sits
            // between the alarm entry and its separator, otherwise directly after Contract
            // details.
            final MenuAction removeByDateAction = new MenuAction( this,
                    Messages.getMessage( "RFQ", "id_remove_by_date" ),
                    IconLoader.loadIcon( "Remove Line" ),
                    Messages.getMessage( "RFQ", "id_remove_items_by_date" ),
                    null,
                    "Remove by date", null );
            final JMenuItem removeByDateItem = new JMenuItem( removeByDateAction );
            removeByDateItem.setFont( theFont );
            popupMenu.add( removeByDateItem, 1 );
            removeByDateShown = true;
        }

        // delete selected
        if ( ( table.getSelectedRowCount() != 0 ) && rfqSelected ) {
            // Also inserted at index 1 and after the remove-by-date item, so when both appear this
            // one ends up above it.
            final MenuAction removeSelectedAction = new MenuAction( this,
                    Messages.getMessage( "RFQ", "id_remove_selected" ),
                    IconLoader.loadIcon( "Remove Line" ),
                    Messages.getMessage( "RFQ", "id_remove_selected_items" ),
                    null,
                    "Remove selected", null );
            final JMenuItem removeSelectedItem = new JMenuItem( removeSelectedAction );
            removeSelectedItem.setFont( theFont );
            popupMenu.add( removeSelectedItem, 1 );
            removeSelectedShown = true;
        }

        // show the menu
        popupMenu.show( table, x, y );
        return true;
    }

    /**
     * Builds popup menu.
     */
    private void buildMenu() {
        // Runs once; later calls return here, so the fixed items and any parentView contributions
        // are built only on first use.
        if ( popupMenu != null )
            return;
        final Font theFont =
                FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        // Contract details lands at index 0 and Copy to clipboard at 1, which is why showMenu's
        // inserts at index 1 fall right after Contract details.
        menuItems = new ObjectList( 2 );
        menuItems.add( createMenuItem( contractDetailsLabel,
                Messages.getMessage( "MenuItems", "Contract details" ),
                IconLoader.loadIcon( "Contract Details" ),
                theFont ) );
        menuItems.add( createMenuItem( "Copy to clipboard",
                Messages.getMessage( "General", "Copy to clipboard" ),
                IconLoader.loadIcon( "Copy to clipboard" ),
                theFont ) );
        // register menu listener with menu items
        menuListener = new ActionRouter( this );
        int i;
        for( i = 0; i < menuItems.size(); i++ ) {
            // get a menu item from the items collection
            final JMenuItem item = ( JMenuItem ) menuItems.get( i );
            // register the menu listener
            item.addActionListener( menuListener );
        }
        // create pop-up menu
        popupMenu = new JPopupMenu();
        // fill menu with items
        for( i = 0; i < menuItems.size(); i++ ) {
            final JMenuItem item = ( JMenuItem ) menuItems.get( i );
            popupMenu.add( item );
        }
        // parentView can contribute items only at this point; a view attached after the first
        // build adds nothing.
        if ( parentView != null )
            parentView.contributePopupMenu( popupMenu );
    }

    /**
     * Sets new font.
     * @param font Menu font.
     */
    public void setMenuFont( final Font font ) {
        // Before the first showMenu the menu is null and the call does nothing. Only components
        // already in the popup change, and items that later showMenu calls create get the default
        // plain font again.
        final JPopupMenu myPopupMenu = popupMenu;
        if ( myPopupMenu != null ) {
            final int popupMenuComponentCount = myPopupMenu.getComponentCount();
            for( int i = 0; i < popupMenuComponentCount; i++ ) {
                Component menuComp = myPopupMenu.getComponent( i );
                // Separators and other non-menu components are skipped.
                if ( menuComp instanceof JMenu || menuComp instanceof JMenuItem ) {
                    applyFont( font, menuComp );
                }
            }
        }
    }

    /**
     * Applies new menu font.
     * @param font Menu font.
     * @param menuComp Menu component.
     */
    void applyFont( final Font font, final Component menuComp ) {
        // check if we deal with a menu
        if ( menuComp instanceof JMenu ) {
            // it is a menu, set the font of the menu and all its sub-menu items
            final JMenu menu = ( JMenu ) menuComp;
            // JMenu extends JMenuItem, so the JMenu test has to come first; otherwise a submenu
            // would only get its own font and its children would be skipped.
            menu.setFont( font );
            // set font of all sub-menu items
            for( int j = 0; j < menu.getMenuComponentCount(); j++ )
                applyFont( font, menu.getMenuComponent( j ) );
        } else if ( menuComp instanceof JMenuItem ) {
            // it is a menu item, set it's font directly
            menuComp.setFont( font );
        }
    }

    /**
     * Adds alarm.
     */
    final void addAlarm() {
        // Always a price alarm dialog, prefilled from the contract stored by the last showMenu.
        final AlarmDialog alarmDialog = new AlarmDialog( AlarmType.PRICE_ALARM );
        alarmDialog.applyChanges( contract );
        alarmDialog.showDialog( table, true );
        // store alarm
        if ( alarmDialog.isAccepted() ) {
            // Only an accepted dialog yields an alarm; it is marked as sent before the alarm
            // manager stores it.
            final EmailNotification alarm = alarmDialog.getAlarm();
            alarm.setSent( true );
            alarmService.storeAlarm( alarm );
        }
        // Disposed on both the accept and the cancel paths.
        alarmDialog.dispose();
    }

    /**
     * Removes selected row from table.
     */
    public void removeSelected() {
        // Only the single quote returned by getSelectedQuote is removed, even with several rows
        // selected; the table is refreshed only after a confirmed removal.
        final Rfq rfq = table.getSelectedQuote();
        if ( confirmRemoval( rfq ) ) {
            removeRfq( rfq );
            tableModel.refresh( true );
        }
    }

    /**
     * Removes the given rows.
     * @param rows Rows to remove.
     */
    private void removeRows( final ObjectListView rows ) {
        // Any failure is reported and stops the loop; RFQs handled before it stay removed and the
        // refresh is skipped.
        try {
            for( final Rfq rfq : ( Iterable<Rfq> ) rows ) {
                removeRfq( rfq );
            }
            tableModel.refresh( true );
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                    "remove RFQs with table update" );
        }
    }

    /**
     * Removes RFQ from the table and the RFQ handler.
     * @param rfq RFQ to remove.
     */
    private void removeRfq( final Rfq rfq ) {
        // Null is ignored, which covers a table with no selected quote.
        if ( rfq == null )
            return;
        final RfqApi rfqHandler = ServerAPI.getInstance().getRfqHandler();
        final Rfq original = rfqHandler.findDuplicate( rfq );
        // no duplicate: only the table row is affected
        if ( original == null ) {
            tableModel.selectQuote( rfq );
            return;
        }

        // With a duplicate, a similar RFQ found from the pair gets origin ANYUSER and this RFQ is
        // dropped from the handler's history.
        final Rfq anotherRfq = rfqHandler.findSimilarRfq( rfq, original );
        tableModel.selectQuote( rfq );
        rfqHandler.setRfqOrigin( anotherRfq, RfqOrigin.ANYUSER );
        rfqHandler.removeFromHistory( rfq );
    }

    /**
     * Removes rows before certain date.
     */
    public void removeByDate() {
        // The cutoff date defaults to the selected quote's timestamp when there is one.
        final RfqDateDialog dateDialog = new RfqDateDialog();
        final Rfq rfq = table.getSelectedQuote();
        if ( rfq != null ) {
            dateDialog.setDate( rfq.getTimestamp() );
        }
        dateDialog.showDialog( parentView, true );
        if ( dateDialog.isConfirmed() ) {
            // collect the rows older than the chosen date
            final ObjectListView rows = rowsBefore( dateDialog.getDate() );
            // An empty result shows an information message instead of a confirmation; both dialogs
            // are disposed here because the return skips the dispose at the end.
            if ( rows.size() == 0 ) {
                final String infoMessage = Messages.
                        getMessage( "RFQ", "id_no_rfqs_to_remove_message" );
                final MessageWindow messageWindow = new MessageWindow( infoMessage, true );
                messageWindow.showDialog( parentView,
                        Messages.getMessage( "RFQ", "id_info" ),
                        true );
                messageWindow.dispose();
                dateDialog.dispose();
                return;
            }
            if ( confirmBulkRemoval( rows ) ) {
                removeRows( rows );
            }
        }
        // Reached after a confirmed removal and after a cancel alike.
        dateDialog.dispose();
    }

    /**
     * Confirms RFQ removal.
     * @param rfq RFQ to delete.
     * @return TRUE is removal is confirmed.
     */
    private boolean confirmRemoval( final Rfq rfq ) {
        final RfqConfirmationPanel confirmationPanel = new RfqConfirmationPanel( rfq );
        confirmationPanel.showDialog( parentView, true );
        // The answer is read before dispose, since it comes from the panel itself.
        final boolean result = confirmationPanel.isConfirmed();
        confirmationPanel.dispose();
        return result;
    }

    /**
     * Confirms bulk removal.
     * @param rows Rows to remove.
     * @return TRUE is removal is confirmed.
     */
    private boolean confirmBulkRemoval( final ObjectListView rows ) {
        // Message arguments: amountToRemove is the count of matching rows and totalAmount the size
        // of the model's selection model, e.g. 3 of 10 RFQs.
        final HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put( "amountToRemove", String.valueOf( rows.size() ) );
        arguments.put( "totalAmount",
                String.valueOf( tableModel.getSelectionModel().size() ) );

        final String mess = Messages.
                getMessage( "RFQ", "id_remove_confirmation_window_message", arguments );
        final ConfirmationDialog confirmation = new ConfirmationDialog( mess, true );

        // The Ok and Cancel buttons are relabelled with the localized Yes and No.
        confirmation.setButtonLabels( "Ok",
                Messages.getMessage( "General", "Yes" ) );
        confirmation.setButtonLabels( "Cancel",
                Messages.getMessage( "General", "No" ) );

        confirmation.showDialog( parentView,
                Messages.getMessage( "RFQ", "id_remove_confirmation_window_title" ),
                true );

        // Read before dispose, as in confirmRemoval.
        final boolean result = confirmation.wasConfirmed();
        confirmation.dispose();
        return result;
    }

    /**
     * Collects rows older than the given date.
     */
    private ObjectListView rowsBefore( DateTime date ) {
        long dateMillis = date.getMillis();

        // Scans every RFQ in the model's selection model, the same list whose size
        // confirmBulkRemoval reports as the total.
        ObjectListView rfqs = tableModel.getSelectionModel();

        // find elements to remove
        ObjectList before = new ObjectList();
        for( Rfq rfq : ( Iterable<Rfq> ) rfqs ) {
            // Strictly earlier: with a cutoff of 1000 ms, an RFQ stamped 999 is collected and one
            // stamped 1000 is kept.
            if ( rfq.getTimestamp() < dateMillis ) {
                before.add( rfq );
            }
        }
        return before.getView();
    }
}
