/*
 * Task that applies a stored interval to ExcelRegistry when executed; the owner is null-checked
 * but not kept.
 */
package CVS.excel;

import CVS.util.RunnableTask;

import java.util.Objects;

class FrequencyTask extends RunnableTask {
   final Long millis;

   FrequencyTask(AdvancedPanel owner, Long millis) {
      super();
      Objects.requireNonNull(owner);
      this.millis = millis;
   }

   @Override
   protected void execute() {
      ExcelRegistry.setThrottleInterval(this.millis);
   }
}
