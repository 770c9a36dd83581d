/*
 * Freezes a FillSource. The constructor copies the source's current fills and open-position
 * snapshot into lists this object owns, and serves them back through the FillSource interface.
 * Entries added to or removed from the source later are not seen here. A null source gives two
 * empty lists.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class SummarySnapshot extends LifecycleObject implements FillSource {
    private ObjectList fills;
    private ObjectList openPositions;

    public SummarySnapshot(FillSource fillSource) {
        if (fillSource != null) {
            ObjectListView objectListView = fillSource.getFills();
            // Capacity matches the source view, so adding all of it needs no resizing.
            this.fills = new ObjectList(objectListView.size());
            this.fills.addAll(objectListView);
            objectListView = fillSource.getSnapshot();
            this.openPositions = new ObjectList(objectListView.size());
            this.openPositions.addAll(objectListView);
        } else {
            this.fills = new ObjectList(0);
            this.openPositions = new ObjectList(0);
        }
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Frees both owned lists; release() is the only place they are freed.
        this.fills.release();
        this.openPositions.release();
        super.release();
    }

    @Override
    public ObjectListView getFills() {
        return this.fills.getView();
    }

    @Override
    public ObjectListView getSnapshot() {
        return this.openPositions.getView();
    }
}
