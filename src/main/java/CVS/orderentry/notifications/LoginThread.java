package CVS.orderentry.notifications;

import CVS.orderentry2.Account;

import java.util.Objects;

/** Login thread for logging in connections */
class LoginThread extends Thread {

    /** Internal reference to account to be logged in */
    final Account account;
    
    /** Main login thread constructor method
     * 
     * @param listener  ConnectButtonListener spawning this login thread
     * @param name  The name of this thread
     * @param account  The account to be logged in
     */
    LoginThread(ConnectButtonListener listener, String name, Account account) {
        super(name);
        this.account = account;
        // The listener is only checked for null, not kept.
        Objects.requireNonNull(listener);
    }

    /** @see Runnable#run() */
    @Override
    public void run() {
        // Runs on its own named thread, so the login does not run on the event thread.
        this.account.login(this.account.getAccountSettings());
    }
}
