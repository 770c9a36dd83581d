package CVS.contractview;

import CVS.contract.Contract;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Loads the price series of an instrument on the chart context and hands it to the chart on the
 * event thread, unless the request was cancelled meanwhile.
 */
class ChartDataListener implements Runnable {
    final PriceChartPanel chart;
    private final Contract instrument;
    private volatile boolean cancelled;

    ChartDataListener(PriceChartPanel chart, Contract instrument) {
        this.chart = Objects.requireNonNull(chart);
        this.instrument = instrument;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled || instrument == null) {
            return;
        }
        final PriceSeries series = new PriceSeries(chart, instrument);
        series.load();
        SwingUtils.invokeLater(() -> {
            // A series loaded for a cancelled request is not shown.
            if (cancelled) {
                series.release();
            } else {
                chart.setSeries(series);
            }
        });
    }
}
