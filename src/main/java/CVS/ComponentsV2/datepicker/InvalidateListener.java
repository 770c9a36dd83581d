/*
 * A task queued by CalendarView.refresh that invalidates and repaints the whole view after its day
 * cells and month label have been updated.
 */
package CVS.ComponentsV2.datepicker;

import CVS.util.RunnableTask;

import java.util.Objects;

class InvalidateListener extends RunnableTask {

    ////////////////////// Object (de-)construction  ///////////////////////////////////////////////
    InvalidateListener(CalendarView aView) {
        super();
        Objects.requireNonNull(aView);
        owner = aView;
    }

    @Override
    public void execute() {
        owner.invalidate();
        owner.repaint();
    }

    ////////////////////  Instance fields ///////////////////////////////////////////////////////
    final CalendarView owner;
}
