package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Rebuilds the ladder columns and reloads the view settings.
 *
 */
class RefreshTask2 extends RunnableTask
{
	final PriceLadderTableModel model;
	RefreshTask2(PriceLadderTableModel model)
	{
		this.model = Objects.requireNonNull(model);
	}
	@Override
	public void execute()
	{
		// Called from onDataChanged through SwingUtils.invokeAndWait. Columns are rebuilt before
		// settings reload.
		model.rebuildColumns();
		model.ladderView.reloadSettings();
	}
}
