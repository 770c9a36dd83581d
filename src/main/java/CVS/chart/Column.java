/*
 * Holds one column's weight and the bounds that ChartLayout.layoutColumns assigns from it.
 */
package CVS.chart;

import java.awt.Rectangle;
import java.util.Objects;

class Column {
    double value;
    Rectangle bounds;

    Column(ChartLayout creator, double value) {
        Objects.requireNonNull(creator);
        this.value = value;
        bounds = new Rectangle(0, 0, 0, 0);
    }
}
