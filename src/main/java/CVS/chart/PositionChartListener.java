package CVS.chart;

import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;

import java.util.Objects;

/**
 * Listener for various events.
 */
class PositionChartListener implements ViewCallbacks, ConnectionDataListener {

     /**
      * Show and hide toggle the panel's active state, and update re-reads the model's position.
      * Data events only recompute profits and bounds, without changing the subscription.
      */
     public void onShow() {
        panel.refresh();
    }

    
     public void onHide() {
        panel.onDetach();
    }

    
     public void onUpdate() {
        panel.refresh5();
    }

   
     public void onDataAdded(MessageView view,
        NetPosition dat) {
        panel.updateProfits();
        panel.updateBounds();
    }

    
     public void onDataRemoved(MessageView view,
        NetPosition dat) {
        panel.updateProfits();
        panel.updateBounds();
    }

    PositionChartListener(PositionChartPanel panel) {
        // The panel is required and is called on every event.
        this.panel = Objects.requireNonNull(panel);
    }

    final PositionChartPanel panel;
}
