package CVS.M.orderentry;

import CVS.Provisioning;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Status item showing the connection state of the live trading books.
 */
public class LiveTradingStatusItem extends BaseStatusItem {

    /** a nice shade of green */
    private final Color connectedColor = new Color( 0,    102,    51 );

    /** set the server name */
    private final String serverName = "Live Trading Server";

    /**
     * Assigned in createMenu while the superclass constructor runs. Keep it without an
     * initializer, since one would run afterwards and replace the listener the menu items hold.
     */
    LiveTradingMenuListener menuListener;

    final OrderEntryStatusItem owner9;

    public LiveTradingStatusItem(OrderEntryStatusItem loginStatusItem) {
        super(loginStatusItem);
        owner9 = loginStatusItem;

        /** configure the progress bar */
        this.progressBar.setBackgroundColor(this.connectedColor);
        this.progressBar.setFillColor(this.connectedColor.brighter());

        /** configure the default "connected" color */
        this.okColor = this.connectedColor;
    }

    /**
     * Removes the menu listener from each contract item within the popup menu.
     */
    @Override
    public void dispose() {

        /** ensure superclass is disposed */
        super.dispose();

        /** do the rest */
        if (this.popupMenu != null) {

            for (int i = 0; i < this.popupMenu.getComponentCount(); i++) {

                Component c = this.popupMenu.getComponent(i);
                if ((c != null) && (c instanceof LoginMenuItem)) {

                    ((LoginMenuItem)c).removeActionListener(this.menuListener);
                }
            }
        }
    }

    @Override
    protected JPopupMenu createMenu() {

        // Created before any item, so every contract and the preferences item share one listener.
        this.menuListener = new  LiveTradingMenuListener(this);

        /**
         * First add all the contracts, then the notification history item
         */
        JPopupMenu pm = new JPopupMenu();
        try {
            // Without a non-PTS provider, a live book or its settings list, the menu holds only
            // the preferences item.
            if (Provisioning.getInstance().hasNonPtsProvider()) {

                /** add in each contract to the menu list with the specified listener */
                Account p = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
                if (p != null) {
                    ObjectListView bcl = p.getSettingsList();
                    if (bcl != null) {

                        /** add in a menu item for each contract */
                        for (int i = 0; i < bcl.size(); i++) {
                            AccountSettings bc = (AccountSettings) bcl.get(i);
                            // This runs from the superclass constructor, before owner9 is set, so
                            // the owner the superclass keeps is used.
                            LoginMenuItem cw = new LoginMenuItem(this.owner, bc);
                            cw.addActionListener(this.menuListener);
                            pm.add(cw);
                        }

                        /** add in the notification history item */
                        if ((bcl.size() > 0) && ((this.menuProvider != null))) {
                            pm.add(this.menuProvider.getMenuItem());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // A failure here still leaves the preferences item in place.
            ErrorReporter.report(t, getClass());
        }

        /** add the preferences menu item */
        JMenuItem trading = pm.add(Messages.getMessage("OrderEntry", "Order Entry Properties"));
        trading.setIcon(IconLoader.loadIcon("Order Entry Preferences"));
        trading.setActionCommand("Order Entry Properties");
        trading.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        trading.addActionListener(this.menuListener);

        /** done */
        return pm;
    }

    /**
     * Returns the combined connection state of the live trading books.
     *
     * @return CONNECTING or DISCONNECTING if any book is in that state, else CONNECTED
     *         if any book is connected, else DISCONNECTED.
     */
    private ConnectionState computeLoginStatus() {

        // Any missing provider, book or settings list counts as DISCONNECTED.
        ConnectionState status = ConnectionState.DISCONNECTED;
        if (Provisioning.getInstance().hasNonPtsProvider() == false) return status;
        Account p = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
        if (p == null) return status;
        ObjectListView bcl = p.getSettingsList();
        if (bcl == null) return status;

        OrderEntryAPI api = OrderEntryAPI.getInstance();

        for (int i = 0; i < bcl.size(); i++) {

            /** get the book settings */
            AccountSettings bc = (AccountSettings) bcl.get(i);
            if (bc != null) {

                /** get connection state for this book  */
                TradingSession mk = api != null ? api.getBookState(bc) : null;
                ConnectionState cs = mk != null
                        ? mk.getConnectionState()
                        : ConnectionState.DISCONNECTED;
                // A transitional state wins at once. Books [CONNECTED, CONNECTING] give
                // CONNECTING, and [DISCONNECTED, CONNECTED] give CONNECTED. A book without a
                // session counts as disconnected, and null entries are skipped.
                if (cs == ConnectionState.CONNECTING) return cs;
                else if (cs == ConnectionState.DISCONNECTING) return cs;
                else if (cs == ConnectionState.CONNECTED) status = cs;
            }
        }

        /** all done */
        return status;
    }

    @Override
    public void updateStatus() {

        try {

            if (this.popupMenu != null) {

                /**
                 * Refresh the text of each contract item in the popup.
                 */
                for (int i = 0; i < this.popupMenu.getComponentCount(); i++) {
                    // Menu texts are refreshed first, so they match the state computed below.
                    if (this.popupMenu.getComponent(i) instanceof LoginMenuItem) {
                        ((LoginMenuItem)this.popupMenu.getComponent(i)).updateText();
                    }
                }
            }

            ConnectionState cs = computeLoginStatus();
            if (cs == ConnectionState.CONNECTING) {
                this.centerPanel.setColor(connectingColor);
                this.statusLight.setColor(connectingColor);
                this.rightPanel.setColor(connectingColor);
                this.statusLabel.setForeground(connectingTextColor);
                this.statusLabel.setText(Messages.getMessage("OrderEntry",
                    "id_connecting_to_" + "live_trading_server") + "...");
                // Item width is the label's preferred width plus 80 pixels; for example, a
                // 220-pixel label gives 300.
                int width = this.statusLabel.getPreferredSize().width + 80;
                this.owner9.setItemWidth(width);
            }
            else if (cs == ConnectionState.DISCONNECTING) {
                this.centerPanel.setColor(disconnectingColor);
                this.statusLight.setColor(disconnectingColor);
                this.rightPanel.setColor(disconnectingColor);
                this.statusLabel.setForeground(disconnectingTextColor);
                this.statusLabel.setText(Messages.getMessage("OrderEntry", "id_disconnecting_"
                    + "from_" + "live_trading_server") + "...");
                int width = this.statusLabel.getPreferredSize().width + 80;
                this.owner9.setItemWidth(width);
            }
            else if (cs == ConnectionState.CONNECTED) {
                this.centerPanel.setColor(connectedColor);
                this.statusLight.setColor(connectedColor);
                this.rightPanel.setColor(connectedColor);
                this.statusLabel.setForeground(connectedTextColor);

                /** See how many books are connected vs. total number of books */
                ObjectListView bcl = OrderEntryAPI.getInstance()
                        .getBookForMode(TradingMode.LIVE).getSettingsList();
                int connected = 0;
                int total = bcl.size();

                OrderEntryAPI api = OrderEntryAPI.getInstance();

                for (int i = 0; i < total; i++) {

                    /** get connection state for each book */
                    AccountSettings bc = (AccountSettings) bcl.get(i);
                    TradingSession mk = api != null ? api.getBookState(bc) : null;
                    ConnectionState cs2 = mk != null
                            ? mk.getConnectionState()
                            : ConnectionState.DISCONNECTED;

                    if (cs2 == ConnectionState.CONNECTED) {
                        ++connected;
                    }
                }

                /**
                 * A single book gets a plain message, several books show connected and total counts.
                 */
                if (total == 1) {
                    this.statusLabel.setText(Messages.getMessage("OrderEntry",
                        "id_" + "connected_to_" + "live_trading_server"));
                }
                else {

                    HashMap<String, String>m = new HashMap<String, String>(2);
                    m.put("connectedCount", connected + "");
                    m.put("totalCount", total + "");
                    String message = Messages.getMessage("OrderEntry",
                        "id_connected_to_" + "live_trading_" + "servers_multiple", m);
                    this.statusLabel.setText(message);
                }
                int width = this.statusLabel.getPreferredSize().width + 80;
                this.owner9.setItemWidth(width);
            }
            else {
                this.centerPanel.setColor(disconnectedColor);
                this.statusLight.setColor(disconnectedColor);
                this.rightPanel.setColor(disconnectedColor);
                this.statusLabel.setForeground(disconnectedTextColor);
                this.statusLabel.setText(Messages.getMessage("OrderEntry",
                    "id_disconnected_from_" + "live_trading_server"));
                int width = this.statusLabel.getPreferredSize().width + 80;
                this.owner9.setItemWidth(width);
            }

            /** perform layout */
            this.labelPanel.invalidate();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "exception updating login status for " +
                    "OE Status Item");
        }
    }

    /**
     *
     * @param bond
     */
    @Override
    public void fireConnectionAdded(AccountSettings bond) {
        // The new book gets its menu item, and the status is recomputed.
        SwingUtils.invokeLater(new AddServerMenuItemTask(this, bond));
    }

    /**
     *
     * @param oldBond
     * @param newBond
     */
    @Override
    public void fireConnectionUpdated(AccountSettings oldBond, AccountSettings newBond) {
        // Only the menu texts are refreshed; the status bar keeps its colors and text.
        SwingUtils.invokeLater(new RefreshServerMenuItemsTask(this));
    }

    /**
     * Called when a contract is removed.
     *
     * @param bond      the bond to remove
     */
    @Override
    public void fireConnectionRemoved(AccountSettings bond) {
        SwingUtils.invokeLater(new RemoveLoginItemTask(this, bond));
    }
}
