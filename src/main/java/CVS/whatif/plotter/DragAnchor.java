package CVS.whatif.plotter;

/**
 * Legend position and mouse position at the start of a drag.
 */
class DragAnchor {
    /**
     * Legend position and mouse position captured at press time. dragTo offsets from these.
     */
    public int originX;
    public int originY;
    public int startX;
    public int startY;

    DragAnchor(DragBoundsController owner) {
        // owner unused
        if (owner == null)
            throw new NullPointerException();
    }
}
