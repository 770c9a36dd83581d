package CVS.cqg.adapter;

import CVS.util.TimerTask;

import java.util.Objects;

class HeartbeatTask extends TimerTask {
    final SourceContingency orderEntry;

    HeartbeatTask(SourceContingency orderEntry) {
        Objects.requireNonNull(orderEntry);
        this.orderEntry = orderEntry;
    }

    /**
     * A heartbeat is sent only while connected. Every error is logged at level 0, so nothing
     * escapes execute.
     */
    @Override
    public void execute() {
        try {
            if (this.orderEntry.connection.isConnected()) {
                this.orderEntry.sendHeartbeat();
            }
        } catch (Throwable th) {
            this.orderEntry.logger.logException(0, new StringBuilder().append("CQG SendHeartbeatTask: ").append(th.getMessage()).toString(), th);
        }
    }
}
