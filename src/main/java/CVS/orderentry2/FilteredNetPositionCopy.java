package CVS.orderentry2;

import CVS.util.CompositeFilter;
import CVS.util.ObjectFilter;

/**
	FilteredNetPositionCopy is a FilteredNetPosition that keeps its own references to the source and the filters.
	For a detailed description, see FilteredNetPosition.
*/
public class FilteredNetPositionCopy extends FilteredNetPosition {

private NetPosition source;
private CompositeFilter filter;
private ObjectFilter tradingFilter;
private ObjectFilter riskFilter;

public FilteredNetPositionCopy(NetPosition source,CompositeFilter newSource,ObjectFilter newTradingFilter,ObjectFilter newRiskFilter) {
	super(source,newSource,newTradingFilter,newRiskFilter);
	// These are assigned only after the superclass constructor has already run recalculate() using
	// its own copies.
	this.source=source;
	this.filter=newSource;
	this.tradingFilter=newTradingFilter;
	this.riskFilter=newRiskFilter;
}

@Override
public void release() {
	if (isReleased2())
		return;
	// The fields are cleared before super.release(), which then checks isReleased2() itself and
	// releases the rest.
	source=null;
	filter=null;
	tradingFilter=null;
	riskFilter=null;
	super.release();
}

//////////////////////////////////////// CLONE /////////////////////////////////
@Override
public Object clone() {
	// Building from this class's fields keeps the clone a FilteredNetPositionCopy.
	return new FilteredNetPositionCopy(source, filter, tradingFilter, riskFilter);
}

} // End Class
