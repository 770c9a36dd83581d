/*
 * Holds one untyped value; the owner is checked for null but not kept.
 */
package CVS.chart;

import java.util.Objects;

class ValueHolder {
    Object value;

    ValueHolder(final NewChartDialog owner) {
        Objects.requireNonNull(owner);
    }
}
