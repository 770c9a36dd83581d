/*
 * Lets a chart task hold three optional provider overrides. Each one is read through a getter that
 * falls back to a shared singleton while the field is null. markDone clears the overrides before
 * handing on to the parent, but only when the task has not started.
 */
package CVS.chart;

import CVS.chart.provider.ChartContractRegistry;
import CVS.chart.provider.ChartsDataSource;
import CVS.chart.provider.ContractSubscriptions;
import CVS.chart.provider.DefaultChartsDataProvider;
import CVS.chart.provider.SpreadDataSource;

public abstract class ChartBase extends ChartTask {

    private ContractSubscriptions seriesStyle;

    private ChartsDataSource lineStyle;

    private SpreadDataSource fillStyle;


    public ChartBase(SeriesDescriptor selection, ChartSettings2 userView) {
        super(selection, userView);
    }


    @Override
    public void markDone() {
        // Once started, the task keeps its overrides, and the parent markDone is not called
        // either.
        if (this.isStarted()) {
            return;
        }

        this.seriesStyle = null;
        this.lineStyle = null;
        this.fillStyle = null;

        super.markDone();
    }


    public ContractSubscriptions getSeriesStyle() {
        ContractSubscriptions initial = this.seriesStyle;

        // The fallback is returned, not stored, so setting the field back to null restores the
        // singleton default.
        if (initial == null) {
            initial = ChartContractRegistry.getInstance();
        }

        return initial;
    }


    public void setSeriesStyle(ContractSubscriptions style) {
        this.seriesStyle = style;
    }


    public ChartsDataSource getLineStyle() {
        ChartsDataSource provider = this.lineStyle;

        if (provider == null) {
            provider = DefaultChartsDataProvider.getInstance();
        }

        return provider;
    }


    public void setLineStyle(ChartsDataSource lineStyle) {
        this.lineStyle = lineStyle;
    }


    public SpreadDataSource getFillStyle() {
        SpreadDataSource handler = this.fillStyle;

        if (handler == null) {
            handler = DefaultChartsDataProvider.getInstance();
        }

        return handler;
    }

}
