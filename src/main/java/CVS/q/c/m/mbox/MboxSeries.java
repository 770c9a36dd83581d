/*
 * Extends DataSetProvider with per-bar run queries. MboxHistogramView uses them to size, place and
 * color its rectangles.
 */
package CVS.q.c.m.mbox;

import CVS.chart.DataSetProvider;

public interface MboxSeries extends DataSetProvider {
    public int getLength(Object t);

    public boolean isBullish(Object t);

    public boolean hasPattern(Object t);

    public String formatVolume(Object t);
}
