/*
 * Background waiting thread that builds spread pair order strings for a row's underlying and
 * appends each one to the parent action's options vector, which the action's dialog later shows.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

class SyntheticSpreadsLoader extends WaitingThread
{
	final QuoteModel row;
	final AddSyntheticSpreadsAction parent;

	SyntheticSpreadsLoader(AddSyntheticSpreadsAction parent, Component comp, QuoteModel row)
	{
		super(comp);
		this.row = row;
		this.parent = Objects.requireNonNull(parent);
	}

	@Override
	public void doWork()
	{
		CVS.collections.ObjectListView orders = SpreadOrderText.buildSpreadPairOrders(this.row.getUnderlying());
		for (Iterator i = orders.iterator();
		     i.hasNext();)
		{
			// Each element of the view is cast to String, so a non-string element would throw
			// ClassCastException.
			String s = (String)i.next();
			this.parent.options.add(s);
		}
	}
}
