/*
 * A task queued by CalendarView.scheduleDayRepaint that repaints just one cell's rectangle. The
 * bounds are read from the item when the task runs, so a move made between queueing and running is
 * honoured.
 */
package CVS.ComponentsV2.datepicker;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepaintRegionListener extends RunnableTask {

    ////////////////////// Object (de-)construction  ///////////////////////////////////////////////
    RepaintRegionListener(CalendarView aView, SelectableItem aRegion) {
        super();
        cellBounds = aRegion;
        Objects.requireNonNull(aView);
        owner = aView;
    }

    @Override
    public void execute() {
        owner.repaint(cellBounds.getX(), cellBounds.getY(), cellBounds.getWidth(), cellBounds.getHeight());
    }

    ////////////////////  Instance fields ///////////////////////////////////////////////////////
    final SelectableItem cellBounds;
    final CalendarView owner;
}
