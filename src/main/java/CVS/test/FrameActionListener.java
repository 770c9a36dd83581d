/*
 * Passes each popup menu item's command string to ServerRequestFrame.onCommand, which matches it
 * against the item labels such as "Copy Request".
 */
package CVS.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class FrameActionListener implements ActionListener
{
    final ServerRequestFrame owner;
    
    FrameActionListener(ServerRequestFrame owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.onCommand(e.getActionCommand());
    }
}
