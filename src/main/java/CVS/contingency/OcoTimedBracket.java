package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Defines a timed bracket exit as a compound contingency of three default children, in order
 * profitable exit, stop-loss exit and timed exit. Every constructor passes OCO_TIMED_BRACKET_EXIT
 * to the base with its source.
 */
class OcoTimedBracket extends CompoundContingency {

	@Override
	protected ObjectList getPositionParameter() {
		// Built new per call, so changing the list never affects later calls.
		ObjectList list = new ObjectList(3);
		list.add(new ProfitableExitStrategy());
		list.add(new StopLossExit());
		list.add(new TimedExitOrder());
		return list;
	}
	
	public OcoTimedBracket() 
	{
		super(OrderType.OCO_TIMED_BRACKET_EXIT);
	}
	
	public OcoTimedBracket(CVSOrder last)
	{
		super(OrderType.OCO_TIMED_BRACKET_EXIT, last);
	}
	
	public OcoTimedBracket(OrderEntry entry)
	{
		super(OrderType.OCO_TIMED_BRACKET_EXIT, entry);
	}
	
	public OcoTimedBracket(ObjectListView data)
	{
		super(OrderType.OCO_TIMED_BRACKET_EXIT, data);
	}

	public OcoTimedBracket(SimpleContingency entry)
	{
		super(OrderType.OCO_TIMED_BRACKET_EXIT, entry);
	}

}
