/*
 * Carries one chart update event and its bars as a queued action. When run, it passes itself to
 * the owning chart's dispatch. It prints to standard error if it waited or ran for more than 100
 * ms.
 */
package CVS.algo;

import CVS.LifecycleObject;

import qst.trading.bridge.EChartUpdate;
import qst.trading.bridge.IBar;

// this is a snapshot for a chart

public class ChartUpdateTask extends LifecycleObject implements Action2 {

    private Chart p_Owner;
    private EChartUpdate p_Event;
    private IBar[] p_Bars;

    private long p_StartTime;
    private long p_Threshold;

    public ChartUpdateTask(Chart owner, EChartUpdate event, IBar[] bars, long threshold) {
        p_Owner = owner;
        p_Event = event;
        p_Bars = bars;

        p_Threshold = threshold;
        // Taken at construction, so the delay measured in run covers time spent waiting in the
        // queue; e.g. created at 1000 ms and run at 1250 ms reports 250 ms.
        p_StartTime = System.currentTimeMillis();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        p_Bars = null;
        p_Owner = null;

        super.release();
    }

    @Override
    public void run() {
        Chart owner = p_Owner;
        // Release clears the owner, so a released task does nothing.
        if (owner == null)
            return;

        long startTime = System.currentTimeMillis();
        owner.dispatchUpdate(this);
        long endTime = System.currentTimeMillis();

        if (startTime - p_StartTime > 100L) {
            System.err.println("Chart Update - execution delayed: " + (startTime - p_StartTime) + " ms");
        }

        if (endTime - startTime > 100L) {
            System.err.println("Chart Update - execution clocked: " + (endTime - startTime) + " ms");
        }
    }

    public Chart getOwner() {
        return p_Owner;
    }

    public EChartUpdate getChartUpdate() {
        return p_Event;
    }

    public IBar[] getBars() {
        return p_Bars;
    }
}
