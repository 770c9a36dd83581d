package CVS.contract.lookup;

import CVS.contract.FutureMonthCode;

import java.util.Objects;

/**
 * Entry for the strikes list.
 */
class StrikeEntry {

    /** Contained strike. */
    private long strike;

    /** Associated series. */
    private FutureMonthCode series;

    /**
     * Create.
     *
     * @param panel owner
     * @param strike strike value
     */
    public StrikeEntry(OptionsPanel panel, long strike) {
        Objects.requireNonNull(panel);

        this.strike = strike;

        // With no series, this entry equals only entries that also have none.
        series = null;
    }

    /**
     * Create.
     *
     * @param panel owner
     * @param strike strike value
     * @param series series
     */
    public StrikeEntry(OptionsPanel panel, long strike,
        FutureMonthCode series) {
        Objects.requireNonNull(panel);

        this.strike = strike;
        this.series = series;
    }

    /**
     * Get strike.
     *
     * @return strike value
     */
    public long getStrike() {
        return strike;
    }

    /**
     * Get series to which this strike belongs.
     *
     * @return series or null
     */
    public FutureMonthCode getSeries() {
        return series;
    }

    /**
     * Get string representation of this entry.
     *
     * @return string
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        // A strike of 1250 with no series prints "1250"; with a series, its code follows in
        // brackets.
        buf.append(strike);

        if (series != null) {
            buf.append('[');
            buf.append(series.getCode());
            buf.append(']');
        }

        return buf.toString();
    }

    /**
     * Compare another object to this entry.
     *
     * @param o other
     * @return true if entry is equal
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (o == null) {
                return false;
            }

            // A non-StrikeEntry fails the cast and the catch returns false.
            StrikeEntry se = (StrikeEntry) o;

            if (strike != se.getStrike()) {
                return false;
            }

            // Equal when strikes match and both series are null, the same object or equal.
            if (series == se.getSeries()) {
                return true;
            }

            if ((series == null) || (se.getSeries() == null)) {
                return false;
            }

            return series.equals(se.getSeries());
        }
        catch (Throwable e) {
            return false;
        }
    }
}
