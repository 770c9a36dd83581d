package CVS.q.u.orderentry;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener to the override table selection.  Calls updateButtons whenever selection changes.  Used by OverrideAccountsPane
 *
 */
class OverrideAccountsSelectionListener implements ListSelectionListener
{

    final OverrideAccountsPane pane;

    OverrideAccountsSelectionListener(OverrideAccountsPane pane_)
    {
        Objects.requireNonNull(pane_);

        pane = pane_;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        pane.updateButtons();
    }

}
