/*
 * Null-object data set handed out for validated contracts: it has no source or fields, drops any
 * listener and never reports a format change, so a validated contract gets a non-null set that
 * carries no data.
 */
package CVS.cqg.nonoe.validation;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.DataSource2;
import CVS.quotes.ObservableDataSet;

import java.util.Objects;

class NullLevel2Subscription implements ObservableDataSet {

	NullLevel2Subscription(NonOeMarketDataSource owner) {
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
	public void addListener(DataSetListener listener) {

	}
	@Override
	public void removeListener(DataSetListener listener) {

	}
	/**
	 * Other
	 */
	@Override
	public boolean checkFormatChanged() {
		return false;
	}
	
}
