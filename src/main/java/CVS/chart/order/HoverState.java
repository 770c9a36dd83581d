package CVS.chart.order;

import java.util.Objects;

/**
 * The class incapsulates order hovering state.
 */
class HoverState {
    /**
     * Determines whether the cursor is over the quantity box
     */
    boolean overQuantity;

    /**
     * Determines whether the cursor is over the order line.
     */
    boolean overLine;

    /**
     * Determines whether the cursor is over cancelation button
     */
    boolean overCancel;

    /**
     * Determines whether the cursor is over price.
     */
    boolean overPrice;

    /**
     * Constructs the object.
     */
    HoverState(OrderLine line) { 
        // hitTest sets at most one flag at a time. All flags false means the pointer is just near
        // the line.
        Objects.requireNonNull(line);

        overQuantity = false;
        overLine = false;
        overCancel = false;
        overPrice = false;
    }
}
