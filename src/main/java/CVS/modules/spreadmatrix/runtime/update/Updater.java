package CVS.modules.spreadmatrix.runtime.update;

import CVS.contract.Contract;
import CVS.dom.connection.OrderEntry;
import CVS.mimevo.SpreadMatrixManager;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import app.quote.book.MatrixView;

import java.util.Iterator;
import java.util.Set;

/**
 * Puts position and order changes on the manager's update queue and drains it on a timer,
 * redrawing the matrix cells of each changed contract, or the whole matrix, on the event thread.
 */
public class Updater extends ScheduledTask implements UpdateQueue.Listener {

	private final SpreadMatrixManager owner;
	private volatile boolean queued;
	private boolean started;

	public Updater(SpreadMatrixManager owner) {
		this.owner = owner;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		TimerRegistry.getInstance().getGroup("Spread Matrix Update Timer").attachRepeating(this, 250L, 250L);
	}

	/**
	 * The timer is cancelled and queued work dropped.
	 */
	public void stop() {
		cancelSafely();
		UpdateQueue queue = owner.getEventQueue();
		if (queue != null) {
			queue.removeListener(this);
			queue.clear();
		}
	}

	/**
	 * A position or order entry was added or changed: redraw the cells of its contract.
	 */
	public void addRow(OrderEntry entry) {
		if (entry != null) {
			enqueue(entry.getPrice());
		}
	}

	/**
	 * The entry of this contract was removed: redraw its cells.
	 */
	public void removeRow(Contract contract) {
		enqueue(contract);
	}

	/**
	 * Redraw the whole matrix on the next tick.
	 */
	public void refresh() {
		UpdateQueue queue = owner.getEventQueue();
		if (queue != null) {
			queue.addRefreshAll();
		}
	}

	private void enqueue(Contract contract) {
		UpdateQueue queue = owner.getEventQueue();
		if (queue != null && contract != null) {
			queue.add(contract);
		}
	}

	@Override
	public void onQueued(UpdateQueue queue) {
		queued = true;
	}

	@Override
	public void execute() {
		if (!queued) {
			return;
		}
		queued = false;
		UpdateQueue queue = owner.getEventQueue();
		if (queue == null) {
			return;
		}
		final boolean[] all = new boolean[1];
		final Set items = queue.drain(all);
		if (!all[0] && items.isEmpty()) {
			return;
		}
		SwingUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					MatrixView view = owner.getMatrixViewModel();
					if (view == null) {
						return;
					}
					if (all[0]) {
						view.refreshAll();
						return;
					}
					for (Iterator it = items.iterator(); it.hasNext();) {
						view.refreshFeature((Contract) it.next());
					}
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "SM - update cells");
				}
			}
		});
	}
}
