package CVS.H.chart.overlay;

/**
 * These is lazily instantiated; it is null until needed.  These flags are true
 * if the mouse has entered a label box.  They should be painted "activated" on
 * the next draw call.
 */
class HoverFlags {
    /** True if the mouse is hovering over the quantity label. */
    boolean quantityHover;

    /** True if the mouse is hovering over the type label. */
    boolean typeHover;

    /** True if the mouse is hovering over the close-box section. */
    boolean closeHover;

    /** True if the mouse is hovering over the instrument name. */
    boolean instrumentHover;

    /**
     * Creates the flags with nothing hovered.
     */
    HoverFlags() {
        // All flags start false. updateHover also uses this state for the bare price line band:
        // hovered, with no label highlighted.
        quantityHover = false;
        typeHover = false;
        closeHover = false;
        instrumentHover = false;
    }
}
