/*
 * Turns Enter into the Apply command and Escape into Cancel on the owning panel, through the same
 * ButtonListener the toolbar uses, so keys and buttons behave alike.
 */
package CVS.q.epx;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterEscapeHandler extends KeyListenerAdapter
{
    final ColorSettingsPanel owner;
    EnterEscapeHandler(ColorSettingsPanel owner){
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handlePressed(KeyEvent event)
    {
        if (event.getKeyChar() == KeyEvent.VK_ENTER)
        {
            owner.buttonListener.actionPerformed("Apply"); //$NON-NLS-1$
        }
        else if (event.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            owner.buttonListener.actionPerformed("Cancel"); //$NON-NLS-1$
        }
    }
}
