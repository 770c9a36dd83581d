/*
 * Task that fires a full data-changed event on the puts, calls and strikes table models, in that
 * order, so all three tables redraw.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTablesTask extends RunnableTask
{
	final OptionsView owner;

	RefreshTablesTask(OptionsView optionsView)
	{
		super();
		Objects.requireNonNull(optionsView);
		this.owner = optionsView;
	}

	@Override
	protected void execute()
	{
		owner.putsModel.fireTableDataChanged();
		owner.callsModel.fireTableDataChanged();
		owner.strikesModel.fireTableDataChanged();
	}
}
