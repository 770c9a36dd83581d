/*
 * Waiting thread labelled with the localized loading message whose work is loadTrades(true) on the
 * owner pane.
 */
package CVS.timesales;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class LoadingTask extends WaitingThread {
   final TimeSalesPane owner;

   public LoadingTask(TimeSalesPane owner) {
      super(owner, Messages.getMessage("TimeSales", "Loading trades"));
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void doWork() {
      this.owner.loadTrades(true);
   }
}
