/*
 * For a price bar, builds a slice of the runtime's algorithm positions (history excluded) holding
 * the positions whose time is not after the bar's time. The bar time is mapped through the chart's
 * series when that series is intraday. A binary search over the positions, which assumes they are
 * sorted by ascending time, then gives the count that becomes the slice end.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.algo.AlgoRuntime;
import CVS.algo.Chart;
import CVS.H.order.bridge.PositionWrapper;
import CVS.chart.AbstractChart;
import CVS.chart.IntradayChart;
import CVS.chart.PriceBar;

import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.IPositionsSet;

public class PositionSliceFinder extends LifecycleObject {
    private AlgoRuntime chart;
    private AbstractChart timeMapping;

    public PositionSliceFinder(AlgoRuntime chart) {
        this.chart = chart;
        Chart algChart = (Chart) chart.chart();
        // The series is captured once here; mappedTime uses it only when it is an IntradayChart.
        this.timeMapping = algChart.getSeries();
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.timeMapping = null;
        this.chart = null;
        super.release();
    }

    public PositionSlice getPositionSlice(PriceBar pb) {
        AlgoRuntime runtime = this.chart;
        if (runtime == null) {
            return null;
        }
        IPositionsSet algoPositions = runtime.tradingAPI().getPositions(EPositionsSet.ALGO_EXCLUDE_HISTORY);
        long time = mappedTime(pb);
        int n = findIndex(algoPositions, time);
        // An empty set gives -1, which the slice constructor raises to 0, so the slice is empty.
        return new PositionSlice(algoPositions, 0, n);
    }

    private long mappedTime(PriceBar pb) {
        // Reads openInterest as the bar's raw time.
        long time = pb.openInterest;
        AbstractChart mapping = this.timeMapping;
        if (mapping != null && mapping instanceof IntradayChart) {
            time = mapping.toChartTime(time) + mapping.getUpdateCounter();
        }
        return time;
    }

    private long positionTime(PositionWrapper positionWrapper) {
        long time = positionWrapper.getAccount().getTimestamp().getTime();
        return time;
    }

    // Returns the number of positions whose time is not after the given time, or -1 for an empty set.
    private int findIndex(IPositionsSet positionsSet, long time) {
        int nr = positionsSet.positionsNr();
        int left = 0;
        int right = 0;
        PositionWrapper fst = null;
        int res;
        if (nr > 0) {
            left = 0;
            right = nr - 1;
            fst = (PositionWrapper)positionsSet.positionAt(left);
            // Checking both ends first means searchIndex runs only when first time <= time < last
            // time; e.g. with times 10, 20, 30, time 5 gives 0 and time 30 gives 3.
            if (time < positionTime(fst)) {
                res = left;
                return res;
            }

            PositionWrapper lst = (PositionWrapper)positionsSet.positionAt(right);
            if (time >= positionTime(lst)) {
                res = right + 1;
                return res;
            }

            res = searchIndex(positionsSet, left, right - 1, time);
        } else {
            res = -1;
        }

        return res;
    }

    /**
     * Invariant: the time at left is not after the target and the time at right + 1 is after it,
     * so the result is the index just past the last position not after the target. E.g. with times
     * 10, 20, 30 and target 25, mid 0 has 10 and 20, both not after 25, so it recurses on (1, 1)
     * and returns 2.
     */
    private int searchIndex(IPositionsSet positionsSet, int left, int right, long time) {
        int res = -1;
        int mid;
        if (left < right) {
            mid = (left + right) / 2;
            int m1 = mid + 1;
            PositionWrapper pos0 = (PositionWrapper)positionsSet.positionAt(mid);
            long time0 = positionTime(pos0);
            PositionWrapper pos1 = (PositionWrapper)positionsSet.positionAt(m1);
            long time1 = positionTime(pos1);
            if (time0 <= time && time1 > time) {
                res = m1;
            } else if (time0 > time) {
                res = searchIndex(positionsSet, left, mid, time);
            } else {
                res = searchIndex(positionsSet, m1, right, time);
            }
        } else {
            res = left + 1;
        }

        return res;
    }
}
