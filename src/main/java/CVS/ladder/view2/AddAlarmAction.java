/*
 * Swing action that asks the price ladder table to create an alarm from a price when it fires with
 * the "Add Alarm" command; any failure is reported instead of being thrown to the event thread.
 */
package CVS.ladder.view2;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class AddAlarmAction extends AbstractAction {

	final PriceLadderTable table;
	
	/**
	 * Creates a new action with the given properties.
	 */
	public AddAlarmAction(PriceLadderTable ladderTable,
			String cmd, 
			ImageIcon icon, 
			String tooltip, 
			Integer keyCode, 
			String cmdKey, 
			KeyStroke accelerator) {
		super(cmd, icon);
		this.table = java.util.Objects.requireNonNull(ladderTable);

		// These string keys have the same values as the Swing Action constants for the command
		// key, tooltip, mnemonic and accelerator.
		putValue( "ActionCommandKey", cmdKey );				
		putValue( "ShortDescription", tooltip );
		putValue( "MnemonicKey", keyCode );
		putValue( "AcceleratorKey", accelerator );

	}

	@Override
	public void actionPerformed(ActionEvent event) {

		try {
			String command = event.getActionCommand();
			// Only the exact "Add Alarm" command acts and any other command is ignored; a null
			// command makes equals throw, and the catch below reports it.
			if (command.equals("Add Alarm")) {
				table.createAlarmFromPrice();
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

}
