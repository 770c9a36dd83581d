package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class StripStore extends SelectionItem {
    private ObjectList strips;

    public StripStore(String name, ObjectList strips) {
        super(ProductCategory.STRIPS, name, null);
        // A null list becomes empty, so the builder loops zero times.
        this.strips = strips == null ? new ObjectList(0) : strips;
    }

    public ObjectListView getStrips() {
        return strips == null ? null : strips.getView();
    }
}
