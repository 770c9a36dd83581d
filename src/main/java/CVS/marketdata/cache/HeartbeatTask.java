package CVS.marketdata.cache;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * A task to send heartbeat messages to the order server while the connection is open.
 */
class HeartbeatTask extends ScheduledTask {

    final Indicator2 owner;

    HeartbeatTask(Indicator2 owner) { Objects.requireNonNull(owner); this.owner = owner; }

    /**
     * Every Throwable is logged and not propagated; a heartbeat is sent only while the connection
     * reports connected.
     */
    @Override
    public void execute() {
        try {
            if (owner.connection.isConnected()) {
                owner.sendHeartbeat();
            }
        } catch (Throwable t) {
            owner.logger.logException(0, "SendHeartbeatTask: " + t.getMessage(), t);
        }
    }

}
