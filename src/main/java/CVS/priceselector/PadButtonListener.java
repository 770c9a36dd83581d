package CVS.priceselector;

import CVS.trading.order.Side;

/**
 * Told the side of the pad button that was clicked.
 */
public interface PadButtonListener {

    /**
     * A pad button has been clicked
     */
    void onPadClicked(Side side);
}
