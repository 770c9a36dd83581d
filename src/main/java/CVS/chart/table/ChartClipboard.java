/*
 * Copies a chart's tabular data to the clipboard or wraps it as a Transferable. Both direct paths
 * build a ChartTableModel over the chart, data and mapper, wrap it in a ChartTable, optionally
 * reveal every indicator column, hand the table to a TableClipboardHandler, then release model,
 * table and handler in that order. copyToClipboard itself only submits a DialogLauncher to the
 * default ContextRegistry context.
 */
package CVS.chart.table;

import CVS.chart.AbstractChart;
import CVS.chart.CharMapper;
import CVS.chart.IndicatorsContainer;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Transferable;

public class ChartClipboard {

	/**
	 * Static-only utility; no instances.
	 */
	private ChartClipboard() {
	}

	public static void copyToClipboard(final AbstractChart chart, final IndicatorsContainer data, final CharMapper context, final boolean indicators) {
		if(chart == null || data == null || context == null) {
			return;
		}
		final ContextRegistry worker = ContextRegistry.getOrCreateInstance();
		worker.getDefaultContext().submit(new DialogLauncher(chart, data, context, indicators));
	}

	/**
	 * Failures anywhere in building or copying are reported, not thrown, so callers get no signal
	 * of failure.
	 */
	static void copySelectionToClipboard(final AbstractChart chart, final IndicatorsContainer data, final CharMapper context, final boolean indicators) {
		try {
			final ChartTableModel model = new ChartTableModel(chart, data, context);
			final ChartTable table = new ChartTable(model);
			if(indicators) {
				table.showAllIndicators();
			}
			final TableClipboardHandler clipboardHandler = new TableClipboardHandler(table);
			clipboardHandler.copyToClipboard();
			model.release();
			table.dispose();
			clipboardHandler.release();
		} catch(Exception e) {
			ErrorReporter.report(e, ChartClipboard.class, "Selection mode copy to clipboard");
		}
	}

	/**
	 * Returns null when any argument is null or the build fails; the Transferable is obtained
	 * before the table and handler are released.
	 */
	public static Transferable createTransferable(final AbstractChart chart, final IndicatorsContainer data, final CharMapper context, final boolean indicators) {
		try {
			if(chart == null || data == null || context == null) {
				return null;
			}
			final ChartTableModel model = new ChartTableModel(chart, data, context);
			final ChartTable table = new ChartTable(model);
			if(indicators) {
				table.showAllIndicators();
			}
			final TableClipboardHandler clipboardHandler = new TableClipboardHandler(table);
			final Transferable transferable = clipboardHandler.createTransferable();
			model.release();
			table.dispose();
			clipboardHandler.release();
			return transferable;
		} catch(Exception e) {
			ErrorReporter.report(e, ChartClipboard.class, "Get transferable data");
		}
		return null;
	}
}
