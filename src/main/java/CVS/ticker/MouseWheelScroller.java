/*
 * Turns mouse wheel motion over the ticker into the panel's scroll-speed actions.
 */
package CVS.ticker;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

class MouseWheelScroller implements MouseWheelListener {

    final TickerPanel ticker;

    MouseWheelScroller(TickerPanel ticker){
        Objects.requireNonNull(ticker);

        this.ticker=ticker;
    }
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        String actionName;
        // A negative rotation (wheel moved away from the user) sends "<<", which speeds the banner
        // up. Zero or positive sends ">>", which slows it.
        if(e.getWheelRotation()<0){
            actionName="<<";
        }else{
            actionName=">>";
        }
        ticker.performAction(actionName);

    }
}
