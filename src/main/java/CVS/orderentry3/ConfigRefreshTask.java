/*
 * Deferred form of ServerConfigPanel.refresh, posted when refresh is called off the event thread.
 */
package CVS.orderentry3;

import CVS.util.RunnableTask;

class ConfigRefreshTask extends RunnableTask {
    final ServerConfigPanel owner;

     ConfigRefreshTask(ServerConfigPanel panel) {
         this.owner = panel;
     }

    @Override
    public void execute() {
        owner.refresh();
    }
}
