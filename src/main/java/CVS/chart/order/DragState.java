package CVS.chart.order;

import java.util.Objects;

/**
 * Order drag state.
 */
class DragState {

    /**
     * The x at time when dragging started.
     */
    int startX;

    /**
     * The width at time when dragging started.
     */
    int startWidth;

    /**
     * The minimum width of label data.
     */
    int minWidth;

    /**
     * The maximum width of label data.
     */
    int maxWidth;

    /**
     * Constructs the object.
     */
    DragState(OrderLine line) {
        // The line is only checked, not stored. The fields are filled in by
        // OrderLine.onMousePressed.
        Objects.requireNonNull(line);
    }

}
