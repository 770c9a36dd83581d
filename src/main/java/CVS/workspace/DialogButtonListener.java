package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Passes the command of every button of the shortcuts dialog to the dialog.
 */
class DialogButtonListener implements StringActionListener
{
    final DesktopShortcutsDialog owner;

    DialogButtonListener(DesktopShortcutsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command)
    {
        owner.handleButton(command);
    }
}
