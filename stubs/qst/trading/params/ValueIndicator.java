// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

import java.awt.Color;

/** An indicator, named by its descriptor text such as "Name(p1, p2)", with the colors of its components. */
public class ValueIndicator extends Value {
    private final String value;
    private final Color[] colors;

    /** An indicator with its own colors. */
    public ValueIndicator(String value) {
        this(value, null);
    }

    public ValueIndicator(String value, Color[] colors) {
        super(EParamType.INDICATOR);
        this.value = value;
        this.colors = colors;
    }

    public String value() {
        return value;
    }

    public Color[] colors() {
        return colors;
    }

    @Override
    protected Object content() {
        return new Object[] {value, colors};
    }

    @Override
    public String toString() {
        return value;
    }
}
