/*
 * Background load that swaps the owner's matrix view and then queues FinishLoadTask. The view
 * field is read and written only under owner.lock, while disposing the old view and starting the
 * new one happen outside the lock.
 */
package mimevo.loader;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.IntList;
import CVS.i18n.Messages;
import app.quote.book.MatrixView;
import CVS.mimevo2.SpreadPanelBase;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Objects;

class LoadDataThread extends WaitingThread {

	final SpreadMatrixData owner;
	
	private MatrixView loadView;

	public LoadDataThread(SpreadMatrixData owner, MatrixView view) {
		super(Messages.getMessage("OrderEntry", "loading_data"));
		Objects.requireNonNull(owner);
		this.owner = owner;
		loadView = view;
	}

	@Override
	public void doWork() {
		try {
			MatrixView oldView = null;
			synchronized (owner.lock) {
				oldView = owner.view;
			}

			if (oldView != null) {
				oldView.dispose();
			}

			owner.refreshTables();
			if (loadView != null) {
				loadView.start();
			}

			synchronized (owner.lock) {
				owner.view = loadView;
			}

			SpreadPanelBase gridModel = owner.dataSource.getGridModel();
			// A missing grid model returns from doWork before the finish task is queued, so the
			// load state is left as it was.
			if (gridModel == null) {
				return;
			}

			IntList indices = gridModel.getIntList();
			loadView.updateChangedIndices(indices);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}

		// Runs even after a reported failure in the load block.
		try {
			SwingUtils.invokeLater(new FinishLoadTask(this));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}
}
