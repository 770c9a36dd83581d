/*
 * Orders trades by tickCount, then by time, with nulls last; the Excel loader stores the year in
 * tickCount, so its rows sort by year and then by millisecond time.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

class TradeTimeComparator implements ObjectComparator {

    public int compareTrades(BarData a, BarData b) {
        try {
            if (a == b) return 0;
            if (a == null) return 1;
            if (b == null) return -1;
            if (a.tickCount < b.tickCount) return -1;
            if (a.tickCount > b.tickCount) return +1;

            return Long.compare(a.time, b.time);
        } catch (Throwable ignored) {
        }
        // Any exception while comparing yields -1.
        return -1;
    }

    @Override
    public int compare(Object oa, Object ob) {
        BarData a = (BarData) oa;
        BarData b = (BarData) ob;
        return compareTrades(a, b);
    }

}
