package CVS.conditionalorders;

import java.util.Objects;

/**
 * This is a class that enables using string keys and strings that need to be
 * displayed to the user in a list or combo based on these keys.
 */
class ChartKey {
    /**
     * This is the identity of the entry. equals and hashCode use only the key, so two entries with
     * the same key but different labels are equal.
     */
    private String key;

    private String label;

    /**
     * Constructs a new chart key.
     */
    public ChartKey(ConditionalOrderDialog owner, String key, String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * @return Returns the label for this key.
     */
    public String toString() {
        // Returns the label rather than the key, so lists and combos show the user-facing text.
        return label;
    }

    /**
     * @return Returns the key specific for this composite.
     */
    public String getKey() {
        return key;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        ChartKey that = (ChartKey) obj;
        return Objects.equals(this.getKey(), that.getKey());
    }

    public int hashCode() {
        // Kept consistent with equals, which compares only the key.
        return this.getKey().hashCode();
    }
}
