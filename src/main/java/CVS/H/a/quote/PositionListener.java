package CVS.H.a.quote;

import CVS.dom.connection.OrderEntry;

public interface PositionListener {  //notified when a position has changed

    /**
     * Receives the fill that changed the position, not the position itself.
     */
    void onPositionChange( OrderEntry order);

}
