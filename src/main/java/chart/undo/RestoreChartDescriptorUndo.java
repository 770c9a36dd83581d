/*
 * Turns a SeriesDescriptor into XML at construction. On execute, ChartUndoHelper.loadChart parses
 * it back and loads it into the chart found by frame id.
 */
package chart.undo;

import CVS.chart.SeriesDescriptor;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.xml.XmlNode;

public class RestoreChartDescriptorUndo implements Undoable {
	private String frameId;
	private XmlNode chartDescriptor;
	
	public RestoreChartDescriptorUndo(String frameId, SeriesDescriptor dataSource) {
		if (frameId != null && dataSource != null) {
			try {
				this.frameId = frameId;
				// If serialization throws, frameId is still set but chartDescriptor stays null, so
				// execute skips.
				chartDescriptor = SeriesDescriptor.toXml(dataSource);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
		}
	}
	
	@Override
	public void execute() {
		if (frameId != null && chartDescriptor != null) {
			ChartUndoHelper.getInstance().loadChart(frameId, chartDescriptor);
		}
	}
	
	@Override
	public void release() {
		frameId = null;
		chartDescriptor = null;
	}
	
	public String toString() {
		return "Chart - Restoring chart descriptor.";
	}
}
