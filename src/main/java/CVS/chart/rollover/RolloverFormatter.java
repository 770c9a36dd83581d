/*
 * Turns prices into display strings for rollover overlays, using a separator character taken from
 * the chart's contract. RolloverModel2 shares one instance among all its overlays and calls
 * updateSeparator before rebuilding them. Until that call, or when no contract is found, the
 * separator is a space.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDataManager;
import CVS.chart.ChartDescriptor;
import CVS.quotes.PriceConverter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

/**
 * Provides conversion of price value to string.
 *
 */
/*internal*/ class RolloverFormatter  extends LifecycleObject {
    private char separator;

    public RolloverFormatter() {
        separator = ' ';
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
    }

    /**
     * The contract is looked up by the chart descriptor's name. Charts that are not a
     * ChartDataManager, or names with no contract, reset the separator to a space, so a separator
     * from a previous chart is not kept.
     */
    public void updateSeparator(AbstractChart abstractChart) {
        char separator = ' ';
        if (abstractChart instanceof ChartDataManager) {
            ChartDataManager dataManager = (ChartDataManager)abstractChart;
            ChartDescriptor descriptor = dataManager.getChartSpec();
            Contract contract = ContractFactory.getInstance().findContract(descriptor.getName());
            if (null != contract)
                separator = contract.getPriceSymbol();
        }
        this.separator = separator;
    }

    public String format(double price) {
        // NaN prints as "-" instead of being passed to the converter.
        if (Double.isNaN(price)) return "-";
        else return PriceConverter.formatValue(price, separator);
    }
}
