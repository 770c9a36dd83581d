package CVS.chart;

/**
 * Shared factory that picks a series implementation by algorithm code; unsupported codes give
 * null.
 */
public class ChartSeriesFactory {
	private static ChartSeriesFactory instance = null;
	private ChartSeriesFactory() {
		
	}
	
	public static ChartSeriesFactory getInstance() {
		if (instance == null) {
			instance = new ChartSeriesFactory();
		}
		return instance;
	}
	
	public SeriesBuffer createRangeSeries(SeriesAccessor start, byte algorithm, int kind) {
		// Only algorithm 1 yields a series; callers must handle null for every other code.
		if (algorithm == 1) {
			return new JitterSeries(start, kind);
		}
		 return null;
	}
	
	/* Creates the data series for the given series type, or returns null for an unsupported algorithm
	 * 
	 * @param start series accessor the series is built on
	 * @param seriesType intraday, tick, day or another period type
	 * @param isTradingHours trading hours setting passed to the intraday series
	 * @param chartSize  charts point count
	 */
	public  SeriesBuffer createDataSeries(SeriesAccessor start, byte algorithm, String seriesType, int isTradingHours, int chartSize){
		// Only algorithm 0 is handled; seriesType must be non-null, and any name other than
		// intraday, tick or day goes to PeriodSeriesBuilder.
		if (algorithm == 0) {
			if (seriesType.equals("intraday")) {
				return new SeriesUpdater2 (start, chartSize, isTradingHours);
			} else if (seriesType.equals("tick")) {
				return new RandomTickSeries (start, chartSize);
			} else if (seriesType.equals("day")) {
				return new ChartPointUpdater(start, chartSize); 
			} else {				
				return new PeriodSeriesBuilder(start, seriesType, chartSize); 
			}
		} 
		// Fall back
		return null;
	}
	
	 
}
