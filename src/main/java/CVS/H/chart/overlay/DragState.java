/*
 * Holds where a dragged box started and where the pointer was pressed.
 */
package CVS.H.chart.overlay;

class DragState {
    int originX;
    int originY;
    int pressX;
    int pressY;

    DragState(DraggableBox box) {
    }
}
