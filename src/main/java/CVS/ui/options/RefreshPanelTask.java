package CVS.ui.options;

import java.util.Objects;

import CVS.util.ScheduledTask;

/** Refresh panel task. */
class RefreshPanelTask extends ScheduledTask
	{
	/** Panel. */
	final OptionsView owner;
	
	/** Create task for refreshing panel.
	 * @param view Panel. */
	RefreshPanelTask(OptionsView view)
		{
		// A null panel is rejected here, since execute calls refreshViews on it with no check.
		Objects.requireNonNull(view);
		
		owner = view;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void execute() { owner.refreshViews(); }
	}
