package CVS.deviation;

import CVS.volatility.TickOffset;

/**
 * Deviation analysis results per tick offset.
 */
public class DeviationResult {

    /**
     * Whether the result is complete.
     * <p>
     * Defaults to incomplete.
     */
    private boolean valid = false;

    /**
     * Time when the instance was created.
     */
    private long createdTime;

    /**
     * Centered deviation valueAt.
     */
    private double[] values;

    /**
     * Centered deviation valueStepCount.
     */
    private int[] counts;

    /**
     * Deviation absolute prices.
     */
    private double[] adjustments;

    /**
     * Deviation scaled values.
     */
    private double[] scaledAdjustments;

    /**
     * Explains how the deviation was calculated.
     */
    private TooltipProvider source;

    /**
     * Stores the calculated description.
     */
    private String description;

    /**
     * The pnl version of the deviation.
     */
    public double pnl;

    /**
     * The margin expressed in ticks.
     */
    public int quantity;

    /**
     * Number of ticks above and below
     * the centered deviation.
     */
    private int size;

    /**
     * For/if known, shows the prices used for calculation
     * of the current deviation.
     */
    private PricingSource pricesSet;

    /**
     * Caching the calculation.
     */
    private TickOffset lastKey;

    /**
     * Stored for speed.
     */
    private int lastIndex;

    /**
     * Makes an ROI deviation set.
     */
    public DeviationResult(int size) {
        this.size = size;
        createdTime = System.currentTimeMillis();

        // One slot for offset 0 plus size slots on each side: size 4 gives 9.
        int length = (size << 1) + 1;
        values = new double[length];
        counts = new int[length];
        adjustments = new double[length];
        scaledAdjustments = new double[length];
    }

    /**
     * @return the number of ticks above and below.
     */
    public int getSize() {
        return size;
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @return the amount at the selected offset.
     */
    public double getValue(TickOffset change) {
        int index = indexOf(change);
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        else {
            // Offsets outside the range read as NaN; setters ignore them.
            return Double.NaN;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @param value the amount at the selected offset.
     */
    public void setValue(TickOffset change, double value) {
        int index = indexOf(change);
        if (index >= 0 && index < values.length) {
            values[index] = value;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @return the count item at the selected offset.
     */
    public int getCount(TickOffset change) {
        int index = indexOf(change);
        if (index >= 0 && index < counts.length) {
            return counts[index];
        }
        else {
            // Out-of-range counts read as Integer.MAX_VALUE, not 0.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @param count the count item at the selected offset.
     */
    public void setCount(TickOffset change, int count) {
        int index = indexOf(change);
        if (index >= 0 && index < counts.length) {
            counts[index] = count;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @return the price item at the selected offset.
     */
    public double getAdjustment(TickOffset change) {
        int index = indexOf(change);
        if (index >= 0 && index < adjustments.length) {
            return adjustments[index];
        }
        else {
            return Double.NaN;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @param price the price item at the selected offset.
     */
    public void setAdjustment(TickOffset change, double price) {
        int index = indexOf(change);
        if (index >= 0 && index < adjustments.length) {
            adjustments[index] = price;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @return the scaled item at the selected offset.
     */
    public double getScaledAdjustment(TickOffset change) {
        int index = indexOf(change);
        if (index >= 0 && index < scaledAdjustments.length) {
            return scaledAdjustments[index];
        }
        else {
            return Double.NaN;
        }
    }

    /**
     * Use the change key for lookup.
     * @param change the offset, generic.
     * @param price the scaled item at the selected offset.
     */
    public void setScaledAdjustment(TickOffset change, double price) {
        int index = indexOf(change);
        if (index >= 0 && index < scaledAdjustments.length) {
            scaledAdjustments[index] = price;
        }
    }

    /**
     * Adds the values of the other result set.
     */
    public void add(DeviationResult result) {
        if (result == null) {
            return;
        }

        // Both results must have the same size; a larger other result is cut off, a smaller one
        // throws.
        for (int i = 0; i < values.length; i++) {
            values[i] += result.values[i];
            counts[i] += result.counts[i];

            adjustments[i] += result.adjustments[i];
            scaledAdjustments[i] += result.scaledAdjustments[i];
        }

        // The margin field quantity is not combined; it keeps this result's value.
        pnl += result.pnl;
        // The first combined description is kept; any later one turns it into "[multiple]", and
        // the source tooltip is then never used.
        description = (description == null) ?
                result.description : "[multiple]";
        // One invalid part makes the whole result invalid.
        valid &= result.valid;
    }

    /**
     * Subtracts the values of the other result set.
     */
    public void subtract(DeviationResult result) {
        if (result == null) {
            return;
        }

        for (int i = 0; i < values.length; i++) {
            values[i] -= result.values[i];
            counts[i] -= result.counts[i];

            adjustments[i] -= result.adjustments[i];
            scaledAdjustments[i] -= result.scaledAdjustments[i];
        }

        pnl -= result.pnl;
        description = (description == null) ?
                result.description : "[multiple]";
        valid &= result.valid;
    }

    /**
     * @return the valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * @param valid the valid to set
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Converts the field to array index.
     * @param change from -size to +size
     * @return the (above-below) index to fit the arrays.
     */
    private int indexOf(TickOffset change) {
        // Identity check against the last offset looked up, so repeated lookups of the same offset
        // skip the arithmetic.
        if (change == lastKey) {
            return lastIndex;
        }
        // Interleaves the sides: 0 maps to 0, +n to 2n, -n to 2n - 1; with size 4, +4 maps to 8
        // and -4 to 7.
        int index = Math.abs(change.getValue()) << 1;
        if (change.getValue() < 0) {
            --index;
        }
        lastKey = change;
        lastIndex = index;
        return index;
    }

    /**
     * Sets the source instance.
     * @param source the new source that explains
     *      the methodology of collecting deviations.
     */
    void setSource(TooltipProvider source) {
        this.source = source;
    }

    /**
     * Formats, caches and returns the tooltip.
     * @return the prepared tooltip or null.
     */
    public String getDescription() {
        // Computed on first request and kept; later source changes are not reflected.
        if (description == null && source != null) {
            description = source.getTooltip();
        }
        return description;
    }

    /**
     * Keeps a reference to the prices used in
     * calculating this deviation analysis.
     */
    void setPricesSet(PricingSource pricesSet) {
        this.pricesSet = pricesSet;
    }

    /**
     * @return the pricesSet
     */
    public PricingSource getPricesSet() {
        return pricesSet;
    }
}
