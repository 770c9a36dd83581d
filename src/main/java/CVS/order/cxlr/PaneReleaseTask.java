package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * disables the claimed fields of the preview panel
 */
class PaneReleaseTask extends RunnableTask
{
    final OrderPreviewPanel owner;

    PaneReleaseTask(OrderPreviewPanel cxlr)
    {
        Objects.requireNonNull(cxlr);
        owner = cxlr;
    }

    @Override
    public void execute()
    {
        // each run disables the claimed fields of the owner panel.
        owner.disableClaimedFields();
    }
}
