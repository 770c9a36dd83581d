/*
 * Pairs each alignment name with a fixed int code, which getValue returns unchanged.
 */
package CVS.ComponentsV2;

public enum FxItem {
    LEFT(2),
    RIGHT(4),
    CENTER(0),
    LEADING(10),
    TRAILING(11);

    private int value;

    private FxItem(int alignment) {
        this.value = alignment;
    }

    public int getValue() {
        return this.value;
    }
}
