/*
 * Task posted by the synthetic spreads action that, when run, adds the selected order strings as
 * contracts to the panel's quote model at the stored column.
 */
package CVS.quotes.monitor;

import CVS.collections.ObjectList;

import java.util.Objects;

class AddSyntheticSpreadsTask extends CVS.util.RunnableTask 
{
	final ObjectList list;
	final int column;
	final AddSyntheticSpreadsAction parent;
	
	AddSyntheticSpreadsTask(AddSyntheticSpreadsAction parent, ObjectList list, int column)
	{
		this.list = list;
		this.column = column;
		this.parent = Objects.requireNonNull(parent);
	}

	@Override
	public void execute() {
		// addContracts receives a view of the list, not the list itself.
		this.parent.owner.quoteModel.addContracts(this.list.getView(), this.column);
	}
}
