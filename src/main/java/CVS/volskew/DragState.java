package CVS.volskew;

import java.util.Objects;

/**
 * Series drag state.
 * <p>
 * Exists while the user drags a point of the chart with the mouse.
 */
class DragState {

    /**
     * Holds no data; VolChart only checks whether an instance exists.
     */
    DragState(VolChart owner) {
        Objects.requireNonNull(owner);
    } 

}
