/*
 * Forwards view and position events to one PositionChartPanel. Attach and detach enable or disable
 * the panel before it re-reads its position, and a refresh re-reads it unchanged. An added or
 * removed position recomputes both profit labels and repaints the panel's area. The panel
 * registers this listener with its chart module and with the position it tracks.
 */
package CVS.chart;

import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;

import java.util.Objects;

/**
 * Listener for various events.
 */
class PositionChartListener implements ViewCallbacks, ConnectionDataListener {

     public void onAttach() {
        panel.refresh();
    }

    
     public void onDetach() {
        panel.onDetach();
    }

    
     public void onRefresh() {
        panel.refresh5();
    }

   
     public void onAdded(MessageView view,
        NetPosition dat) {
        panel.updateProfits();
        panel.updateBounds();
    }

    
     public void onRemoved(MessageView view,
        NetPosition dat) {
        panel.updateProfits();
        panel.updateBounds();
    }

    PositionChartListener(PositionChartPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    final PositionChartPanel panel;
}
