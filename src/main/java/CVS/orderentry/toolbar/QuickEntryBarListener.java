/*
 * When a tools bar selection occurs, refreshes the order entry toolbar and then updates its fonts.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.SelectionListener;
import CVS.ComponentsV2.ToolsBar;

import java.util.Objects;

class QuickEntryBarListener
    implements SelectionListener
{
    QuickEntryBarListener(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void onSelect(ToolsBar toolbar) {
        // The parameter shadows the field, so this. is needed to reach the order entry toolbar.
        this.toolbar.refresh();
        this.toolbar.updateFonts();
    }

    final OrderEntryToolbar toolbar;
}
