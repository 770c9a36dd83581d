package CVS.ui.options;

import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

/** Mouse listener for setting the spare table. */
class MouseFocusListener extends MouseListenerAdapter
	{
	/** Panel. */
	final OptionsView panel;
	
	/** Create mouse listener for setting the spare table.
	 * @param view Panel. */
	MouseFocusListener(OptionsView view)
		{
		Objects.requireNonNull(view);
		
		panel = view;
		}
	
	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void handleClicked(MouseEvent event)
		{
		// Only clicks on the three tables count, compared by identity. The clicked table becomes
		// the spare table and takes keyboard focus. Clicks from any other source leave the spare
		// table as it is.
		if (event.getSource() == panel.callsTable)
			{
			panel.spareTable = panel.callsTable; panel.callsTable.requestFocusInWindow();
			}
		else
			{
			if (event.getSource() == panel.putsTable)
				{
				panel.spareTable = panel.putsTable; panel.putsTable.requestFocusInWindow();
				}
			else
				{
				if (event.getSource() == panel.strikesTable)
					{
					panel.spareTable = panel.strikesTable; panel.strikesTable.requestFocusInWindow();
					}
				}
			}
		}
	}
