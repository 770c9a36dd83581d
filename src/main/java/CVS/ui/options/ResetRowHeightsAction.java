/*
 * Task that scrolls the strikes, calls and puts tables back by one row each, using each table's
 * own row height, then updates the scroll buttons.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResetRowHeightsAction extends RunnableTask
{
	final OptionsView owner;

	ResetRowHeightsAction(OptionsView optionsView)
	{
		super();
		Objects.requireNonNull(optionsView);

		this.owner = optionsView;
	}

	@Override
	public void execute()
	{
		int strikesHeight = owner.strikesTable.getRowHeight();
		int callsHeight = owner.callsTable.getRowHeight();
		int putsHeight = owner.putsTable.getRowHeight();

		int strikesPosition = owner.strikesScrollModel.getValue();
		int putsPosition = owner.putsScrollModel.getValue();
		int callsPosition = owner.callsScrollModel.getValue();

		// These are scroll positions, not counts: a value of 200 with a row height of 20 gives
		// 180, which is one row up.
		int newStrikesRowCount = strikesPosition - strikesHeight;
		int newCallsRowCount = callsPosition - callsHeight;
		int newPutsRowCount = putsPosition - putsHeight;

		owner.strikesScrollModel.setValue(newStrikesRowCount);
		owner.callsScrollModel.setValue(newCallsRowCount);
		owner.putsScrollModel.setValue(newPutsRowCount);
		owner.updateScrollButtons();
	}
}
