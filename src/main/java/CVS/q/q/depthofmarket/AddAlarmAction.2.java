package CVS.q.q.depthofmarket;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Runs createPriceAlarm only for the command "Add Alarm"; other commands do nothing.
 */
class AddAlarmAction extends AbstractAction 
{
	final DepthOfMarketPanel owner;
	
    public AddAlarmAction(DepthOfMarketPanel owner, String text, ImageIcon icon,
                          String desc, Integer mnemonic, String command, KeyStroke keystroke) 
    {
        super(text, icon);
        this.owner = Objects.requireNonNull(owner);
        putValue(ACTION_COMMAND_KEY, command);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACCELERATOR_KEY, keystroke);
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        try 
        {
            // A null action command raises an exception, which is reported here like any other
            // failure.
            if (e.getActionCommand().equals("Add Alarm")) 
            {
                owner.createPriceAlarm();
            }
        } 
        catch (Throwable t) 
        {
            ErrorReporter.report(t, getClass());
        }
    }
}
