package CVS.chart;

/**
 * Supplies a series, plus the value, high, low, open and close of each item.
 */
public interface  DataSetProvider {
	SeriesAccessor getSeries();
	double getOpenValue(Object val);
	double getHighValue(Object val);
	double getLowValue(Object val);
	double getCloseValue(Object val);
	double getPointValue(Object val);
	char getSymbol();
}
