package CVS.chart.order;

import java.util.Objects;

/**
 * The class incapsulates order press state
 */
class PressState {

    /**
     * Determines whether the cursor is pressed over the quantity box
     */
    boolean pressedQuantity;

    /**
     * Determines whether the cursor is pressed over cancelation button
     */
    boolean pressedCancel;

    /**
     * Determines whether the cursor is pressed over price box.
     */
    boolean pressedPrice;

    /**
     * Constructs the object.
     */
    PressState(OrderLine line) {
        // onMousePressed sets at most one flag. OrderLine drops the whole state on mouse release.
        Objects.requireNonNull(line);

        pressedQuantity = false;
        pressedCancel = false;
        pressedPrice = false;
    }

    
}
