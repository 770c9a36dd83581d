/*
 * Timer task that asks its connection to send a heartbeat each time it runs; startHeartbeat and
 * stopHeartbeat create and cancel it.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

class MdpHeartbeatTask extends ScheduledTask {

    final MdpConnection connection;

    MdpHeartbeatTask(final MdpConnection connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void execute() {
        connection.sendHeartbeat();
    }
}
