/*
 * Finishes a resize once endResize passes it to the host's event listener. It queues three
 * event-thread steps in order: show bids and asks, enable updates, then end the layout change and
 * refresh. refreshLadder runs before each one.
 */
package CVS.ladder.view2;

import java.util.Objects;

class ResizeFinishTask extends CVS.util.RunnableTask
{
    final ResizeHandler handler;

    ResizeFinishTask(ResizeHandler aResizeHandler)
    {
        Objects.requireNonNull(aResizeHandler);

        handler = aResizeHandler;
    }

    @Override
    protected void execute()
    {
        handler.refreshLadder();
        CVS.util.SwingUtils.invokeLater(new ShowBidAskTask(this));

        handler.refreshLadder();
        CVS.util.SwingUtils.invokeLater(new EnableUpdatesTask(this));

        handler.refreshLadder();
        CVS.util.SwingUtils.invokeLater(new RefreshAfterResizeTask(this));
    }
}
