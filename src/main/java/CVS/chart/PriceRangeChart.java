/*
 * Excel-backed chart whose rows become ChartBar bars, each filled by the RecordParser
 * IntervalRegistry returns for prange; markDone reaches the base class only while the chart has
 * not started.
 */
package CVS.chart;

import CVS.collections.ObjectList;

public class PriceRangeChart extends ExcelChartBase {
	private RecordParser writer;

	public PriceRangeChart(ChartDescriptor xDescriptor,
			DataSource2 dataSource, ChartSettings2 settings) {
		super(xDescriptor, dataSource, settings);
		this.writer = IntervalRegistry.getInstance()
				.getCachedPage("prange", (byte) 0);
	}

	@Override
	public void markDone() {
		if (!isStarted())
			super.markDone();
	}

	@Override
	public PriceBar nextRow() {
		return new ChartBar();
	}

	@Override
	public void appendRow(ObjectList record, PriceBar series) {
		if (this.writer != null)
			this.writer.parseRecord(record, series);
	}
}
