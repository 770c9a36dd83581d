/*
 * Task that TooltipManager.hide posts when called off the Swing event thread; when run, it calls
 * hide again and reports any failure instead of throwing it.
 */
package CVS.positions.monitor;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * <p/>
 * Title: OPM - tooltip controller - hide tooltip task
 */
class HideTooltipTask extends RunnableTask
{
    final TooltipManager controller;

    public HideTooltipTask(TooltipManager _controller)
    {
        super();
        Objects.requireNonNull(_controller);
        controller = _controller;
    }

    @Override
    public void execute()
    {
        try
        {
            // On the event thread this call takes hide's direct branch.
            controller.hide();
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "OPM - tooltip controller - hide tooltip");
        }
    }
}
