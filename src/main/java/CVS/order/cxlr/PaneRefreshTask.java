/*
 * A scheduled task whose execute calls refresh on the OrderPreviewPanel it was built with; a null
 * panel is rejected at construction.
 */
package CVS.order.cxlr;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * refreshes the preview panel
 */
class PaneRefreshTask extends ScheduledTask
{
    final OrderPreviewPanel owner;

    PaneRefreshTask(OrderPreviewPanel cxlr)
    {
        Objects.requireNonNull(cxlr);
        owner = cxlr;
    }

    @Override
    public void execute()
    {
        owner.refresh();
    }
}
