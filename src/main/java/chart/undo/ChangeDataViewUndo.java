/*
 * Remembers a frame id and a data view string, and on execute sets that string as the time frame
 * of the chart found for the id.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class ChangeDataViewUndo implements Undoable {
	private String frameId;
	private String dataView;
	
	/**
	 * Nulls are stored as given; execute checks both fields and skips if either is null.
	 */
	public ChangeDataViewUndo(String frameId, String dataView) {
		this.frameId = frameId;
		this.dataView = dataView;
	}
	
	@Override
	public void execute() {
		if (frameId != null && dataView != null) {
			try {
				ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
				if (pane != null) {
					pane.setTimeFrame(dataView);
				}
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "UNDO - Change data view");
			}
		}
	}
	@Override
	public void release() {
		frameId = null;
		dataView = null;
	}
	
	public String toString() {
		return "Chart - Restoring data view to: " + dataView;
	}
}
