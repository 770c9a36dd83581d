package chart.conditionalorders;

import java.util.Objects;

/** Pointer offset from the frame origin during a drag. */
class DragOffset {
    public int x, y;
    /**
     * Set on the first drag move; endDrag is sent only when it is true.
     */
    public boolean moved;

    DragOffset(ConditionalOrdersOverlay owner) {
        Objects.requireNonNull(owner);
    }
}
