/*
 * Renders list cells by reusing one cell component per distinct list value, stored in a hashtable
 * keyed by that value. String values get a StringCellItem and all other values an
 * IndicatorCellItem, each built against the owning StudyAreaPanel.
 */
package CVS.chart;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class CachingCellRenderer implements ListCellRenderer {
    private Hashtable cache;
    final StudyAreaPanel owner;

    public CachingCellRenderer(StudyAreaPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.cache = new Hashtable();
    }

    public void clearCache() {
        cache.clear();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // A cache hit skips construction, but configure still runs on every call so the selection
        // state is always current; clearCache forces fresh components on the next paint.
        CellItem item = (CellItem) cache.get(value);
        if (item == null) {
            if (value instanceof String) {
                item = new StringCellItem(owner, value);
            } else {
                item = new IndicatorCellItem(owner, value);
            }
            cache.put(value, item);
        }
        item.configure(value, isSelected);
        // Every CellItem kept here must also be a Component, or this cast throws
        // ClassCastException.
        return (Component) item;
    }
}
