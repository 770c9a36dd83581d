package CVS.ComponentsV2;

import javax.swing.SwingConstants;

/**
 * Horizontal alignment of a text in its field; getValue gives the matching SwingConstants value.
 */
public enum Alignment2 {
    LEFT(SwingConstants.LEFT),
    RIGHT(SwingConstants.RIGHT),
    CENTERED(SwingConstants.CENTER);

    private final int value;

    Alignment2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
