/*
 * Wraps a later call to the controller's hideTooltip so it can be queued for the event thread;
 * errors thrown there are reported instead of escaping the task.
 */
package CVS.opm.estimations;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Hide the tooltip.
 */
class HideTooltipTask extends RunnableTask
{
    final EstimationTooltipController controller;

    public HideTooltipTask( EstimationTooltipController controller )
    {
        super();
        Objects.requireNonNull(controller);

        this.controller = controller;
    }

    @Override
    public void execute()
    {
        try {
            controller.hideTooltip();
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - tooltip controller - hide tooltip" );
        }
    }
}
