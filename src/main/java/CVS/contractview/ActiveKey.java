package CVS.contractview;

/**
 * Keeps track of the currently active identity. Identities are compared by reference.
 */
public class ActiveKey {
    private volatile String value;
    private int counter;

    /**
     * Retrieve next unique identity
     *
     * @return identity to use
     */
    public String nextId() {
        return String.valueOf(counter++);
    }

    /**
     * Set the currently active identity
     *
     * @param value active identity
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Clear the active identity if it is the same as the identity passed
     *
     * @param value identity to remove
     */
    public void clearIfCurrent(String value) {
        if (this.value != value) {
            return;
        }
        this.value = null;
    }

    /**
     * Check if the identity passed is the current identity.
     *
     * @param value identity
     * @return <code>true</code> if the same.
     */
    public boolean isCurrent(String value) {
        return value == this.value;
    }

    /**
     * Check if the active key has been set.
     *
     * @return <code>true</code> if set,
     * <code>false</code> if not.
     */
    public boolean hasValue() {
        return this.value != null;
    }
}
