/*
 * Forwards contract changes to the chart-linked desktop pane. The source is stored as the pane's
 * linked frame first, and then the contract is set. Account and order events are ignored.
 */
package CVS.workspace;

import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class LinkedChartListener implements FrameEventListener2 {
   final ChartLinkedDesktopPane desktopPane;

   LinkedChartListener(ChartLinkedDesktopPane desktopPane) {
      Objects.requireNonNull(desktopPane);
      this.desktopPane = desktopPane;
   }

   @Override
   public void onContractChanged(ObservableBase source, Contract contract, String description) {
      this.desktopPane.linkedFrame = source;
      this.desktopPane.setContract(contract);
   }

   @Override
   public void onAccountChanged(ObservableBase source, AccountDescription account) {
   }

   @Override
   public void onOrderRequested(ObservableBase source, PlaceOrderRequest request) {
   }
}
