package CVS.chart.table;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.chart.export.ExportFormat;

import java.awt.Component;

/**
 * Writes a chart's tabular data to the chosen file while the waiting window named after the task
 * is shown.
 */
class TableExportThread extends WaitingThread {

	private final ChartTable table;
	private final String path;
	private final ExportFormat format;

	TableExportThread(final Component parent, final String taskName, final ChartTable table, final String path, final ExportFormat format) {
		super(parent, taskName);
		this.table = table;
		this.path = path;
		this.format = format;
	}

	@Override
	protected void doWork() {
		ChartExporter.exportToFile(table, path, format);
	}
}
