package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.SeriesAccessor;

import java.util.Objects;

/**
 * Main source for the indicator's lines
 */
class TwapLineSource implements DataSetProvider {

    // The index of the component for which the source is created
    private int index;

    // the owning indicator
    final TwapIndicator owner;


    /**
     * Create new source for the specified component
     *
     * @param indicator the owning indicator
     * @param index the index of the component for which the source is created
     */
    public TwapLineSource(TwapIndicator indicator,
            int index) {
        // A null indicator is rejected here, so owner is never null in the accessors below.
        Objects.requireNonNull(indicator);
        owner = indicator;
        this.index = index;

    } // end constructor


    /**
     * Get series used by this source.
     * This source uses price series
     *
     * @return the series accessor used by this source
     */
    @Override
    public SeriesAccessor getSeries() {
        return owner.getPriceSeries();

    } // end 'getSeries'


    /**
     * Get the computed value of the source at the specified anchor.
     *
     * @param anchor the anchoring object
     *
     * @return computed value
     */
    @Override
    public double getPointValue(Object anchor) {
        // Every accessor returns the same component value, so for a line the upper, lower, prior
        // and extra values are identical.
        return owner.getValue(index, anchor);
    } // end 'getValue'

    @Override
    public double getOpenValue(Object anchor) {
        // This returns the value at this same anchor, not at the previous one.
        return owner.getValue(index, anchor);
    } // end 'getPriorValue'


    /**
     * Get the computed value of the source at the specified anchor.
     *
     * @param anchor the anchoring object
     *
     * @return computed value
     */
    @Override
    public double getHighValue(Object anchor) {
        return owner.getValue(index, anchor);
    } // end 'getUpperValue'


    /**
     * Get the computed value of the source at the specified anchor.
     *
     * @param anchor the anchoring object
     *
     * @return computed value
     */
    @Override
    public double getLowValue(Object anchor) {
        return owner.getValue(index, anchor);
    } // end 'getLowerValue'


    /**
     * Get the computed value of the source at the specified anchor.
     *
     * @param anchor the anchoring object
     *
     * @return computed value
     */
    @Override
    public double getCloseValue(Object anchor) {
        return owner.getValue(index, anchor);
    } // end 'getExtraValue'


    /**
     * Get the char symbol of the owning indicator
     *
     * @return the char symbol
     */
    @Override
    public char getSymbol() {
        return owner.getSymbol();
    } // end 'getSymbol'


} // end 'TwapLineSource'
