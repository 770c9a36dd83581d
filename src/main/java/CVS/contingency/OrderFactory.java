/*
 * Turns an order type plus a source object into a new order contingency, either by wrapping a live
 * source in wrap or by rebuilding one from saved XML in create. wrap first asks
 * ContingencyController whether the pair is allowed and unwraps an OrderEntryItem to its order. It
 * then sends entry types to constructors that take a resolved Contract and exit types to one
 * helper per type. Every exit helper accepts the same four source shapes and returns null for
 * anything else, so callers must handle a null result. create builds a bare instance per type and
 * lets ContingencyXmlInterpretor fill it from the node.
 */
package CVS.contingency;

import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.ContractConverter;
import CVS.util.BitFlags;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class OrderFactory {

	/**
	 * Timeout passed to every TimedExitOrder that timedExit builds; nothing in this class assigns
	 * it, so it stays 0.
	 */
	private static long timeout=0;
	
	/**
	 * Private, so the class is reached only through its static methods.
	 */
	private OrderFactory() { }
	

	
	/**
	 * Returns null when the controller refuses the type and source, when an exit helper rejects
	 * the source, or when the type matches no branch. Only exit results other than SCALE_OUT are
	 * ever linked to a trade, and only when the caller passed an OrderEntryItem.
	 */
	public static OrderContingency wrap(OrderType type, Object o)
	{
		if (!ContingencyController.canCreateContingency(type, o))
		{ return null; }
		
		OrderEntryItem item=null; // sometimes we're passed something like an OrderEntryItem...
		// The item is kept so an exit result can be linked to it later; from here on o is the
		// item's order.
		if (o instanceof OrderEntryItem)
		{ item=(OrderEntryItem)o; o=item.getOrder();}
		
		
		// Entry contingencies are built from a Contract rather than from the source: extractOrder
		// finds and converts the source's contract, and ContractFactory resolves it again with a
		// cleared flag mask before any constructor sees it. An entry type with no branch here
		// falls through to the exit, OCO and OCA checks below.
		if (OrderType.isEntry(type))
		{
			Contract c = extractOrder( o );
			Contract cFresh = ContractFactory.getInstance().resolveWithFlags(c,BitFlags.clearFlags(31L,18L));
			if (type == OrderType.LIMIT)
			{
				return new LimitOrder(cFresh);
			} else
			if (type == OrderType.SYNTHETIC_STOP_ENTRY)
			{
				return new SyntheticStopEntry(cFresh);
			} else
			if (type == OrderType.SYNTHETIC_MIT_ENTRY)
			{
				return new SyntheticMitEntry(cFresh);
			} else
			if (type == OrderType.SCALE_IN)
			{
				return new ScaleIn(cFresh);
			} else
			if (type == OrderType.ICEBERG)
			{
				return new IcebergOrder(cFresh);
			} else
			if (type == OrderType.VARIABLE_ICEBERG)
			{
				return new IcebergOrder2(cFresh);
			} else
			if (type == OrderType.RANDOM_ICEBERG)
			{
					return new RandomIcebergStrategy(cFresh);
			} else
			if (type == OrderType.TRAILING_LIMIT)
			{
				return new TrailingLimit(cFresh);
			} else
			if (type == OrderType.TRAILING_STOP)
			{
				return new TrailingStopContingency(cFresh);
			} else
			if (type == OrderType.AUTO_BEST_BID)
			{
				return new AutoBestBidOrder(cFresh);
			} else
			if (type == OrderType.AUTO_BEST_ASK)
			{
				return new BestAskContingency(cFresh);
			} else
			if (type == OrderType.TIMED_ENTRY)
			{
				// TIMED_ENTRY is the only entry type given an extra constructor argument, the
				// fixed 600000L.
				return new TimedEntryOrder(cFresh,600000L);
			} else
			if (type == OrderType.SPREAD_LEGGER)
			{
				return new SpreadLeggerOrder(cFresh);
			} else
			if (type == OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE)
			{
				// The helper accepts only a Contract or null, and cFresh is always one of these,
				// so this branch never returns null.
				return newOcoStopLossOrProfitable(cFresh);
			} else
			if (type == OrderType.TIME_WEIGHTED_AVERAGE_PRICE)
			{
				return new TwapStrategy(cFresh);
			} else
			if (type == OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE)
			{
				return new VwapAlgo(cFresh);
			}
		}
		
		// Each exit helper judges the source itself; retVal stays null when the source is refused
		// or the type has no branch below.
		if (OrderType.isExit(type))
		{
			OrderContingency retVal=null;
			if (type == OrderType.STOP_LOSS_EXIT)
			{
				retVal=stopLossExit(o);
			} else
			if (type == OrderType.TRAILING_STOP_EXIT)
			{
				retVal=trailingStopExit(o);
			} else
			if (type == OrderType.PROFITABLE_EXIT)
			{
				retVal=profitableExit(o);
			} else
			if (type == OrderType.SPLIT_PROFITABLE_EXIT)
			{
				retVal=splitProfitableExit(o);
			} else
			if (type == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
			{
				retVal=ocoStopLossOrProfitableExit(o);
			} else
			if (type == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
			{
				retVal=ocoTrailingStopOrProfitableExit(o);
			} else
			if (type == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
			{
				retVal=ocoTrailingStopOrSplitProfitableExit(o);
			} else
			if (type == OrderType.TIMED_EXIT)
			{
				retVal=timedExit(o);
			} else
			if (type == OrderType.OCO_TIMED_BRACKET_EXIT)
			{
				retVal=ocoTimedBracketExit(o);
			} else
			if (type == OrderType.SYNTHETIC_MIT_EXIT)
			{
				retVal=syntheticMitExit(o);
			} else
			if (type == OrderType.SYNTHETIC_STOP_EXIT)
			{
				retVal=syntheticStopExit(o);
			} else
			if (type == OrderType.OCO_SPLIT_BRACKET_EXIT)
			{
				retVal=ocoSplitBracketExit(o);
			} else
			if (type == OrderType.SCALE_OUT)
			{
				// Returns at once, so a scale-out result skips attachTrade even when an
				// OrderEntryItem was passed.
				return scaleOut(o);
			}
			// Links the exit back to the original OrderEntryItem; null results and results that
			// are not ContingencyOrder instances are returned unlinked.
			if (item!=null && (retVal instanceof ContingencyOrder))
			{ ((ContingencyOrder)retVal).attachTrade(item); }
			return retVal;
		}
		
		// OCO and OCA are tried after both type groups and take the raw source rather than a
		// contract.
		if (type == OrderType.OCO)
		{
			return oco(o);
		}
		
		if (type == OrderType.OCA)
		{
			return oca(o);
		}
		
		// Reached for a type in no group above, or for an entry type without a constructor branch.
		return null;
	}

	/**
	 * Shared rules of every exit helper: a CVSOrder is used only while OrderStatusHelper reports
	 * it working, and an OrderEntry is always wrapped. An OrderContingency is accepted only when
	 * its own type is an entry type, and the cast then requires a SimpleContingency. A list view
	 * is accepted only when every element is an OrderEntry. Any other source, null included, gives
	 * null.
	 */
	private static OrderContingency stopLossExit(Object o) {
		StopLossExit ret = null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new StopLossExit((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new StopLossExit((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new StopLossExit((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView)
		{
			// Copies the view element by element; the first non-OrderEntry element abandons the
			// conversion with null, while an empty view still yields an exit over an empty list.
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new StopLossExit(list.getView());
		}		
		return ret;
	}
	
	/**
	 * Applies the stopLossExit source rules to build a TrailingStopExit.
	 */
	private static OrderContingency trailingStopExit(Object o) {
		TrailingStopExit ret = null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new TrailingStopExit((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new TrailingStopExit((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new TrailingStopExit((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new TrailingStopExit(list.getView());
		}
		
		return ret;
	}

	/**
	 * Profitable-exit form of the same rules; a CVSOrder that is not working leaves ret null.
	 */
	private static OrderContingency profitableExit(Object o) {
		ProfitableExitStrategy ret = null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new ProfitableExitStrategy((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new ProfitableExitStrategy((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new ProfitableExitStrategy((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new ProfitableExitStrategy(list.getView());
		}
		return ret;
	}
	
	/**
	 * Same rules; unlike the split child inside OcoSplitBracket, no offsets or quantity share are
	 * set here.
	 */
	private static OrderContingency splitProfitableExit(Object o) {
		SplitProfitableExitStrategy ret = null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new SplitProfitableExitStrategy((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new SplitProfitableExitStrategy((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new SplitProfitableExitStrategy((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new SplitProfitableExitStrategy(list.getView());
		}
		return ret;
	}
	
	/**
	 * Takes a contract, not an exit source: a Contract or null each give an
	 * OcoStopLossOrProfitable with the NEW_OCO_STOP_LOSS_OR_PROFITABLE type, and any other object
	 * gives null.
	 */
	private static OrderContingency newOcoStopLossOrProfitable(Object o) {
		OcoStopLossOrProfitable ret=null;
		if (o instanceof Contract)
		{
			Contract contract = (Contract)o;
			ret=new OcoStopLossOrProfitable(contract);
		}
		// Needed because null fails the instanceof test above; a null contract still yields a
		// contingency.
		if (o == null)
		{
			ret=new OcoStopLossOrProfitable((Contract)null);
		}
		return ret;
	}

	/**
	 * Builds the exit form of the same class, whose constructors use
	 * OCO_STOP_LOSS_OR_PROFITABLE_EXIT, under the shared source rules.
	 */
	private static OrderContingency ocoStopLossOrProfitableExit(Object o) {
		OcoStopLossOrProfitable ret = null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new OcoStopLossOrProfitable((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new OcoStopLossOrProfitable((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new OcoStopLossOrProfitable((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new OcoStopLossOrProfitable(list.getView());
		}
		return ret;
	}
	
	/**
	 * Same rules; the preset offsets of its stop and split children come from
	 * OcoSplitBracket.getPositionParameter, not from here.
	 */
	private static OrderContingency ocoSplitBracketExit(Object o) {
		OcoSplitBracket ret = null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new OcoSplitBracket((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new OcoSplitBracket((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new OcoSplitBracket((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new OcoSplitBracket(list.getView());
		}
		return ret;
	}
	
	/**
	 * Trailing-stop-or-profitable OCO exit under the shared source rules.
	 */
	private static OrderContingency ocoTrailingStopOrProfitableExit(Object o) {
		OcoTrailingStopOrProfitableExit ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new OcoTrailingStopOrProfitableExit((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new OcoTrailingStopOrProfitableExit((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new OcoTrailingStopOrProfitableExit((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new OcoTrailingStopOrProfitableExit(list.getView());
		}
		return ret;
	}
	
	/**
	 * Trailing-stop-or-split-profitable OCO exit under the shared source rules.
	 */
	private static OrderContingency ocoTrailingStopOrSplitProfitableExit(Object o) {
		OcoTrailingStopOrSplitProfitableExit ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new OcoTrailingStopOrSplitProfitableExit((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new OcoTrailingStopOrSplitProfitableExit((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new OcoTrailingStopOrSplitProfitableExit((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new OcoTrailingStopOrSplitProfitableExit(list.getView());
		}
		return ret;
	}
	
	/**
	 * The only exit helper with an extra argument, the class-wide timeout field, which is 0 as
	 * initialised.
	 */
	private static OrderContingency timedExit(Object o) {
		TimedExitOrder ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new TimedExitOrder((CVSOrder)o, timeout);
		}
		else if (o instanceof OrderEntry) {
			ret = new TimedExitOrder((OrderEntry)o, timeout);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new TimedExitOrder((SimpleContingency)o, timeout);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			} 
			ret = new TimedExitOrder(list.getView(), timeout);
		}
		return ret;
	}
	
	/**
	 * Three-child timed bracket under the shared rules; unlike timedExit, no timeout is passed.
	 */
	private static OrderContingency ocoTimedBracketExit(Object o) {
		OcoTimedBracket ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new OcoTimedBracket((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new OcoTimedBracket((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new OcoTimedBracket((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new OcoTimedBracket(list.getView());
		}
		return ret;
	}
	
	/**
	 * Synthetic MIT exit under the shared source rules.
	 */
	private static OrderContingency syntheticMitExit(Object o) {
		SyntheticMitExit ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new SyntheticMitExit((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new SyntheticMitExit((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new SyntheticMitExit((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new SyntheticMitExit(list.getView());
		}
		return ret;
	}
	
	/**
	 * Synthetic stop exit under the shared source rules.
	 */
	private static OrderContingency syntheticStopExit(Object o) {
		SyntheticStopExit ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new SyntheticStopExit((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new SyntheticStopExit((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new SyntheticStopExit((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new SyntheticStopExit(list.getView());
		}
		return ret;
	}
	
	
	
	/**
	 * Scale-out under the shared rules; wrap returns this result directly, without attachTrade.
	 */
	private static OrderContingency scaleOut(Object o) {
		ScaleOutStrategy ret=null;
		if (o instanceof CVSOrder) {
			CVSOrder e=((CVSOrder)o);
			if(OrderStatusHelper.isWorking(e))
				ret = new ScaleOutStrategy((CVSOrder)o);
		}
		else if (o instanceof OrderEntry) {
			ret = new ScaleOutStrategy((OrderEntry)o);
		}
		else if (o instanceof OrderContingency) {
			if(OrderType.isEntry(((OrderContingency)o).getOrderInfo().getOrderType()))
				ret = new ScaleOutStrategy((SimpleContingency)o);
		}
		else if (o instanceof ObjectListView) {
			ObjectList list = new ObjectList(((ObjectListView)o).size());
			for (Object entry: (ObjectListView)o) {
				if (entry instanceof OrderEntry)
					list.add((OrderEntry)entry);
				else return null;
			}
			ret = new ScaleOutStrategy(list.getView());
		}
		return ret;
	}

	/**
	 * Pairs the first and last elements of a view, or of a list through its view, as the two sides
	 * of an OcoContingency, and both must be CVSOrder instances for the casts. Elements between
	 * the ends are ignored: a three-order view links only the first and third, and a one-element
	 * view pairs the order with itself.
	 */
	private static OrderContingency oco(Object o) {
		ObjectListView data=null;
		if (o instanceof ObjectListView)
		{
			data=(ObjectListView)o;
		}
		else if (o instanceof ObjectList)
		{
			data=((ObjectList)o).getView();
		}
		if (data!=null)
		{
			OcoContingency contingency = new OcoContingency((CVSOrder)data.first(),(CVSOrder)data.last());
			return contingency;
		}
		return null;
	}
	
	/**
	 * Unlike oco, hands the whole view to OcaGroup so every element takes part; other source types
	 * give null.
	 */
	private static OrderContingency oca(Object o) {
		ObjectListView data=null;
		if (o instanceof ObjectListView)
		{
			data=(ObjectListView)o;
		}
		else if (o instanceof ObjectList)
		{
			data=((ObjectList)o).getView();
		}
		if (data!=null)
		{
			OcaGroup contingency = new OcaGroup(data);
			return contingency;
		}
		return null;
	}
	
	
	
	
	
	
	
	/**
	 * Rebuilds a saved contingency: the node's code names the type, a bare instance of it is made,
	 * and ContingencyXmlInterpretor copies the stored settings in. Returns null for a null node,
	 * an unknown code, a type with no branch, or any Throwable, which is reported first. Unlike
	 * wrap, it skips the controller check.
	 */
	public static OrderContingency create(XmlNode xml)
	{
		if (xml==null) 
		{return null;}
		
		try
		{
		
			final OrderType type = OrderType.fromLookupName(xml.getCode());
			if (type==null) {return null;}
			OrderContingency contingency=null;
			
			
			// Separate ifs rather than an else-if chain, so every comparison runs and a later
			// match would replace an earlier assignment.
			if (type == OrderType.LIMIT)
			{
				contingency = new LimitOrder();
			}
			
			if (type == OrderType.SYNTHETIC_STOP_ENTRY)
			{
				contingency = new SyntheticStopEntry();
			}
			
			if (type == OrderType.SYNTHETIC_MIT_ENTRY)
			{
				contingency = new SyntheticMitEntry();
			}
			
			if (type == OrderType.SCALE_IN)
			{
				contingency = new ScaleIn();
			}
			
			if (type == OrderType.ICEBERG)
			{
				// Types whose wrap constructors take a contract are given null here in its place.
				contingency = new IcebergOrder(null);
			}
			
			if (type == OrderType.VARIABLE_ICEBERG)
			{
				contingency = new IcebergOrder2(null);
			}
			
			if (type == OrderType.RANDOM_ICEBERG)
			{
				contingency = new RandomIcebergStrategy(null);
			}
			
			if (type == OrderType.TRAILING_LIMIT)
			{
				contingency = new TrailingLimit();
			}
			
			if (type == OrderType.TRAILING_STOP)
			{
				contingency = new TrailingStopContingency();
			}
			
			if (type == OrderType.AUTO_BEST_BID)
			{
				contingency = new AutoBestBidOrder();
			}
			
			if (type == OrderType.AUTO_BEST_ASK)
			{
				contingency = new BestAskContingency();
			}
			
			if (type == OrderType.TIMED_ENTRY)
			{
				contingency = new TimedEntryOrder();
			}
			
			if (type == OrderType.SPREAD_LEGGER)
			{
				contingency = new SpreadLeggerOrder(null);
			}
			
			if (type == OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE)
			{
				// The cast selects the Contract constructor, so this keeps the NEW_ entry type
				// rather than the exit type the no-argument constructor gives.
				contingency = new OcoStopLossOrProfitable((Contract)null);
			}
	
			if (type == OrderType.TIME_WEIGHTED_AVERAGE_PRICE)
			{
				contingency = new TwapStrategy();
			}
	
			if (type == OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE)
			{
				contingency = new VwapAlgo();
			}
			
			if (type == OrderType.STOP_LOSS_EXIT)
			{
				contingency = new StopLossExit();
			}
			
			if (type == OrderType.TRAILING_STOP_EXIT)
			{
				contingency = new TrailingStopExit();
			}
			
			if (type == OrderType.PROFITABLE_EXIT)
			{
				contingency = new ProfitableExitStrategy();
			}
			
			if (type == OrderType.SPLIT_PROFITABLE_EXIT)
			{
				contingency = new SplitProfitableExitStrategy();
			}
			
			if (type == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
			{
				// The no-argument constructor gives the exit variant, matching this branch's type.
				contingency = new OcoStopLossOrProfitable();
			}
			
			if (type == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
			{
				contingency = new OcoTrailingStopOrProfitableExit();
			}
			
			if (type == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
			{
				contingency = new OcoTrailingStopOrSplitProfitableExit();
			}
			
			if (type == OrderType.TIMED_EXIT)
			{
				contingency = new TimedExitOrder();
			}
			
			if (type == OrderType.OCO_TIMED_BRACKET_EXIT)
			{
				contingency = new OcoTimedBracket();
			}
			
			if (type == OrderType.SYNTHETIC_MIT_EXIT)
			{
				contingency = new SyntheticMitExit();
			}

			if (type == OrderType.SYNTHETIC_STOP_EXIT)
			{
				contingency = new SyntheticStopExit();
			}
	
			if (type == OrderType.OCO_SPLIT_BRACKET_EXIT)
			{
				contingency = new OcoSplitBracket();
			}
			
			if (type == OrderType.SCALE_OUT)
			{
				contingency = new ScaleOutStrategy();
			}
			
			if (type == OrderType.OCO)
			{
				contingency = new OcoContingency();
			}
			
			if (type == OrderType.OCA)
			{
				contingency = new OcaGroup();
			}
			
			// apply the persisted settings to the new contingency
			if( contingency != null )
			{ ContingencyXmlInterpretor.setXml(contingency, xml); }
			return contingency;
		}
		catch( Throwable t )
		{
			// Any failure in lookup, construction or XML interpretation is reported with this
			// class as origin and becomes a null result instead of propagating.
			ErrorReporter.report(t,OrderFactory.class);
			return null;
		}		
	}
	
	/**
	 * Finds the contract behind a source and converts it with ContractConverter.toGui; wrap uses
	 * this for every entry type.
	 */
	public static Contract extractOrder(Object o) {
		return ContractConverter.toGui(findOrder(o));
	}
	
	/**
	 * Resolves by source shape: a Contract is itself, an OrderEntry gives getPrice, a CVSOrder
	 * gives getContract, and a view recurses on its first element, so nested views are followed
	 * down their first elements. Anything else, including an OrderContingency, yields null.
	 */
	private static Contract findOrder(Object o) {
		if (o instanceof Contract) {
			return (Contract)o;
		}
		if (o instanceof OrderEntry) {
			return ((OrderEntry)o).getPrice();
		}
		if (o instanceof CVSOrder) {
			return ((CVSOrder)o).getContract();
		}
		if (o instanceof ObjectListView) {
			return findOrder(((ObjectListView)o).first());
		}
		
		return null;
	}
}
