/*
 * Records several chart overlays so an undo step can add them back to a chart frame. The
 * constructor turns each overlay's sources and position into XML, tags the sources XML with the
 * overlay's index in the input list, and keeps each pair as an OverlayEntry. execute finds the
 * chart by frame id through ChartUndoHelper, adds every pair back in captured order, and then
 * reselects the remembered overlay. release clears each entry and releases the list.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.chart.ChartOverlay;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.xml.XmlNode;

public class AddOverlaysUndo implements Undoable {
	private String frameId = null;
	private String selectedOverlayId = null;
	private ObjectList overlays = null;
	
	/**
	 * A null frame id, or a null or empty list, leaves every field null, so execute does nothing.
	 * If the loop throws partway, the entries captured so far are kept.
	 */
	public AddOverlaysUndo(String frameId, ObjectList overlays, String selectedOverlayId) {
		if (frameId != null && overlays != null && overlays.size() > 0) {
			try {
                this.frameId = frameId;
                this.selectedOverlayId = selectedOverlayId;
				// Capacity matches the input size, but null overlays are skipped, so the list can
				// end up shorter.
				this.overlays = new ObjectList(overlays.size());
				for (int i = 0; i < overlays.size(); i++) {
					ChartOverlay co = (ChartOverlay)overlays.get(i);
					if (co != null) {
						XmlNode s = co.getSources().toSettings();
						// The index counts null slots too: for input [A, null, B], B is stored
						// with overlay_index "2".
						s.setAttribute("overlay_index", String.valueOf(i));
						XmlNode p = co.getPosition().toSettings();
						this.overlays.add(new OverlayEntry(this, s, p));
					}
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass());
			}
		}
	}

	@Override
	public void execute() {
		if (frameId != null && overlays != null) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
			if (pane != null) {
				try {
					// Entries are replayed in the same order they were captured.
					for (OverlayEntry en: (Iterable<OverlayEntry>) overlays) {
						ChartUndoHelper.getInstance().addOverlayToChart(pane, en.start, en.end);
					}
					// The selection is restored only after every overlay has been added back.
					if (selectedOverlayId != null) {
						ChartUndoHelper.getInstance().selectPrimitive(frameId, selectedOverlayId);
					}
				} catch (Exception e) {
					ErrorReporter.report(e, this.getClass(), "UNDO - Exceptiona at restoring multiple overlays.");			
				}
			}
		}
	}
	
	@Override
	public void release() {
		frameId = null;
        selectedOverlayId = null;
		if (overlays != null) {
			for (OverlayEntry en: (Iterable<OverlayEntry>) overlays) {
				if (en != null) {
					en.clear();
				}
			}
			overlays.release();
		}
	}

	public String toString() {
		return "Chart - Add multiple overlays. (count= " + 
				(overlays == null ? "-" : String.valueOf(overlays.size())) + ") |selectedOverlayId= " + selectedOverlayId;
	}
}
