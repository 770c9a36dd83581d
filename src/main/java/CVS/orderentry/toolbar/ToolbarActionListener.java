package CVS.orderentry.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Action listener that clears the toolbar's quick entry on any action event, whatever its source
 * or command.
 */
class ToolbarActionListener
    implements ActionListener
{
    ToolbarActionListener(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        toolbar.clearQuickEntry();
    }

    final OrderEntryToolbar toolbar;
}
