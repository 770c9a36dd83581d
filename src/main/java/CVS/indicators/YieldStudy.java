/*
 * Plots a yield line derived from each item's close price. recalculate releases any previous
 * YieldsComputer, looks up the contract named by the chart descriptor and builds a new computer
 * for it. computeComponentValue converts each close through that computer, and dispose releases it
 * once.
 */
package CVS.indicators;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.pricing2.YieldsComputer;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class YieldStudy
        extends AbstractIndicator {
    private ClosePrice yieldSource;
    private Contract seriesData;
    private YieldsComputer yieldCalculator;

    public YieldStudy() {
        setShowAll(false);
        setCategory(IndicatorGroup.WAVES);
        setType("YIELD");
        setDescription("Yield");
        addComponent("YIELD", "Lines");
        setComponentProperty("YIELD", "Line Color", new Color(204, 0, 0));
        setComponentProperty("YIELD", "Line Width", Integer.valueOf(1));
        setComponentProperty("YIELD", "Line Style", "Continuous");
    }

    @Override
    public void dispose() {
        if (isDisposed()) return;
        if (yieldCalculator != null) {
            yieldCalculator.release();
            yieldCalculator = null;
        }
        super.dispose();
    }

    @Override
    protected void recalculate() {
        // Releasing first means an early return below leaves no calculator from the previous data
        // set.
        if (yieldCalculator != null) {
            yieldCalculator.release();
            yieldCalculator = null;
        }
        AbstractChart dataSet = getDataSet();
        if (dataSet == null) return;
        // A missing data set, series or chart descriptor ends recalculation here with
        // yieldCalculator null.
        if (dataSet.getStartTime() == null) return;
        ChartDescriptor chartDescriptor = dataSet.getSymbolInfo().getChartDescriptor();
        if (chartDescriptor == null) return;
        String sym = chartDescriptor.getName();
        this.seriesData = ContractFactory.getInstance().findContract(sym);
        this.yieldCalculator = new YieldsComputer(this.seriesData);
        if (this.yieldCalculator == null) return;
        this.yieldSource = new ClosePrice();
    }

    @Override
    protected double computeComponentValue(String component, Object itemKey) {
        double d;
        double d1 = d = Double.NaN;

        // The yield depends only on the item's close and on the contract found in recalculate.
        double closePr = this.yieldSource.value(itemKey);
        d1 = this.yieldCalculator.computeYield(closePr);
        return d1;
    }
}
