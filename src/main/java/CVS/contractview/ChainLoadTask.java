/*
 * Builds the combo entries for a requested security as a large background operation. doWork
 * collects the option roots the selector panel's owner accepts and queues one ContractQuoteTask
 * per root against the call contract and one per root against the put contract in a LoaderTask. It
 * then merges and sorts the entries those tasks produce. complete passes the sorted entries to the
 * callback and must run after doWork, which assigns results on every path, including an empty
 * list.
 */
package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.Security;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.LargeOperation;
import CVS.util.LoaderTask;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

class ChainLoadTask extends LargeOperation {

	/**
	 * Panel whose owner filters the roots and which the comparator and each ComboEntry are built
	 * from.
	 */
	final SpreadSelectorPanel owner;
	private Security request;
	private ComboEntryModel callback;

	private ObjectList results;

	public ChainLoadTask(SpreadSelectorPanel owner, Security request, ComboEntryModel callback, SpreadFilter filter) {
		super(true);

		if (owner == null) {
			throw new NullPointerException();
		}
		else {
			this.owner = owner;
		}

		this.request = request;
		this.callback = callback;
	}

	@Override
	public void doWork() {
		ObjectListView chains = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getChainTypes(request);

		ObjectList roots = new ObjectList(5);

		if (chains != null) { //can be null
			for (int i = 0; i < chains.size(); i++) {
				final OptionRoot root = ((OrderCodeEntry) chains.get(i)).getDetails();

				// A panel without an owner applies no filter, so every root returned for the
				// request is kept.
				if ((owner.owner == null) || owner.owner.accepts(root)) {
					roots.add(root);
				}
			}
		}

		// With no accepted roots the trading months are not fetched and an empty list is
		// delivered.
		if (roots.size() == 0) {
			results = new ObjectList(0);
		}
		else {
			ObjectListView contracts = ServerAPI.getInstance().getContractsHandler().getTradingMonths(request);

			if ((contracts == null) || (contracts.size() == 0)) { //can be null
				results = new ObjectList(0);
			}
			else {
				results = new ObjectList();

				// The first trading-month entry serves as the call base and the second as the put
				// base, and a null entry skips that side's tasks.
				Contract call = (Contract) contracts.get(0);
				Contract put = (Contract) contracts.get(1);
				LoaderTask loader = new LoaderTask("ExecOptionsSerialsField");

				if (call != null) {
					for (int i = 0; i < roots.size(); i++) {
						OptionRoot root = (OptionRoot) roots.get(i);

						final ContractQuoteTask task = new ContractQuoteTask(this, call, root);
						loader.add(task);
					}
				}

				if (put != null) {
					for (int i = 0; i < roots.size(); i++) {
						final OptionRoot root = (OptionRoot) roots.get(i);

						final ContractQuoteTask task = new ContractQuoteTask(this, put, root);
						loader.add(task);
					}
				}

				loader.start();

				// Entries are appended in task order and each task is released once copied; the
				// loader is released only after every result has been read.
				ObjectListView tasks = loader.getResults();

				for (int i = 0; i < tasks.size(); i++) {
					ContractQuoteTask task = (ContractQuoteTask) tasks.get(i);
					results.addAll(task.getResults());
					task.release();
				}

				loader.release();

				Sorter.sort(results, new ComboEntryComparator(owner));
			}
		}

		roots.release();
	}

	@Override
	public void prepare() {
	}

	@Override
	public void complete() {
		// The callback receives a view before the backing list is released, and the callback and
		// request are then cleared.
		callback.setEntries(results.getView());
		results.release();
		callback = null;
		request = null;
	}

	public void runWorkOnThread() {
		SwingUtils.runLargeOperation(this);
	}

}
