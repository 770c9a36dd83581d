/*
 * Exposes one component of an AbstractIndicator2 as a chart data source, forwarding buy/sell
 * classification, name and symbol to the owner. All five price getters return the same
 * owner.getValue(index, bar), so the component draws as a single value per bar.
 */
package CVS.chart;

import java.util.Objects;

class IndicatorAdapter2 implements TextValueProvider {

    private int index;

    final AbstractIndicator2 owner;

    public IndicatorAdapter2(AbstractIndicator2 owner, int index) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean isBuy(Object obj) {
        return owner.isBuy(obj);
    }

    @Override
    public boolean isSell(Object obj) {
        return owner.isSell(obj);
    }

    @Override
    public String getBuyLabel(Object obj) {
        // Labels are null when the owner disallows shorts; AbstractIndicator2 allows them unless a
        // subclass overrides isShortAllowed.
        return owner.isShortAllowed() ? "Buy" : null;
    }

    @Override
    public String getSellLabel(Object obj) {
        return owner.isShortAllowed() ? "Sell" : null;
    }

    @Override
    public String getName() {
        return owner.getName();
    }

    @Override
    public SeriesAccessor getSeries() {
        return owner.getPriceSeries();
    }

    @Override
    public double getLowValue(Object bar) {
        return owner.getValue(index, bar);
    }

    @Override
    public double getHighValue(Object bar) {
        return owner.getValue(index, bar);
    }

    @Override
    public double getOpenValue(Object bar) {
        return owner.getValue(index, bar);
    }

    @Override
    public double getCloseValue(Object bar) {
        return owner.getValue(index, bar);
    }

    @Override
    public double getPointValue(Object bar) {
        return owner.getValue(index, bar);
    }

    @Override
    public char getSymbol() {
        return owner.getSymbol();
    }

    public String getLabel() {
        return owner.getTypeName();
    }
}
