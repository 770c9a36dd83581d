package CVS.H.chart.overlay;

/**
 * These variables are only used while dragging the side and type label to
 * move the order label horizontally.
 */
class DragBounds {
    /**
     * Initial x coordinate when mouse button went down, in component
     * coordinates.
     */
    int startX;

    /** Right margin when the drag began. */
    int startValue;

    /** Minimum limit for the drag gesture, for min margin size. */
    int minValue;

    /** Maximum limit for the drag gesture, for order fit. */
    int maxValue;
}
