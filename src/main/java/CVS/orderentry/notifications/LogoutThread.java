package CVS.orderentry.notifications;

import CVS.orderentry2.Account;
import CVS.order.DisconnectReason;

import java.util.Objects;

/** Logout thread for logging out connections */
class LogoutThread extends Thread {

    /** Internal reference to account to be logged out */
    final Account account;
    
    /** Main logout thread constructor method
     * 
     * @param listener  ConnectButtonListener spawning this logout thread
     * @param name  The name of this thread
     * @param account  The account to be logged out
     */
    LogoutThread(ConnectButtonListener listener, String name, Account account) {
        super(name);
        this.account = account;
        // The listener is only checked for null, not kept.
        Objects.requireNonNull(listener);
    }

    /** @see Runnable#run() */
    @Override
    public void run() {
        // Runs on its own named thread, off the event thread, and tags the logout as a user
        // action.
        this.account.logout(this.account.getAccountSettings(), DisconnectReason.USER_ACTION);
    }
}
