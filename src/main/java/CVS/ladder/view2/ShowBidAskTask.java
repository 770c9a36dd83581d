/*
 * First follow-up of ResizeFinishTask: logs showing bids and asks, then calls clearHighlights on
 * the host's ladder view.
 */
package CVS.ladder.view2;

import java.util.Objects;

class ShowBidAskTask extends CVS.util.RunnableTask
{
    final ResizeFinishTask parent;

    ShowBidAskTask(ResizeFinishTask aResizeFinishTask)
    {
        Objects.requireNonNull(aResizeFinishTask);
        parent = aResizeFinishTask;

    }

    @Override
    protected void execute()
    {
        parent.handler.logAction(" - ACTION: Show bids and asks");
        parent.handler.host.getLadderView().clearHighlights();
    }
}
