/*
 * A task whose execute calls syncListenerState on the RfqApi it was created with; the owner must
 * not be null.
 */
package CVS.quotes;

import java.util.Objects;

import CVS.util.RunnableTask;

class ShutdownAction extends RunnableTask {

    final RfqApi owner;

    ShutdownAction(RfqApi owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.syncListenerState();
    }
}
