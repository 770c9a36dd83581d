/*
 * Background worker that toggles the live account using the state captured when the button was
 * clicked. CONNECTED leads to a logout, DISCONNECTED leads to a login with error and message
 * display switched on, and any other state does nothing.
 */
package CVS.oe.scenario;

import CVS.orderentry2.Account;
import CVS.orderentry.OrderEntryAPI;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.TradingMode;
import CVS.util.WorkerThread;

class LoginThread extends WorkerThread {

    LoginThread(LoginAction parent, String threadName, ConnectionState status, AccountSettings request) {
        super(threadName);
        this.status = status;
        this.request = request;
    }

    @Override
    public void doWork() {
        Account liveAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
        // The status was read on the event thread before this worker started, so a state change in
        // the meantime is not seen here.
        if (status == ConnectionState.CONNECTED)
            liveAccount.logout(request, DisconnectReason.USER_ACTION);
        else if (status == ConnectionState.DISCONNECTED) {
            // The hide flags are set on a new settings object filled through copyFrom, not on the
            // request object the simulator returned.
            AccountSettings clonedReguest = new AccountSettings();
            clonedReguest.copyFrom(request);
            clonedReguest.setBoolean(AccountSettings.hideErrorsKey, false);
            clonedReguest.setBoolean(AccountSettings.hideMessagesKey, false);
            liveAccount.login(clonedReguest);

        }
    }

    final AccountSettings request;
    final ConnectionState status;
}
