/*
 * Holds one table's state: active, selected and dirty flags, a filter operation tree created with
 * the object, and an optional list of limits; markDirty sets dirty, and nothing here clears it.
 */
package CVS.deviations.table;

import CVS.collections.IntList;
import CVS.q.u.v.opm.OperationTree;

public class TableState {

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private boolean selected = false;
    private OperationTree filterModel = new OperationTree();
    private IntList limitCounter;
    private boolean active;
    private boolean dirty;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public OperationTree getFilterModel() {
        return filterModel;
    }

    public void addLimit(int limit) {
        // The list is created on the first addLimit, so hasLimits stays false until then; repeated
        // values are all kept.
        if (limitCounter == null) { limitCounter = new IntList(); }

        limitCounter.add(limit);
    }

    public boolean hasLimits() { return (limitCounter != null && limitCounter.size() > 0); }

    public void markDirty() { dirty = true; }

    public boolean isDirty() { return dirty; }

}
