/*
 * When run, asks the logo item reached through the listener to recompute its visibility.
 */
package CVS.M.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class ConnectionRefreshTask extends RunnableTask {
    ConnectionRefreshTask(StatusRefreshListener owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.owner.beginUpdate();
    }

    final StatusRefreshListener owner;
}
