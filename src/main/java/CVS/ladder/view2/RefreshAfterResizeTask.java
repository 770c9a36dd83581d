/*
 * Last follow-up of ResizeFinishTask: ends the layout change begun in beginResize, then refreshes
 * the host view.
 */
package CVS.ladder.view2;

import java.util.Objects;

class RefreshAfterResizeTask extends CVS.util.RunnableTask
{
    final ResizeFinishTask parent;

    RefreshAfterResizeTask(ResizeFinishTask aResizeFinishTask)
    {

        Objects.requireNonNull(aResizeFinishTask);
        parent = aResizeFinishTask;
    }

    @Override
    protected void execute()
    {
        parent.handler.host.endLayoutChange();
        parent.handler.host.refreshView();
    }
}
