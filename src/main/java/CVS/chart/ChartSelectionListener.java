/*
 * Forwards workspace frame open and close events to the chart frame only when the event's frame is
 * the same object as the chart's frame; events for other frames are ignored.
 */
package CVS.chart;

import java.util.Objects;

class ChartSelectionListener
    implements CVS.workspace.FrameLifecycleListener
{
    final ChartFrame toolbar;
    ChartSelectionListener( ChartFrame toolbar )
    {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void onFrameOpened( CVS.workspace.WorkspaceFrame frame )
    {
        if( toolbar.getFrame() == frame )
        {
            toolbar.notifyFrameActivated();
        }
    }

    @Override
    public void onFrameClosed( CVS.workspace.WorkspaceFrame frame )
    {
        if( toolbar.getFrame() == frame )
        {
            toolbar.notifyFrameDeactivated();
        }
    }
}
