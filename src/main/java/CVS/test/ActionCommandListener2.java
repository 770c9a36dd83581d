/*
 * Forwards every action event's command string to the owning AddressRequestPanel's onCommand, so
 * the panel's single dispatcher handles all of its menu commands.
 */
package CVS.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ActionCommandListener2 implements ActionListener
{
    final AddressRequestPanel owner;
    
    ActionCommandListener2(AddressRequestPanel owner)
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
