/*
 * Worker that wraps one dropped contract in a single-item list and hands it to the quote listener
 * as an option chain descriptor in LOAD_DROPPED mode, then releases the list.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.WorkerThread;

import java.util.Objects;

class LoadDroppedTask extends WorkerThread
{
	final Contract contract;
	final QuoteListener handler;

	LoadDroppedTask(ContractDropListener listener, String taskName, Contract contract, QuoteListener quoteListener)
	{
		super(taskName);
		this.contract = contract;
		this.handler = quoteListener;
		Objects.requireNonNull(listener);
	}

	@Override
	public void doWork()
	{
		ObjectList dropped = new ObjectList(1);
		dropped.add(contract);

		OptionChainDescriptor ocd = new OptionChainDescriptor(dropped.getView(), LoadMode.LOAD_DROPPED);
		handler.onStrikeUpdate(ocd);
		// Runs only after onStrikeUpdate returns, so the view stays backed by the list for the
		// whole call.
		dropped.release();
	}
}
