/*
 * Worker thread that refreshes a spread chart after a contract change: it reads the price panel's
 * spread descriptor, finds the formula instrument by the spread's label and passes it to
 * refreshFormula.
 */
package CVS.chart;

import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;

import java.util.Objects;

class ContractChangedTask extends CVS.util.WorkerThread {

    final SpreadChartPanel chart;

    ContractChangedTask(SpreadChartPanel chart, String name) {
        super(name);
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void doWork() {
        try {
            SeriesDescriptor series = chart.chartPane.getPricePanel();
            // A missing price panel, spread or formula ends the work quietly; other failures are
            // reported, not thrown.
            if (series == null) return;
            SpreadDescriptor spread = series.getSpreadDescriptor();
            if (spread == null) return;
            // first, find the formula
            FormulaInstrument formula = ContractFactory.getInstance().findFormula(spread.getSdLabel());
            if (formula == null) return;
            // second, refresh the chart with the formula
            chart.refreshFormula(formula);
        }
        catch (Throwable e) {
            CVS.util.ErrorReporter.report(e, getClass(),
                    "notify contract changed");
        }
    }
}
