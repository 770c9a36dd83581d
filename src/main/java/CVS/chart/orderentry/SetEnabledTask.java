/*
 * Carries one enabled flag to SideTradePad.setCancelEnabled, so that a call made off the Swing
 * event thread can be replayed on it through SwingUtils.invokeLater.
 */
package CVS.chart.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetEnabledTask extends RunnableTask {
   final boolean enabled;
   final SideTradePad owner;

   SetEnabledTask(SideTradePad owner, boolean enabled) {
      Objects.requireNonNull(owner);
      this.enabled = enabled;
      this.owner = owner;
   }

   @Override
   protected void execute() {
      owner.setCancelEnabled(enabled);
   }
}
