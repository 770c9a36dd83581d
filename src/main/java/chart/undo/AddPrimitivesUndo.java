/*
 * Snapshots every drawing primitive reachable from a list of item references so an undo step can
 * restore them to a chart frame. For each ItemRef, the constructor walks its ChartRefresher and
 * stores each primitive's name, its drawing type from DrawingRegistry, the refresher key as group
 * id, and its XML as a PrimitiveEntry. execute finds the chart by frame id and calls
 * restorePrimitive once per entry. release clears the entries and drops the list.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.chart.ItemRef;
import CVS.chart.gann.AbstractPrimitive;
import CVS.charts.primitives.ChartRefresher;
import CVS.charts.primitives.DrawingRegistry;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class AddPrimitivesUndo implements Undoable {
	String frameId = null;
	ObjectList primitives = null;

	public AddPrimitivesUndo(String frameId, ObjectList primitiveList) {
		if (frameId != null && primitiveList != null) {
			try {
				this.frameId = frameId;
				// The list is flat: one ItemRef whose refresher holds three primitives gives three
				// entries that share one group id.
				this.primitives = new ObjectList();
				DrawingRegistry reg = DrawingRegistry.getInstance();
				for (ItemRef item: (Iterable<ItemRef>) primitiveList) {
					if (item != null) {
						ChartRefresher cr = item.getPrimitive();
						if (cr != null) {
							String groupId = cr.getKey();
							// Null items, refreshers and primitives are skipped without error.
							for (int i = 0; i < cr.getPrimitiveCount(); i++) {
								AbstractPrimitive ap = cr.getPrimitive(i);
								if (ap != null) {
									PrimitiveEntry se = new PrimitiveEntry(this, ap.getName(), reg.getDrawingName(ap), groupId, ap.toXml());
									primitives.add(se);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass());
			}
		}
	}

	@Override
	public void execute() {
		if (frameId != null && primitives != null) {
			ChartContainer2 chart = ChartUndoHelper.getInstance().findChart(frameId);
			if (chart != null) {
				try {
					// The try surrounds the whole loop, so one exception stops the remaining
					// entries while those already restored stay on the chart.
					for (PrimitiveEntry entry: (Iterable<PrimitiveEntry>) primitives) {
						chart.restorePrimitive(entry.groupId, entry.primitiveId, entry.primitiveType, entry.properties);
					}
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "Exceptiona at restoring multiple primitive");
				}
			}
		}
	}

	@Override
	public void release() {
		frameId = null;
		if (primitives != null) {
			for (PrimitiveEntry en: (Iterable<PrimitiveEntry>) primitives) {
				if (en != null) {
					en.clear();
				}
			}
			// Once released, toString shows the count as "-".
			primitives = null;
		}
	}

	public String toString() {
		return "Chart - Add multiple primitives. (count= " + (primitives == null ? "-" : String.valueOf(primitives.size())) + ")";
	}
}
