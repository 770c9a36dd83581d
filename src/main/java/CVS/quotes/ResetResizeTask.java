/*
 * Runs the deferred header relayout. It clears the pending flag before recomputing widths, so
 * column changes that arrive during the update can queue another pass.
 */
package CVS.quotes;

import CVS.util.RunnableTask;

class ResetResizeTask
    extends RunnableTask
{
    /**
     * Creates a new ResetResizeTask object.
     */
    ResetResizeTask(HeaderPanel headerpanel)
    {
        super();

        this.header = headerpanel;
    }

    @Override
    public void execute()
    {
        header.pending = false;
        header.updateWidths();
    }
    final HeaderPanel header;
}
