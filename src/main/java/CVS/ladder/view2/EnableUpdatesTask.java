/*
 * Second follow-up posted by ResizeFinishTask: logs the enable-updates action and scrolls the
 * host's ladder view to the bottom.
 */
package CVS.ladder.view2;

import java.util.Objects;

class EnableUpdatesTask extends CVS.util.RunnableTask
{
    final ResizeFinishTask parent;

    EnableUpdatesTask(ResizeFinishTask aResizeFinishTask)
    {

        Objects.requireNonNull(aResizeFinishTask);
        parent = aResizeFinishTask;
    }

    @Override
    protected void execute()
    {
        parent.handler.logAction(" - ACTION: Enable updates");
        parent.handler.host.getLadderView().scrollToBottom();
    }
}
