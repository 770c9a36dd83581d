/*
 * Records a drag of one chart primitive so an undo can replay it through the chart's
 * dragPrimitive, using the stored group id, primitive id and id table. The creation time is kept
 * so that merge can fold quick repeated drags of one primitive into a single step. execute does
 * nothing when any field is null or the table is empty. release clears the table and sets the
 * timestamp to -1.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.collections.NullSafeHashtable;
import CVS.util.ErrorReporter;
import CVS.workspace.MergeableUndoable;

public class PrimitiveDragUndo implements MergeableUndoable {
    private String frameId;
    private String primitiveId;
    private String groupId;
    private NullSafeHashtable primitiveIds;
    private long timestamp;

    public PrimitiveDragUndo(String frameId, String groupId, String primitiveId, NullSafeHashtable primitiveIds) {
        this.frameId = frameId;
        this.groupId = groupId;
        this.primitiveId = primitiveId;
        // The table reference is kept as is, and release clears it, which also empties it for any
        // other holder of the same table.
        this.primitiveIds = primitiveIds;
        // Wall-clock milliseconds, used only by merge.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void execute() {
        if (frameId != null && groupId != null && primitiveId != null && primitiveIds != null && primitiveIds.size() > 0) {
            ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
            if (pane != null) {
                try {
                    pane.dragPrimitive(groupId, primitiveId, primitiveIds);
                } catch (Exception e) {
                    ErrorReporter.report(e, getClass(), "UNDO - Primitive drag");
                }
            }
        }
    }

    @Override
    public void release() {
        frameId = null;
        primitiveId = null;
        groupId = null;
        timestamp = -1L;
        if (primitiveIds != null) {
            primitiveIds.clear();
            primitiveIds = null;
        }
    }

    // Drags of the same primitive less than two seconds apart count as one step.
    @Override
    public boolean merge(MergeableUndoable towardsUndoStack) {
        if (towardsUndoStack != null && towardsUndoStack instanceof PrimitiveDragUndo) {
            PrimitiveDragUndo uu = (PrimitiveDragUndo) towardsUndoStack;
            // All three ids must be equal and the incoming timestamp minus this one must be below
            // 2000: 1000 and 2500 give 1500 and merge. An incoming step with an older timestamp
            // gives a negative difference and also passes.
            return frameId.equals(uu.frameId) && groupId.equals(uu.groupId) && primitiveId.equals(uu.primitiveId) && (uu.timestamp - this.timestamp < 2000L);
        }
        return false;
    }

    public String toString() {
        return "Chart - Restore primitive drag. Frame id= " + frameId + " group id= " + groupId + " primitive id= " + primitiveId + " timestamp= " + timestamp;
    }
}
