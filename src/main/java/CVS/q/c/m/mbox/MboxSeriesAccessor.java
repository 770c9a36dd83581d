/*
 * Exposes one component of an MboxIndicator as an MboxSeries. Each value getter returns the
 * indicator's value at the stored component index. The run queries pass through to the indicator's
 * protected lookup methods.
 */
package CVS.q.c.m.mbox;

import CVS.chart.SeriesAccessor;

import java.util.Objects;

class MboxSeriesAccessor implements MboxSeries {
    /**
     * This index is passed to owner.getValue on every read. It comes from
     * MboxIndicator.createSource.
     */
    private int index;
    final MboxIndicator owner;

    public MboxSeriesAccessor(MboxIndicator owner, int index) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public SeriesAccessor getSeries() {
        return owner.getPriceSeries();
    }

    @Override
    public double getPointValue(Object t) {
        // Point, high, low, open and close all return this same number, so a renderer expecting
        // OHLC data sees a flat bar at the component value.
        return owner.getValue(index, t);
    }

    @Override
    public double getHighValue(Object t) {
        return owner.getValue(index, t);
    }

    @Override
    public double getLowValue(Object t) {
        return owner.getValue(index, t);
    }

    @Override
    public double getOpenValue(Object t) {
        return owner.getValue(index, t);
    }

    @Override
    public double getCloseValue(Object t) {
        return owner.getValue(index, t);
    }

    @Override
    public char getSymbol() {
        return owner.getSymbol();
    }

    @Override
    public int getLength(Object t) {
        return owner.patternLength(t);
    }

    @Override
    public boolean isBullish(Object t) {
        return owner.isBullish(t);
    }

    @Override
    public boolean hasPattern(Object t) {
        return owner.hasPattern(t);
    }

    @Override
    public String formatVolume(Object t) {
        return owner.formatVolume(t);
    }
}
