/*
 * Swing button listener that starts the panel's simulator and reads its account settings. It looks
 * up the connection state of the current session for those settings, using DISCONNECTED when the
 * API or the session is missing, and passes both to a LoginThread so the login or logout runs off
 * the event thread.
 */
package CVS.oe.scenario;

import CVS.dom.connection.TradingSession;
import CVS.orderentry.OrderEntryAPI;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginAction implements ActionListener {
    LoginAction(ScenarioPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Simulator.start stops any running server thread first, so every click restarts the
        // simulator before the login or logout begins.
        panel.simulator.start();
        AccountSettings request = panel.simulator.getRequest();
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        TradingSession currState = (api != null) ? api.getBookFor(request) : null;
        ConnectionState status = (currState != null)
            ? currState.getConnectionState() : ConnectionState.DISCONNECTED;
        String s = "OEServersManager - Login/Logout action observer";
        LoginThread loginThread = new LoginThread(this, s, status, request);
        loginThread.start();
    }

    final ScenarioPanel panel;
}
