package CVS.timesales;

import java.awt.event.ActionEvent;

import CVS.util.ErrorReporter;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Menu action that asks the table to create an alarm. It acts only when the event's action command
 * is exactly "Add Alarm"; any other command does nothing.
 */
class AddAlarmAction2 extends AbstractAction
{
	// the table that houses the data we show
	final TimeSalesTable table;
	
	/**************************************************************
	 * Instantiates a new instance.
	 *
	 * @param table the table to which we are attached (cannot be null)
	 * @param name the name displayed with the action
	 * @param icon the icon displayed with the action (can be null)
	 * @param shortDescription the short description of the action (can be null)
	 * @param mnemonic the character that can be used to access this menu option (can be null)
	 * @param command the command name associated with this action (can be null)
	 * @param accelerator the keyboard shortcut (can be null)
	 *************************************************************/
	public AddAlarmAction2 (TimeSalesTable table, String name, ImageIcon icon, String shortDescription,
		Integer mnemonic, String command, KeyStroke accelerator)
	{
		super (name, icon);

		java.util.Objects.requireNonNull(table);

		this.table = table;
		putValue (AbstractAction.ACTION_COMMAND_KEY, command);
		putValue (AbstractAction.SHORT_DESCRIPTION, shortDescription);
		putValue (AbstractAction.MNEMONIC_KEY, mnemonic);
		putValue (AbstractAction.ACCELERATOR_KEY, accelerator);
	}

	/*****************************************************************
	 * Called when an action such as a menu item selection is made or a button pressed.
	 *
	 * @param event the associated action event
	 *********************************************************************/
	@Override
	public void actionPerformed (ActionEvent event)
	{
		try 
		{
			String cmd = event.getActionCommand();
			// A null command throws here and is reported by the catch below.
			if (cmd.equals ("Add Alarm"))
				table.createAlarm ();
		}catch (Throwable ex){
			// Throwable is caught so no failure escapes the action handler.
			ErrorReporter.report (ex, getClass());
		}
	}
}
