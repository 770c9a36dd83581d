/*
 * Runnable task that calls setButtonsActive on the pad with the stored flag, letting that call be
 * moved onto the Swing event thread.
 */
package CVS.chart.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class MaximizeTask extends RunnableTask {

   final boolean maximizedValue;

   final FloatingTradePad pad;

   MaximizeTask(FloatingTradePad pad, boolean maximizedValue) {
      this.maximizedValue = maximizedValue;
      this.pad = Objects.requireNonNull(pad);
   }

   @Override protected void execute() {
      pad.setButtonsActive(maximizedValue);
   }
}
