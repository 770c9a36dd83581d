/*
 * Orders option series keys, first by days to expiry when the mode is BY_DTE, otherwise or on a
 * tie by the key's own ordering.
 */
package CVS.options.chain;

import CVS.ui.options.ExpiryOrder;
import CVS.util.ObjectComparator;

class SeriesComparator implements ObjectComparator {
    
	private ExpiryOrder sortMode;
    
	/**
	 * Constructor
	 * @param mode
	 */
	public SeriesComparator(ExpiryOrder mode) {
		this.sortMode = mode;
	}

    public int compareSeries(OptionSeriesKey seriesKey1, OptionSeriesKey seriesKey2) {
		// A null sort mode throws here.
		if (this.sortMode.equals(ExpiryOrder.BY_DTE)) {
			int dte1 = seriesKey1.getDaysToExpiry();
			int dte2 = seriesKey2.getDaysToExpiry();
			if (dte1 < dte2) {
				return -1;
			} else if (dte1 > dte2) {
				return 1;
			}
		}
    	// Equal days to expiry, or any other mode, fall back to year, month, deliverable and root.
    	return seriesKey1.compareTo(seriesKey2);
    }
    

	/** @see ObjectComparator#compare(Object, Object) **/
	@Override
	public int compare(Object key1, Object key2) {
		// Arguments that are not OptionSeriesKey throw ClassCastException.
		return compareSeries((OptionSeriesKey) key1, (OptionSeriesKey) key2);
	}

}
