/*
 * Base tree item holding a key, a display name and a mutable selection flag; toString returns the
 * display name.
 */
package CVS.M.treefilter.view;

public class SelectableItem {

    private String key;
    private String displayName;
    private boolean selected;

    public SelectableItem(String key, String label) {
        this.key = key;
        this.displayName = label;
        this.selected = false;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean sel) {
        this.selected = sel;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Equality uses only the display name, so two items with different keys but the same label are
     * equal. Selection is left out, so toggling an item keeps its hash code stable inside
     * hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof SelectableItem) {
            SelectableItem item = (SelectableItem) obj;

            return (item.displayName.equals(this.displayName));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return displayName.hashCode();
    }
}
