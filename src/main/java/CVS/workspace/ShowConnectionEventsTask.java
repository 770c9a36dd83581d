/*
 * Task that calls showConnectionEvents on the status item. That method posts this task when called
 * off the Swing event thread.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowConnectionEventsTask extends RunnableTask {
   final ConnectionStatusItem statusItem;

   ShowConnectionEventsTask(ConnectionStatusItem statusItem) {
      super();
      Objects.requireNonNull(statusItem);
      this.statusItem = statusItem;
   }

   @Override
   protected void execute() {
      this.statusItem.showConnectionEvents();
   }
}
