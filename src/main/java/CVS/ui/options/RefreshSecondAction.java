/*
 * Task that, like RefreshAction, asks the options view to center on the futures' last row when
 * run.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshSecondAction extends RunnableTask
{
	final OptionsView owner;

	RefreshSecondAction(OptionsView optionsView)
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
