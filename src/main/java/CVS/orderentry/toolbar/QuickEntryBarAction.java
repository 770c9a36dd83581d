/*
 * Column layout panel whose main-expanded state follows the Quick Entry Bar's stored icon size.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.ColumnLayoutPanel;
import CVS.ComponentsV2.actions.ActionLookup;

import java.util.Objects;

@SuppressWarnings("serial")
class QuickEntryBarAction
    extends ColumnLayoutPanel
{
    public QuickEntryBarAction(OrderEntryToolbar toolbar,ActionLookup l) {
        super(l);
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public boolean isMainExpanded() {
        // A new settings object is built on each call, so each query rereads the stored state and
        // sees the latest icon size change.
        return new QuickEntryBarSettings("Quick Entry Bar").isLargeIcons();
    }

    final OrderEntryToolbar toolbar;
}
