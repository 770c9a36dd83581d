/*
 * A StringActionListener that ignores the action text and toggles the advanced view of the
 * OrderPreviewPanel it was built with; a null panel is rejected.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * forwards actions to the preview panel
 */
class ActionForwarder implements StringActionListener
{
    final OrderPreviewPanel owner;

    ActionForwarder(OrderPreviewPanel cxlr)
    {
        Objects.requireNonNull(cxlr);
        owner = cxlr;
    }

    @Override
    public void actionPerformed(String ignored)
    {
        owner.toggleAdvancedView();
    }
}
