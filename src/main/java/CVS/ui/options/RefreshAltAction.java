/*
 * Task that asks the owning options view to refresh its greek history when executed.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshAltAction extends RunnableTask
{
	final OptionsView owner;

	RefreshAltAction(OptionsView optionsView)
	{
		super();
		Objects.requireNonNull(optionsView);
		this.owner = optionsView;
	}

	@Override
	protected void execute()
	{
		owner.refreshGreekHistory();
	}
}
