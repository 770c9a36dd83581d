/*
 * Keeps a frame id and the names of several overlays. On execute it finds the chart once and hands
 * each name to ChartUndoHelper.removeOverlayFromChart in list order. Only the names are stored,
 * not any overlay settings.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.chart.ChartOverlay;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class RemoveOverlaysUndo implements Undoable {
	private String frameId= null;
	private ObjectList overlayIds= null;

	public RemoveOverlaysUndo(String frameId, ObjectList overlays) {
		try {
			// A null frame id, or a null or empty list, leaves both fields null, so execute skips.
			if (frameId != null && overlays != null && overlays.size() > 0) {
				this.frameId = frameId;
				this.overlayIds = new ObjectList(overlays.size());
				for (ChartOverlay co: (Iterable<ChartOverlay>) overlays) {
					// A null element throws here. The exception is caught and reported, leaving
					// frameId set and the name list partly filled.
					this.overlayIds.add(co.getOverlayName());
				}
			}
		} catch(Exception e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	@Override
	public void execute() {
		if (this.frameId != null && this.overlayIds != null && this.overlayIds.size() > 0) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(this.frameId);
			if (pane != null) {
				// If the chart is missing, nothing runs. Errors for each name are reported inside
				// the helper, so one failure does not stop the rest.
				for (String s: (Iterable<String>) this.overlayIds) {
					ChartUndoHelper.getInstance().removeOverlayFromChart(pane, s);
				}
			}
		}
	}

	@Override
	public void release() {
		this.frameId = null;
		if (this.overlayIds != null) {
			this.overlayIds.release();
			this.overlayIds = null;
		}		
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append("Chart - Remove multiple overlays. Frame id= ").append(this.frameId).append(" overlays id's= ");
		if (this.overlayIds != null) {
			for (String s: (Iterable<String>) this.overlayIds) {
				// Every name gets a trailing separator: names A and B give "A, B, ".
				sb.append(s).append(", ");
			}
		}
		return sb.toString();
	}
}
