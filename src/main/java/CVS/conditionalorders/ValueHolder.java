package CVS.conditionalorders;

/**
 * A Holder of an int value.
 */
public class ValueHolder {

    /**
     * Set only by the constructor and never reassigned, so the held value is fixed once built.
     */
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
