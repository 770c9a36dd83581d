/*
 * Runnable task that reloads perpetuals on the server API's DOM handler, then calls suspendAll on
 * its quote handler.
 */
package CVS.quotes;

import CVS.util.RunnableTask;

class ShutdownTask
        extends RunnableTask {
    final ServerAPI owner;

    ShutdownTask(ServerAPI paramServerAPI) {
        this.owner = paramServerAPI;
    }

    @Override
    public void execute() {
        this.owner.domHandler.reloadPerpetuals();
        this.owner.quoteHandler.suspendAll();
    }
}
