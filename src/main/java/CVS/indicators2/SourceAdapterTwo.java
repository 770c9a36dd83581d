package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapter that provides the true range values.
 */
class SourceAdapterTwo implements ValueFunction {
    /**
     * A reference to the parent.
     */
    final EmaCombinedIndicator owner;

    /**
     * Hidden.
     *
     * @param o
     *            The parent.
     */
    SourceAdapterTwo(EmaCombinedIndicator o) {
        // A null owner is rejected at construction.
        Objects.requireNonNull(o);
        owner = o;
    }

    /**
     * Query for the true range.
     *
     * @param k
     *            The entity to query.
     * @return The true range.
     */
    @Override
    public double value(Object k) {
        // Reads the owner's field on every call. The adapter is created by a field initializer,
        // before the owner's constructor assigns trueRange.
        return owner.trueRange.value(k);
    }
}
