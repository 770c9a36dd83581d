/*
 * One printed column: the quote field it shows, its measured pixel width and its index into
 * CellGrid's columns and values.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class ColumnSpec {
    QuoteField type;
    int width;
    private int index;

    public ColumnSpec(QuoteGridRenderer r, QuoteField t, int w, int i) {
        super();
        Objects.requireNonNull(r);
        type = t;
        width = w;
        index = i;
    }

    public String getName() {
        return type.getHeader();
    }

    public int getWidth() {
        return width;
    }

    public int getIndex() {
        return index;
    }
}
