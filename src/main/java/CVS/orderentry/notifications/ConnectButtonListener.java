package CVS.orderentry.notifications;

import CVS.ComponentsV2.ComponentButton;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/** Button listener for manual login connection buttons */
class ConnectButtonListener implements ActionListener {

    /** Book used to manually connect */
    final Account BOOK;

    /** Reference to the OrderEntryAPI */
    final OrderEntryAPI app;
    
    /** The connect button */
    final ComponentButton connectButton;
    
    /** Creates the manual connection button listener
     * 
     * @param parent  The parent instance
     * @param book  Book used for manual connections
     * @param app  Reference to the OrderEntryAPI
     * @param button  The connect button
     */
    ConnectButtonListener(OrderEntryProperties parent, Account book, OrderEntryAPI app, ComponentButton button) {
        this.BOOK = book;
        this.app = app;
        this.connectButton = button;
        Objects.requireNonNull(parent);
    }

    /** @see ActionListener#actionPerformed(ActionEvent) */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // A missing book or API yields no session, which is treated as disconnected below.
        AccountSettings settings = this.BOOK != null ? this.BOOK.getAccountSettings() : null;
        TradingSession session = this.app != null ? this.app.getBookState(settings) : null;
        // FORCE null to a disconnected state
        ConnectionState state = session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED;
        // The button is disabled before the work starts, so a second click cannot start another
        // login or logout. This class never re-enables it. In any in-between state a click does
        // nothing.
        if (ConnectionState.CONNECTED == state) {
            this.connectButton.setEnabled(false);
            LogoutThread logout = new LogoutThread(this, "PTSStatusLogout", this.BOOK);
            logout.start();
        } else if (ConnectionState.DISCONNECTED == state) {
            this.connectButton.setEnabled(false);
            LoginThread login = new LoginThread(this, "PTSStatusLogin", this.BOOK);
            login.start();
        }
    }
}
