/*
 * Loads the trading days for one selected symbol into the owner view's products table. prepare
 * shows an empty table, doWork reads from the owner's registry, and complete rebuilds the table;
 * the snapshot field carries the result from doWork to complete.
 */
package CVS.eventinstruments;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.util.LargeOperation;

class InstrumentsDataTask extends LargeOperation
{
	final Security event;

	private ObjectListView snapshot;

	final EventBasedInstrumentsView owner;

	InstrumentsDataTask(EventBasedInstrumentsView requester, Security instrument)
	{
		event = instrument;
		owner = requester;
	}

	@Override
	public void prepare()
	{
		// shows an empty table model while the data is loaded
		final ObjectList garbage = new ObjectList(0);
		// The empty list is released after the rebuild has used its view.
		owner.productsTable.rebuild(garbage.getView());
		garbage.release();
	}

	@Override
	public void doWork()
	{
		// Reads owner.data, which is null if the registry has not yet been delivered to the view.
		snapshot = owner.data.getTradingDays(event);
	}

	@Override
	public void complete()
	{
		owner.productsTable.rebuild(snapshot);
	}
}
