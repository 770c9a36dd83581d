package CVS.chart.orderentry;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listens to the buttons of the side trading pad: the expand and compress buttons send a BarState
 * name and change the bar's state, the action buttons send an action id ("id5") that is run.
 */
class DrawerListener implements StringActionListener {
   final SideTradePad pad;

   DrawerListener(SideTradePad pad) {
      this.pad = Objects.requireNonNull(pad);
   }

   @Override
   public void actionPerformed(String command) {
      if (command == null) return;
      for (BarState state : BarState.values()) {
         if (state.toString().equals(command)) {
            pad.applyBarState(command);
            return;
         }
      }
      pad.dispatchAction(command);
   }
}
