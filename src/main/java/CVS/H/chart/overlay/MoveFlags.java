package CVS.H.chart.overlay;

/**
 * These is lazily instantiated; it is null until needed.  These flags are set
 * if the mouse button is down over the respective part of the order label.
 */
class MoveFlags {
    /** True if the label quantity should be displayed 1 pixel right/down. */
    boolean quantityMoved;

    /**
     * True if the label close box should be displayed 1 pixel right/down.
     */
    boolean closeMoved;

    /**
     * True if the label instrument name should be displayed 1 pixel right/down.
     */
    boolean instrumentMoved;

    /**
     * Creates the flags with nothing pressed.
     */
    MoveFlags() {
        // All flags start false. beginDrag sets at most one, for the part pressed, and endDrag
        // drops the whole object on mouse up.
        quantityMoved = false;
        closeMoved = false;
        instrumentMoved = false;
    }
}
