/*
 * Null-object depth feed returned for validated contracts: source, fields and thread are null,
 * listeners are ignored, halt does nothing and the format never changes. Its constructor only
 * checks that the owner is non-null and keeps no reference to it.
 */
package CVS.cqg.nonoe.validation;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSource2;
import CVS.quotes.DepthListener;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.TimeWindow;

import java.util.Objects;

class NullRealTimeSubscription implements MarketDepthFeed {

	NullRealTimeSubscription(NonOeMarketDataSource owner) {
		Objects.requireNonNull(owner);
	}
	/**
	 * Datasource
	 */
	@Override
	public DataSource2 getSource() {
		return null;
	}
	@Override
	public DataSetFields getFields() {
		return null;
	}
	/**
	 * Listener 
	 */
	@Override
	public void addListener(DepthListener listener) {

	}
	@Override
	public void removeListener(DepthListener listener) {
		
	}
	/**
	 * Other
	 */
	@Override
	public TimeWindow getThread() {
		return null;
	}
	@Override
	public void halt() {
		
	}
	@Override
	public boolean checkFormatChanged() {
		return false;
	}
	
}
