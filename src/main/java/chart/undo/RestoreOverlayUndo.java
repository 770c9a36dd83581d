/*
 * Captures one overlay's sources and position as XML, with the sources XML tagged by the overlay's
 * index, so an undo can add it back to a chart frame and reselect the overlay that was selected.
 * execute hands both XML nodes to ChartUndoHelper.addOverlay, which applies them through
 * setModels. It then calls selectPrimitive when a selected id was recorded.
 */
package chart.undo;

import CVS.chart.ChartOverlay;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.xml.XmlNode;

public class RestoreOverlayUndo implements Undoable {
	private String frameId;
	private String selectedOverlayId;
	private XmlNode overlayProps;
	private XmlNode overlayStyle;

	public RestoreOverlayUndo(String frameId, ChartOverlay overlay, int overlayIndex, String selectedOverlayId) {
		// A negative index leaves the step empty.
		if (frameId != null && overlay != null && overlayIndex > -1) {
			try {
				this.frameId = frameId;
				if (overlay.getSources() != null) {
					overlayProps = overlay.getSources().toSettings();
					// Stored as text in overlay_index, the same attribute AddOverlaysUndo writes.
					overlayProps.setAttribute("overlay_index", String.valueOf(overlayIndex));
				}
				if (overlay.getPosition() != null) {
					overlayStyle = overlay.getPosition().toSettings();
				}
				this.selectedOverlayId = selectedOverlayId;
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
		}
	}

	@Override
	public void execute() {
		// Both XML parts are required, so an overlay missing its sources or its position gives a
		// step that does nothing.
		if (frameId != null && overlayProps != null && overlayStyle != null) {
			ChartUndoHelper.getInstance().addOverlay(frameId, overlayProps, overlayStyle);
			if (selectedOverlayId != null) {
				ChartUndoHelper.getInstance().selectPrimitive(frameId, selectedOverlayId);
			}
		}
	}

	@Override
	public void release() {
		frameId = null;
		selectedOverlayId = null;
		overlayProps = null;
		overlayStyle = null;
	}

	public String toString() {
		return "Chart - Restoring an overlay. |selectedOverlayId= " + selectedOverlayId;
	}
}
