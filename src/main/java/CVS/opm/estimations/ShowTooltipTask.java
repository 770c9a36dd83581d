/*
 * Captures a row, a column and an order column so that the controller's show can be run again
 * later on the event thread when it was first called from another thread. Errors from that call
 * are reported, not rethrown.
 */
package CVS.opm.estimations;

import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Show the tooltip.
 */
class ShowTooltipTask extends RunnableTask
{
    private int row;
    private int column;
    private OrderColumn priceType;

    final EstimationTooltipController controller;

    public ShowTooltipTask(EstimationTooltipController controller, int row, int column, OrderColumn priceType )
    {
        super();
        Objects.requireNonNull(controller);

        this.controller = controller;
        this.row = row;
        this.column = column;
        this.priceType = priceType;
    }

    @Override
    public void execute()
    {
        try {
            controller.show( row, column, priceType );
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - tooltip controller - show tooltip" );
        }
    }
}
