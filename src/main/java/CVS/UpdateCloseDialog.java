/*
 * Shows a two-part localized notice as an info-level message window. Its default buttons are
 * replaced by a single Exit bar, and choosing Exit hides the popup.
 */
package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Displays a information before the application is closed.
 */
class UpdateCloseDialog
    extends MessageWindow
{    
    public UpdateCloseDialog()
    {
        super(Messages.getMessage("General", "update_close_message_part1") +
              '\n' +
              Messages.getMessage("General", "update_close_message_part2"),
                 true,
              MessageWindow.infoLevel);
        
        // Replace the default buttons with a single Exit button
        this.remove(this.buttonPanel);
        // The old panel is detached from the dialog's listener and disposed before the ExitPanel
        // takes its place. The same listener is then added to the new bar so its command reaches
        // onCommand.
        this.buttonPanel.removeListener(this.getActionListener());
        this.buttonPanel.dispose();
        
        this.buttonPanel = new ExitPanel(this);
        this.buttonPanel.addListener(this.getActionListener());
        this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        this.add(this.buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * The command handler.
     */
    @Override
    protected void onCommand(String command)
    {
        if (command == "Exit")
        {
            this.hidePopup();
        }
        else    
        {
            super.onCommand(command);
        }
    }
}
