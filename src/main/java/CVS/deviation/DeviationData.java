/*
 * Holds per-instrument or aggregate buckets that AggregatedDeviations reads and writes through the
 * public arrays. Index 0 is tick 0, positive offsets sit on even slots and negative ones on odd
 * slots; for example, +2 maps to 4 and -3 maps to 5.
 */
package CVS.deviation;

import CVS.contract.CurrencyCode;

class DeviationData {
    public CurrencyCode currency;
    public double[] deviations;
    public double deviationTotal;
    public double[] values;
    public double valueMin;
    public double[] absoluteValues;
    public double absoluteMin;
    public int[] directions;
    public int directionMin;

    public DeviationData(AggregatedDeviations parent, CurrencyCode code) {
        currency = code;
        deviations = new double[0];
        values = new double[0];
        absoluteValues = new double[0];
        directions = new int[0];
    }

    public int size() {
        return deviations.length;
    }

    /**
     * Any change in size replaces all four arrays with zero-filled ones and drops earlier
     * contents; an equal length keeps them.
     */
    public void resize(int length) {
        // recreate all buckets live...
        if (deviations.length == length) return;
        deviations = new double[length];
        values = new double[length];
        absoluteValues = new double[length];
        directions = new int[length];
    }
}
