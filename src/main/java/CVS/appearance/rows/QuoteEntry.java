/*
 * Per-underlying state: the price kind to show and the last ls, ak and bd rates, which are NaN
 * until first set.
 */
package CVS.appearance.rows;

class QuoteEntry
{
    String kind;
    double lsRate;
    double akRate;
    double bdRate;

    public QuoteEntry(QuoteTracker tracker)
    {
        kind = ""; //$NON-NLS-1$
        lsRate = Double.NaN;
        akRate = Double.NaN;
        bdRate = Double.NaN;
    }
}
