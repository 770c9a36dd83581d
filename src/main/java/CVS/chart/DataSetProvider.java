package CVS.chart;

/**
 * Supplies a series, plus open, high, low, close and volume per item.
 */
public interface  DataSetProvider {
	SeriesAccessor getSeries();
	double getOpenValue(Object val);
	double getHighValue(Object val);
	double getLowValue(Object val);
	double getCloseValue(Object val);
	double getVolume(Object val);
	char getSymbol();
}
