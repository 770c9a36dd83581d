package ladder.chart;

import CVS.collections.DoubleSlice;

/**
 * Supplies a series to ChartView. A null result draws nothing.
 */
public interface DataProvider {
	
	/**
	 * Gets the data to render
	 * @return DoubleSlice
	 */
	DoubleSlice getData();
}
