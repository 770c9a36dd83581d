/*
 * Task that runs TimestampPanel.updateTime; the panel reuses one instance and queues it on every
 * refresh.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class TimestampUpdateTask extends RunnableTask {
   final TimestampPanel owner;

   public TimestampUpdateTask(TimestampPanel timestampPanel) {
      Objects.requireNonNull(timestampPanel);
      this.owner = timestampPanel;
   }

   @Override
   public void execute() {
      this.owner.updateTime();
   }
}
