package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that a lookup pane saves with saveState and reads back in restoreState. Lists put
 * as views are copied, so the saved state keeps its contents when the pane's lists change.
 */
public class PanelState {

    private final Map<String, Object> values = new HashMap<>();

    private final ObjectList copies = new ObjectList(1);

    public void put(String key, Object value) {
        if (value instanceof ObjectListView) {
            ObjectList copy = new ObjectList(((ObjectListView) value).size());
            copy.addAll((ObjectListView) value);
            this.copies.add(copy);
            value = copy.getView();
        }
        this.values.put(key, value);
    }

    public Object get(String key) {
        return this.values.get(key);
    }

    /**
     * The list saved under key; an empty list when nothing was saved there.
     */
    public ObjectListView getList(String key) {
        Object value = this.values.get(key);
        if (value instanceof ObjectListView) {
            return (ObjectListView) value;
        }
        if (value instanceof ObjectList) {
            return ((ObjectList) value).getView();
        }
        ObjectList empty = new ObjectList(1);
        this.copies.add(empty);
        return empty.getView();
    }

    public ObjectListView getListView(String key) {
        return getList(key);
    }

    /**
     * Takes in the values of a nested pane's state, so one state restores both panes.
     */
    public void addChild(PanelState child) {
        if (child == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : child.values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void release() {
        this.values.clear();
        for (int i = 0; i < this.copies.size(); i++) {
            ((ObjectList) this.copies.get(i)).release();
        }
        this.copies.clear();
    }
}
