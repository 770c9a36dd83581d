package CVS.orderentry;

import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Loads the live accounts of the order entry API on its own named thread, so the caller does not
 * wait for the connections to log in.
 */
class LiveLoginThread extends Thread {

    final OrderEntryAPI owner;
    private final boolean reload;
    private final boolean gateway;
    private final boolean reconnect;

    LiveLoginThread(OrderEntryAPI owner, String name, boolean reload, boolean gateway, boolean reconnect) {
        super(name);
        this.owner = Objects.requireNonNull(owner);
        this.reload = reload;
        this.gateway = gateway;
        this.reconnect = reconnect;
    }

    @Override
    public void run() {
        try {
            owner.loginLiveSync(reload, gateway, reconnect);
        } catch (Throwable t) {
            // Reported, not thrown, so a failed login does not end the thread with a stack trace.
            ErrorReporter.report(t, getClass(), "OE API - loading the live accounts");
        }
    }
}
