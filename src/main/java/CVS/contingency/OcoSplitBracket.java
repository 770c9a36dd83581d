/*
 * Defines the OCO split-bracket exit, a compound contingency whose position parameters are a
 * stop-loss exit and a split profitable exit. Each constructor passes OCO_SPLIT_BRACKET_EXIT to
 * the base along with whatever source it received.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class OcoSplitBracket extends CompoundContingency {

	@Override
	protected ObjectList getPositionParameter() {
		ObjectList list = new ObjectList(2);
		StopLossExit stopLoss = new StopLossExit();
		SplitProfitableExitStrategy split = new SplitProfitableExitStrategy();
		
		// The stop gets OFFSET 15 and the split exit gets offsets 5 and 10 with PERCENT_QUANTITY
		// 33; the stop is added first.
		stopLoss.setAttribute(OrderParameter.OFFSET,15);
		split.setAttribute(OrderParameter.OFFSET_1,5);
		split.setAttribute(OrderParameter.OFFSET_2,10);
		split.setAttribute(OrderParameter.PERCENT_QUANTITY,33);
		
		list.add(stopLoss); list.add(split);
		
		return list;
	}
	
	public OcoSplitBracket() 
	{
		super(OrderType.OCO_SPLIT_BRACKET_EXIT);
	}
	
	public OcoSplitBracket(CVSOrder last)
	{
		super(OrderType.OCO_SPLIT_BRACKET_EXIT, last);
	}
	
	public OcoSplitBracket(OrderEntry entry)
	{
		super(OrderType.OCO_SPLIT_BRACKET_EXIT, entry);
	}
	
	public OcoSplitBracket(ObjectListView data)
	{
		super(OrderType.OCO_SPLIT_BRACKET_EXIT, data);
	}

	public OcoSplitBracket(SimpleContingency entry)
	{
		super(OrderType.OCO_SPLIT_BRACKET_EXIT, entry);
	}

}
