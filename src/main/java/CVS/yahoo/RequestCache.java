/*
 * Plain holder of the parameters and result of the last getLastBar call. requestChart reads and
 * writes it under a lock on this object. The constructor only checks that the loader is non-null
 * and keeps no reference to it.
 */
package CVS.yahoo;

import CVS.contract.Contract;
import CVS.quotes.BarType2;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBarReader;

import java.util.Objects;

/**
* Parametry i rezul'tat poslednego zaprosa tekushchego bara.
*/

class RequestCache {
	public Contract	source;
	public BarType2	period;
	public int				index;
	public RangeUnit	priceType;
	public long				timestamp; 	// vremya
	public ReportBarReader	chart;	 	// grafik

	RequestCache(YahooChartLoader loader) {
		Objects.requireNonNull(loader);
	}
}
