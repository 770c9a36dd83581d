package CVS.chart;

import CVS.ComponentsV2.dnd.DragGestureHandler;

import java.awt.event.MouseEvent;

class ChartMouseFilter
        extends DragGestureHandler {
    final ChartArea owner;

    ChartMouseFilter(ChartArea area) {
        super();
        this.owner = area;
    } // ()

    @Override
    protected boolean canStartDrag(MouseEvent e) {
        // Only button 1 starts a drag, unless no chart is set, in which case any button does.
        if (e.getButton() != MouseEvent.BUTTON1 && owner.chart != null)
            return false;
        // A press that draws with the picked tool, takes a drawn primitive or the shown info box, starts no drag.
        return !owner.primitives.isDrawing() && !owner.primitives.isOverPrimitive(e.getX(), e.getY())
                && !(owner.titleBox.isInteractive() && owner.titleBox.contains(e.getX(), e.getY()));
    } // canStartDrag()

}
