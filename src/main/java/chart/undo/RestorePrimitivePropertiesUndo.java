/*
 * Records a primitive's chart name, group key, name and property XML, taken from its
 * ChartRefresher and the primitive, so an undo can write those properties back. It does this
 * through restorePrimitiveProperties on the chart found by that name.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.chart.gann.AbstractPrimitive;
import CVS.charts.primitives.ChartRefresher;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.xml.XmlNode;

public class RestorePrimitivePropertiesUndo implements Undoable {
	private String frameId;
	private String primitiveId;
	private String groupId;
	private XmlNode primitiveProps;
	
	public RestorePrimitivePropertiesUndo(ChartRefresher cr, AbstractPrimitive ap) {
		if (cr != null && ap != null) {
			try {
				// The frame id comes from the refresher's chart name, not from a caller argument.
				this.frameId = cr.getChartName();
				this.groupId = cr.getKey();
				this.primitiveId = ap.getName();
				if (ap.getProperties() != null) {
					// Without properties there is no XML, and execute skips.
					primitiveProps = ap.getProperties().getPropertyKind();
				}
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
		}
	}
	
	@Override
	public void execute() {
		if (frameId != null && groupId != null && primitiveId != null && primitiveProps != null) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
			if (pane != null) {
				try {
					// Exceptions are reported and the undo ends without rethrowing.
					pane.restorePrimitiveProperties(groupId, primitiveId, primitiveProps);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "UNDO - Edit primitive");
				}
			}
		}
	}
	@Override
	public void release() {
		frameId = null;
		groupId = null;
		primitiveId = null;
		primitiveProps = null;
	}
	
	public String toString() {
		return "Chart - Restore primitive properties.";
	}
}
