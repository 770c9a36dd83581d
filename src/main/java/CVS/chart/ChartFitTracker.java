package CVS.chart;

import java.util.Objects;

class ChartFitTracker
{
    private boolean forceRefit;
    final ChartContainer chart;

    private boolean skipRefit;

    /**
     * fitPending indicates the chart should be refit on the next refresh.
     */
    private boolean fitPending;

    private boolean retainGap;

    /**
     * chart width seen at the last updateFit() call.
     */
    private int lastWidth;


    ChartFitTracker(ChartContainer chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
        this.forceRefit = false;
        this.skipRefit = false;
        // By default, the chart is fit when it is loaded.
        this.fitPending = true;
        this.retainGap = false;
    }

    public void markForceRefit()
    {
        forceRefit = true;
        skipRefit = true;
    }

    public void markSkipRefit()
    {
        forceRefit = true;
        skipRefit = false;
    }

    public void updateFit()
    {

        // A forced pass cancels any pending fit once and then clears itself; otherwise only a
        // width change since the last call schedules a fit.
        if (this.forceRefit)
        {
            fitPending = false;
            forceRefit = false;
        }
        else if (lastWidth != chart.getWidth())
        {
            fitPending = true;
        }

        // The width is recorded on every call so the next comparison sees only new changes.
        lastWidth = chart.getWidth();
    }

    /**
     * updateGap.
     *
     * @param replace is not used
     */
    public void updateGap(boolean replace)
    {
        // skipRefit is used up by a single call and makes retainGap false; otherwise retainGap
        // follows the drawing setting.
        if (skipRefit)
        {
            retainGap = false;
            skipRefit = false;
        }
        else
        {
            retainGap = chart.chartSettings.getDrawing().getBoolean("Retain Gap At Contract Change");
        }
    }

    public boolean isBestFit()
    {
        ChartSettings3 settings = chart.chartSettings.getDrawing();
        return fitPending && settings.getBoolean("Always Best Fit At Resize");
    }

    public boolean isRetainGap()
    {
        return retainGap;
    }
}
