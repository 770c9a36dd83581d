/*
 * Task that pushes the grid model's current index list into the owner's view and then refreshes
 * the tables; it does nothing without a grid model or a view.
 */
package mimevo.loader;

import CVS.collections.IntList;
import app.quote.book.MatrixView;
import CVS.mimevo2.SpreadPanelBase;
import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {

	final SpreadMatrixData owner;

	RefreshTask(SpreadMatrixData owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		SpreadPanelBase gridModel = owner.dataSource.getGridModel();
		if (gridModel == null) {
			return;
		}

		IntList indices = gridModel.getIntList();
		MatrixView oldView = null;
		// Only the read of view is locked; the update then runs on the captured reference.
		synchronized (owner.lock) {
			oldView = owner.view;
		}

		if (oldView != null) {
			oldView.updateChangedIndices(indices);
			owner.refreshTables();
		}
	}
}
