/*
 * Snaps times down to fixed buckets of the descriptor's range in minutes, and fills rows through
 * the "intraday" parser at code 2 when the registry has one.
 */
package CVS.chart;

import CVS.collections.ObjectList;

public class FixedIntervalSeries extends ExcelSpreadBase {
	private long intervalMillis;
    private RecordParser m_parser;
	public FixedIntervalSeries(SpreadDescriptor spreadData, DataSource2 dataSource, ChartSettings2 settings) {
		super(spreadData, dataSource, settings);
		// Converts the range from minutes to milliseconds: a range of 5 gives 300000, and a range
		// of 0 makes the later divisions throw ArithmeticException.
		intervalMillis = spreadData.getResRange() * 60l * 1000l;
		startReloadTask();
		m_parser = IntervalRegistry.getInstance().getCachedPage("intraday", (byte)2);
	}
    @Override
    public void appendRow(ObjectList record, PriceBar b) {
        if (m_parser != null) m_parser.parseRecord(record, b);
    }
    @Override
    public long toChartTime(long actualTime) {
		// Floors to a bucket boundary: with 300000, a time of 1000000 becomes 900000.
		return actualTime / intervalMillis * intervalMillis;
	}

	@Override
	public long toBarTime(long actualTime, int basis) {
		return actualTime / intervalMillis * intervalMillis;
	}

	@Override
	protected boolean isReversed() {
		return false;
    }
}
