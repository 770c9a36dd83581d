/*
 * Turns two named indicator components into buy and sell signals: a quote counts as a buy or sell
 * when the matching component computes above zero, and labels, series and symbol come from the
 * shared CustomIndicator. The same test also yields a single plotted value that all four price
 * getters return.
 */
package CVS.indicator.builder;

import CVS.chart.SeriesAccessor;
import CVS.chart.TextValueProvider;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;

class BuySellSignalSeries implements TextValueProvider {
    final CustomIndicator indicatorBuilder;
    private String buyCondition;
    private String sellCondition;
    private HighPrice buyStyle;
    private LowPrice sellStyle;

    public BuySellSignalSeries(CustomIndicator indicator, String buy, String sell) {
        indicatorBuilder = indicator;
        buyCondition = buy;
        sellCondition = sell;
        buyStyle = new HighPrice();
        sellStyle = new LowPrice();
    }

    @Override
    public boolean isBuy(Object quote) {
        // NaN compares false with zero, so a component that computes NaN never signals.
        return indicatorBuilder.computeComponentValue(buyCondition, quote) > 0;
    }

    @Override
    public boolean isSell(Object quote) {
        return indicatorBuilder.computeComponentValue(sellCondition, quote) > 0;
    }

    @Override
    public String getBuyLabel(Object obj) {
        return (indicatorBuilder.getName() + " Buy");
    }

    @Override
    public String getSellLabel(Object obj) {
        return (indicatorBuilder.getName() + " Sell");
    }

    @Override
    public SeriesAccessor getSeries() {
        return indicatorBuilder.getPriceSeries();
    }

    @Override
    public double getPointValue(Object quote) {
        // Buy is tested first, so a quote where both components fire is placed as a buy; a buy
        // takes its value from sellStyle, a LowPrice, and a sell from buyStyle, a HighPrice.
        if (indicatorBuilder.computeComponentValue(buyCondition, quote) > 0)
            return sellStyle.value(quote);
        else if (indicatorBuilder.computeComponentValue(sellCondition, quote) > 0)
            return buyStyle.value(quote);
        // A quote with neither signal gets NaN.
        return Double.NaN;
    }

    @Override
    public double getHighValue(Object quote) {
        return getPointValue(quote);
    }

    @Override
    public double getLowValue(Object quote) {
        return getPointValue(quote);
    }

    @Override
    public double getOpenValue(Object quote) {
        return getPointValue(quote);
    }

    @Override
    public double getCloseValue(Object quote) {
        return getPointValue(quote);
    }

    @Override
    public char getSymbol() {
        return indicatorBuilder.getSymbol();
    }

    public String getName() {
        return indicatorBuilder.getName();
    }
}
