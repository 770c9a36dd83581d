/*
 * Holds the style for trade signal markers: buy, sell and current colors, plus flags for the
 * buy/sell text and the indicator name in labels. The defaults are blue, red and yellow, with both
 * flags on. loadFrom copies all five fields from another TradeSignalSettings, and getTypeName
 * returns null.
 */
package CVS.chart.candle;

import java.awt.Color;

/**
 * Represents the settings associated with this indicator.
 *
 */
class TradeSignalSettings extends IndicatorStyle {

    private Color buyColor;
    private Color sellColor;
    private Color currentColor;
    /**
     * Stored as Boolean but never null: the constructor sets both fields, the setters take a
     * primitive, and loadFrom copies from another instance bound by the same rule, so the getters
     * can unbox safely.
     */
    private Boolean showBuySellLabels;
    private Boolean showIndicatorName;

    public TradeSignalSettings() {
        super(IndicatorStyle2.TRADE_SIGNAL);

        buyColor = Color.BLUE;
        sellColor = Color.RED;
        currentColor = Color.YELLOW;
        showBuySellLabels = true;
        showIndicatorName = true;
    }

    public Color getBuyColor() {
        return buyColor;
    }

    public void setBuyColor(Color buyColor) {
        this.buyColor = buyColor;
    }

    public Color getSellColor() {
        return sellColor;
    }

    public void setSellColor(Color sellColor) {
        this.sellColor = sellColor;
    }

    public Color getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(Color currentColor) {
        this.currentColor = currentColor;
    }

    public boolean isShowBuySellLabels() {
        return showBuySellLabels;
    }

    public void setShowBuySellLabels(boolean showBuySellLabels) {
        this.showBuySellLabels = showBuySellLabels;
    }

    public boolean isShowIndicatorName() {
        return showIndicatorName;
    }

    public void setShowIndicatorName(boolean showIndicatorName) {
        this.showIndicatorName = showIndicatorName;
    }

    @Override
    public void loadFrom(IndicatorStyle s) {
        // Passing a different style type fails here with a ClassCastException.
        TradeSignalSettings ts = (TradeSignalSettings) s;
        // Colors are copied by reference.
        buyColor = ts.buyColor;
        sellColor = ts.sellColor;
        currentColor = ts.currentColor;
        showBuySellLabels = ts.showBuySellLabels;
        showIndicatorName = ts.showIndicatorName;
    }

    @Override
    public String getTypeName() {
        return null;
    }
    
}
