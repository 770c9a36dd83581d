/*
 * Routes key commands from the dialog's KeyboardManager: "Close" (Escape) requests closing, "Ok"
 * (Enter) goes through onCommand, which marks the dialog agreed and hides it, and other commands
 * are ignored.
 */
package CVS.acknowledgement;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class DialogActionListener implements StringActionListener
{
    final AcknowledgementDialog dialog;
    
    DialogActionListener(AcknowledgementDialog dialog)
    {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void actionPerformed(String command)
    {
        if("Close".equals(command))
            this.dialog.requestClose();

        if("Ok".equals(command))
            this.dialog.onCommand(command);
    }
}
