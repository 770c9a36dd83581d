package CVS.whatif.plotter;

import java.awt.Color;

/**
 * The line style of one chart series: its color. Two styles of the same color are equal.
 */
class EntryRow {
    private final Color color;

    EntryRow(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof EntryRow) && java.util.Objects.equals(color, ((EntryRow) o).color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return String.valueOf(color);
    }
}
