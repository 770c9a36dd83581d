package CVS.options.chain;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * An asynchronous-task that resets bid/ask depth levels for requested contracts.
 *
 * When switching between <code>BidAskMode.TOP_BID_ASK</code> and
 * <code>BidAskMode.NO_BID_ASK</code>, this task subscribes the contracts to the new
 * level and unregisters them from the previous one.
 *
 *
 */
class LevelResetTask extends WorkerThread {
	/**
	 * resetLevel is synchronized on the owner, so the task's work runs one at a time with the
	 * owner's subscribe and cancel steps.
	 */
	final OptionChainSubscriber owner;
	private ObjectList contracts;
	private BidAskMode fromLevel;
	private BidAskMode toLevel;

	/**
	 * Creates a new reset-task for updating market-depth level on a list of contracts.
	 *
	 * @param list    the option chain aware subscriber that coordinates registrations/snapshots
	 * @param contracts      contracts to update with the new depth level
	 * @param fromLevel  previous depth level for the contracts
	 * @param toLevel    target depth level to apply
	 */
	public LevelResetTask(OptionChainSubscriber list, ObjectListView contracts, BidAskMode fromLevel,
			BidAskMode toLevel) {
		super();
		Objects.requireNonNull(list);
		this.owner = list;
		this.fromLevel = fromLevel;
		this.toLevel = toLevel;
		// A private copy, so the caller may release or change its list once construction returns.
		// The copy is released in markFinished.
		this.contracts = new ObjectList(contracts.size());
		this.contracts.addAll(contracts);
	}

	@Override
	public void markFinished() {
		// Guards against releasing the copied list twice.
		if (isFinished())
			return;
		this.contracts.release();
		super.markFinished();
	}

	@Override
	public void doWork() {
		// Runs on the worker thread, blocking while another owner call holds the monitor.
		owner.resetLevel(contracts.getView(), fromLevel, toLevel);
	}
}
