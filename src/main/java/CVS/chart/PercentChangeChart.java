/*
 * Excel-backed chart whose rows become TimeBucket bars, each filled by the RecordParser
 * IntervalRegistry returns for pchange; markDone reaches the base class only while the chart has
 * not started.
 */
package CVS.chart;

import CVS.collections.ObjectList;

public class PercentChangeChart extends ExcelChartBase {

	private RecordParser writer;

	public PercentChangeChart(ChartDescriptor xDescriptor,
			DataSource2 dataSource, ChartSettings2 settings) {
		super(xDescriptor, dataSource, settings);
		this.writer = IntervalRegistry.getInstance()
				.getCachedPage("pchange", (byte) 0);
	}

	@Override
	public void markDone() {
		if (!isStarted()) {
			super.markDone();
		}
	}

	@Override
	public PriceBar nextRow() {
		return new TimeBucket();
	}

	@Override
	public void appendRow(ObjectList record, PriceBar series) {
		if (this.writer != null)
			this.writer.parseRecord(record, series);
	}
}
