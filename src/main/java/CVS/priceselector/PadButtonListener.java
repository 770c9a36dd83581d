package CVS.priceselector;

import CVS.order.Side;

/**
 * Told the side of the pad button that was clicked.
 */
public interface PadButtonListener {

    /**
     * A pad button has been clicked
     */
    void onPadClicked(Side side);
}
