/*
 * Saves an overlay's synchronization settings and the enabled flag of a ManualRange so an undo can
 * put them back on the overlay found by frame id and overlay id. execute copies the saved settings
 * into the live overlay's sources, sets its position's enabled flag, and then rebuilds, updates
 * and repaints the overlays. isSameEditOverlay compares two such steps by ids, settings XML and
 * flag.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.chart.ChartOverlay;
import CVS.chart.ManualRange;
import CVS.chart.OverlayDescriptor;
import CVS.chart.OverlaySyncSettings;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.xml.XmlNode;

public class RestoreOverlayPropertiesUndo implements Undoable{
	private String frameId;
	private String overlayId;
	private OverlaySyncSettings overlayProps;
	private boolean overlayFlag;

	public RestoreOverlayPropertiesUndo(String frameId, String overlayId, OverlayDescriptor od, ManualRange mr) {
		if (frameId != null && overlayId != null && od != null && mr != null) {
			try {
				this.frameId = frameId;
				this.overlayId = overlayId;
				// With no synchronization settings, overlayProps stays null and execute does
				// nothing.
				if (od.getSynchronization() != null) {
					overlayProps = od.getSynchronization().copy();
				}
				// The flag is read from the ManualRange but is applied in execute to the overlay's
				// position.
				this.overlayFlag = mr.isEnabled();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
		}
	}

	@Override
	public void execute() {
		if (frameId != null && overlayId != null && overlayProps != null) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
            if (pane != null) {
                try {
                    ChartOverlay co = pane.getStudy(overlayId);
                    if (co != null) {
                        // Both values are written before rebuildOverlays, updateOverlays and
                        // repaint, so the chart redraws with the restored state.
                        co.getSources().getSynchronization().copyFrom(overlayProps);
                        co.getPosition().setEnabled(overlayFlag);
                        pane.rebuildOverlays();
                        pane.updateOverlays();
                        pane.repaint();
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(), "UNDO - Exception at restoring overlay properties.");
                }
            }
		}
	}

	@Override
	public void release() {
		frameId = null;
		overlayId = null;
		overlayProps = null;
	}

	public boolean isSameEditOverlay(RestoreOverlayPropertiesUndo other) {
		try {
			if (other == null) {
				return false;
			}
			if (this == other) {
				return true;
			}
			// Returns false when either side has been released or was never filled.
			if (frameId == null || overlayId == null || overlayProps == null ||
					other.frameId == null || other.overlayId == null || other.overlayProps == null) {
				return false;
			}
			XmlNode n1, n2;
			n1 = overlayProps.toElement();
			n2 = other.overlayProps.toElement();
			// Equal only when frame id, overlay id, settings XML (via isEqualTo) and flag all
			// match. Same ids and settings with flags true and false give false.
			if (n1 == null || n2 == null || !frameId.equals(other.frameId) || !overlayId.equals(other.overlayId) || !n1.isEqualTo(n2)
					|| overlayFlag != other.overlayFlag) {
				return false;
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, getClass(), "UNDO - edit overlay same check");
			return false;
		}
		return true;
	}

	public String toString() {
		return "Chart - Restore edit overlay. Frame id= " + frameId + " overlayId= " + overlayId;
	}
}
