/*
 * Holds a quote column's key name, display text, label and position; equality and hashing depend
 * on the name alone.
 */
package CVS.snapshot;

class SnapshotKey {

    private String name;
    private String text;
    private int index;
    private String description;


    public SnapshotKey(String key, QuoteColumn column, int i) {
        super();
        name = key;
        text = column.toString();
        index = i;
        description = column.getLabel();
    }


    /**
     * Keys with the same name are equal even when their text, index or description differ; objects
     * of any other class compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        try {
            SnapshotKey c = (SnapshotKey) o;
            return name.equals(c.name);
        } catch (ClassCastException c1) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is not part of equals or hashCode, so it can change while the key sits in a hash
     * set or map.
     */
    public void setIndex(int newValue) {
        index = newValue;
    }

    @Override
    public String toString() {
        return text;
    }

    public String getDescription() {
        return description;
    }

}
