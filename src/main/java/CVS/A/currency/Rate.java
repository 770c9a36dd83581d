/*
 * Pairs a rate code with its value and a stale flag. toString builds its text once and caches it;
 * setValue clears that cache so the next toString reformats.
 */
package CVS.A.currency;

import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * This class encapsulates one of the exchange rate with its id.
 */
public class Rate {
    /**
     * Id of the rate
     */
    private String code;

    /**
     * Rate value
     */
    private double value;

    /**
     * Built on the first toString and reset to null by setValue.
     */
    private String cachedText;

    private boolean stale = false;

    public Rate(String code, double value) {
        super();
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
        cachedText = null;
    }

    @Override
    public String toString() {
        if (cachedText == null) {
            cachedText = format();
        }
        return cachedText;
    }

    private String format() {
        StringBuilder sb = StringBuilderPool.borrow();

        try {
            sb.append("Rate[");
            sb.append(code);
            sb.append("]=");
            // Values below 1 get four decimals, so 0.5 shows four places and 12.3 shows two. NaN
            // compares above 1 and takes the two-decimal branch.
            if (Double.compare(value, 1) < 0) {
                sb.append(DoubleStrings.formatDecimal(value, 4));
            } else {
                sb.append(DoubleStrings.formatDecimal(value, 2));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Currencies API - represent rate: " + code);
        }

        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public boolean isStale() {
        return stale;
    }
}
