package CVS.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Listens for menu items in popup menu that contain util functions
 *
 */
class ActionCommandListener implements ActionListener
{

    //panel this is belonging to
    final RfqTestPanel panel;

    ActionCommandListener(RfqTestPanel panel)
    {
        super();
        Objects.requireNonNull(panel);

        //keep panel
        this.panel=panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Forwards the item's action command, which is its label unless set otherwise, to the
        // panel's command handler.
        panel.onCommand(e.getActionCommand());
    }
}
