package CVS.blocktrades;

import java.util.Objects;

/**
 * Hands the commands of the table's context menu to the filter panel.
 */
class FilterMenuListener implements MenuActionListener {

    final FilterPanel panel;

    FilterMenuListener(FilterPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onMenuAction(ActionContext context) {
        panel.handleMenuAction(context);
    }
}
