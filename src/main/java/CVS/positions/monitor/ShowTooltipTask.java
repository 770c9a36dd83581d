/*
 * Task that TooltipManager.show posts when called off the event thread; it stores the hovered row,
 * column and column kind and replays show with them later. A failure is reported rather than
 * thrown.
 */
package CVS.positions.monitor;

import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * <p/>
 * Title: OPM - tooltip controller - show tooltip task
 */
class ShowTooltipTask extends RunnableTask
{
    final TooltipManager controller;
    private int row;
    private int column;
    private OrderColumn kind;

    public ShowTooltipTask(TooltipManager _controller, int _row, int _column, OrderColumn _kind)
    {
        super();
        Objects.requireNonNull(_controller);
        controller = _controller;
        row = _row;
        column = _column;
        kind = _kind;
    }

    @Override
    public void execute()
    {
        try
        {
            // Running on the event thread, this call takes the direct branch of show.
            controller.show(row, column, kind);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "OPM - tooltip controller - show tooltip");
        }
    }
}
