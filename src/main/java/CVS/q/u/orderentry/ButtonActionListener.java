package CVS.q.u.orderentry;

import CVS.ComponentsV2.ComponentButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Listener to the add, edit and remove buttons of the override pane: runs the button's command.
 */
class ButtonActionListener implements ActionListener
{
    final OverrideAccountsPane pane;

    ButtonActionListener(OverrideAccountsPane pane_)
    {
        pane = Objects.<OverrideAccountsPane>requireNonNull(pane_);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The buttons show localized text, so the command is read from the button itself.
        if (e.getSource() instanceof ComponentButton)
            pane.handleAction(((ComponentButton) e.getSource()).getCommand());
    }
}
