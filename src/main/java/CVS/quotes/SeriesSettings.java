/*
 * Plain holder of a series' enabled and visible flags, a style code and a width.
 */
package CVS.quotes;

import CVS.contract.FutureMonthCode;

public class SeriesSettings
{
    public boolean enabled;
    public boolean visible;
    public FutureMonthCode style;
    public int width;
}
