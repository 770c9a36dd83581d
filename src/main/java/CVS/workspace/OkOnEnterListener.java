/*
 * Key listener on the frame type combo that lets the Enter key confirm the dialog.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class OkOnEnterListener extends KeyListenerAdapter
{
    OkOnEnterListener(NewFrameDialog3 parent)
    {
        super();
        this.dialog = Objects.requireNonNull(parent);
    }

    @Override
    public void handlePressed(KeyEvent e)
    {
        // Enter goes through the same "Ok" command as the button, so the maximum frame check still
        // runs; other keys are ignored.
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            this.dialog.onCommand("Ok");
        }
    }

    final NewFrameDialog3 dialog;
}
