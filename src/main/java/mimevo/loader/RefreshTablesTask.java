/*
 * Task that fires a full data-changed event on each of the owner's eight table models so their
 * tables redraw from current data.
 */
package mimevo.loader;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTablesTask extends RunnableTask {

	final SpreadMatrixData owner;

	RefreshTablesTask(SpreadMatrixData owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		// ensure changes made to view
		owner.mainModel.fireTableDataChanged();
		owner.optionModel.fireTableDataChanged();
		owner.cursorModel.fireTableDataChanged();
		owner.formulaModel.fireTableDataChanged();
		owner.featureModel.fireTableDataChanged();
		owner.contractModel.fireTableDataChanged();
		owner.tableModel.fireTableDataChanged();
		owner.summaryModel.fireTableDataChanged();
	}
}
