package CVS.chart;

import CVS.collections.ObjectList;

public class PriceRangeSeries extends ExcelSpreadBase {
	private RecordParser writer;

	/**
	 * The reload task starts before writer is set; appendRow skips parsing while writer is null.
	 */
	public PriceRangeSeries(SpreadDescriptor source, DataSource2 dataSource,
			ChartSettings2 settings) {
		super(source, dataSource, settings);
		startReloadTask();
		this.writer = IntervalRegistry.getInstance()
				.getCachedPage("prange", (byte) 2);
	}

	@Override
	public void appendRow(ObjectList record, PriceBar series) {
		if (this.writer != null)
			this.writer.parseRecord(record, series);
	}
}
