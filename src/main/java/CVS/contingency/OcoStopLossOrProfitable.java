/*
 * Defines a compound contingency pairing a default stop-loss exit with a default profitable exit,
 * built anew on each getPositionParameter call. Most constructors use the exit order type, while
 * the Contract constructor uses NEW_OCO_STOP_LOSS_OR_PROFITABLE.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

class OcoStopLossOrProfitable extends CompoundContingency {

	@Override
	protected ObjectList getPositionParameter() {
		ObjectList list = new ObjectList(2);
		list.add(new StopLossExit());
		list.add(new ProfitableExitStrategy());
		return list;
	}
	
	public OcoStopLossOrProfitable() 
	{
		super(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT);
	}
	
	/**
	 * Binds the contract after the base constructor; OrderFactory passes null here when it has no
	 * contract.
	 */
	public OcoStopLossOrProfitable(Contract c)
	{
		super(OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE);
		bindContract(c);
	}
	
	public OcoStopLossOrProfitable(CVSOrder last)
	{
		super(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT, last);
	}
	
	public OcoStopLossOrProfitable(OrderEntry entry)
	{
		super(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT, entry);
	}
	
	public OcoStopLossOrProfitable(ObjectListView data)
	{
		super(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT, data);
	}

	public OcoStopLossOrProfitable(SimpleContingency entry)
	{
		super(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT, entry);
	}
}
