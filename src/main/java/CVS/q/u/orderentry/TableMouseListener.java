package CVS.q.u.orderentry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Listener to the override table: a double click on a row edits that override.
 */
class TableMouseListener extends MouseAdapter
{
    final OverrideAccountsPane pane;

    TableMouseListener(OverrideAccountsPane pane_)
    {
        pane = Objects.<OverrideAccountsPane>requireNonNull(pane_);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
            pane.handleAction("edit");
    }
}
