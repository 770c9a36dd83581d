package CVS.orderentry2;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.text.OeLogger;
import CVS.dom.connection.OrderEntry;
import CVS.util.CompositeFilter;
import CVS.util.ObjectFilter;

/**
	FilteredNetPosition wraps another NetPosition and applies a filter to its positions.
	The filtered positions are clones of the source positions whose quantities are set according to the trading and risk filters.
*/
public class FilteredNetPosition extends NetPosition implements Cloneable {

private NetPosition source;
private ContractProfitEngine filteredPosition;
private CompositeFilter filter;
private ObjectFilter tradingFilter;
private ObjectFilter riskFilter;

/** maps each source position to its filtered clone */
private NullSafeHashtable filteredPositions=new NullSafeHashtable();
/** maps each filtered clone to its source position */
private NullSafeHashtable reverseMap=new NullSafeHashtable();

public FilteredNetPosition(NetPosition source,CompositeFilter newSource,ObjectFilter newTradingFilter,ObjectFilter newRiskFilter) {
	super(source.getContract(), source.getPosition());
	// these must be set before recalculate()
	this.source=source;
	this.filter=newSource;
	this.tradingFilter=newTradingFilter;
	this.riskFilter=newRiskFilter;
	// recalculate() and fireMarketPriceUpdated() do nothing until this field is set, so it must be
	// created before the two calls below.
	this.filteredPosition=new ContractProfitEngine(getInstrument());
	recalculate();
	fireMarketPriceUpdated();
}

/**
	release resources held.
*/
@Override
public void release() {
	// Repeated calls return early, so release is safe to call more than once.
	if (isReleased2())
		return;
	filteredPositions.clear();
	reverseMap.clear();
	if (filteredPosition!=null)
		filteredPosition.release();
	source=null;
	filter=null;
	tradingFilter=null;
	riskFilter=null;
	super.release();
}

//////////////////////////////////////// CLONE /////////////////////////////////
@Override
public Object clone() {
	// The clone gets its own clones and maps; only the source and the filters are shared.
	return new FilteredNetPosition(source, filter, tradingFilter, riskFilter);
}

/**
	Recalculates the filtered position.
*/
@Override
protected void recalculate() {
	if (this.filteredPosition==null)
		return;
	this.filteredPosition.clearOrders();
	final var positions=source.getPositionSnapshot();
	final ObjectList localList;
	// trackPositions takes this same lock again; Java monitors are reentrant, so this does not
	// block.
	synchronized (positions.getList()) {
		trackPositions(positions);
		localList=new ObjectList(positions.size());
		for (int i=0;i<positions.size();++i) {
			final var position=(OrderEntry)positions.get(i);
			if (filter!=null && filter.accepts(position)) {
				final var clonedPosition=filteredPositions==null?null:(OrderEntry)filteredPositions.get(position);
				if (clonedPosition==null) {
					OeLogger.logger.logAtLevel("CVSFilteredNetPosition->update()->filteredPosition==null, position="+position,(byte)2);
					// trackPositions has just cloned every listed position, so a miss is logged
					// and that position is skipped.
					continue; // ignore positions that have no filtered clone
				}
				final boolean isTrading=filter.isEnabled(tradingFilter);
				final boolean isRisk=filter.isEnabled(riskFilter);
				// Order quantity 10 with 4 unoffset gives 10 with both filters, 4 for trading
				// only, and 6 for risk only. With neither filter, the clone keeps its earlier
				// quantity and is still added.
				if (isTrading && isRisk) {
					final var quantity=position.getOrderQuantity();
					clonedPosition.setOrderQuantity(quantity);
					clonedPosition.setLastQuantity(quantity);
				}
				if (isTrading && !isRisk) {
					final var netPosition=source.getPosition();
					final var quantity=netPosition==null?0:netPosition.getUnoffsetQuantity(position);
					clonedPosition.setOrderQuantity(quantity);
					clonedPosition.setLastQuantity(quantity);
				}
				if (!isTrading && isRisk) {
					final var netPosition=source.getPosition();
					final var quantity=position.getOrderQuantity() - (netPosition==null?0:netPosition.getUnoffsetQuantity(position));
					clonedPosition.setOrderQuantity(quantity);
					clonedPosition.setLastQuantity(quantity);
				}
				localList.add(clonedPosition);
			}
		}
	}
	// The clones are handed to the engine after the source list's lock is released.
	this.filteredPosition.addOrders(localList.getView());
	localList.release();
	super.recalculate();
}

/**
	@return the filtered position.
*/
@Override
public ContractProfitEngine getPosition() {
	return filteredPosition;
}

/**
	remove the clones of positions that are no longer present, and add a filtered clone for each new position.
*/
private void trackPositions(ObjectListView positions) {
	final var removePositions=new ObjectList();
	//collect all tracked positions
	{
		// Every tracked key starts out as a removal candidate; anything still left after the merge
		// is gone from the source.
		for (final var keys=filteredPositions.keys();keys.hasMoreElements();) {
			removePositions.add((OrderEntry)keys.nextElement());
		}
	}

	//merge: remove positions as found. missing positions will be created.
	synchronized (positions.getList()) {
		for (int i=0;i<positions.size();++i) {
			final var position=(OrderEntry)positions.get(i);
			var clonedPosition=(OrderEntry)filteredPositions.get(position);
			if (clonedPosition==null) {
				clonedPosition=(OrderEntry)position.clone();
				filteredPositions.put(position,clonedPosition);
				reverseMap.put(clonedPosition,position);
			}
			removePositions.removeIdentity(position);
		}
	}
	//remove the clones of positions that are not in the input
	for (int i=0;i<removePositions.size();++i) {
		final var position=(OrderEntry)removePositions.get(i);
		// The clone is looked up before the forward entry is removed, because it is needed to drop
		// the reverse entry.
		final var clonedPosition=(OrderEntry)filteredPositions.get(position);
		filteredPositions.remove(position);
		reverseMap.remove(clonedPosition);
	}
	removePositions.release();
}

/**
	copies the reference tick of the unfiltered position to the filtered position.
*/
@Override
protected void fireMarketPriceUpdated() {
	if (filteredPosition==null)
		return;
	// super.getPosition() is the unfiltered position, since this class overrides getPosition to
	// return the filtered one.
	final var position=super.getPosition();
	filteredPosition.setReferenceTick(position.getReferenceTick());
	super.fireMarketPriceUpdated();
}

}
