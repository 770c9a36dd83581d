/*
 * Lays out the order entry toolbar panel again whenever a contingency template is added or
 * removed; refresh events are ignored.
 */
package CVS.orderentry.toolbar;

import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.TemplateStoreListener;

import java.util.Objects;

class ToolbarLayoutListener
    implements TemplateStoreListener
{
    ToolbarLayoutListener(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void onTemplateAdded(ContingencyTemplate2 template) {
        // Lays the panel out at once and also requests a further layout pass.
        toolbar.toolbarPanel.doLayout();
        toolbar.toolbarPanel.requestLayout();
    }

    @Override
    public void onTemplateRemoved(ContingencyTemplate2 template) {
        toolbar.toolbarPanel.doLayout();
        toolbar.toolbarPanel.requestLayout();
    }

    @Override
    public void onRefresh() {
        // ignore
    }

    final OrderEntryToolbar toolbar;
}
