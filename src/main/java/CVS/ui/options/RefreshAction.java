/*
 * Task that asks the options view to center on the futures' last row.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshAction extends RunnableTask
{
	final OptionsView owner;

	RefreshAction(OptionsView optionsView)
	{
		super();
		Objects.requireNonNull(optionsView);
		this.owner = optionsView;
	}

	@Override
	public void execute()
	{
		owner.centerOnFuturesLastRow();
	}
}
