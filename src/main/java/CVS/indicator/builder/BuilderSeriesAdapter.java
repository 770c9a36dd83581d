/*
 * Exposes four named components of a CustomIndicator as open, high, low, close and point values:
 * each getter hands its stored name and the quote to the indicator's computeComponentValue, while
 * the series and the symbol come straight from the same indicator. The names are fixed at
 * construction.
 */
package CVS.indicator.builder;

import CVS.chart.DataSetProvider;
import CVS.chart.SeriesAccessor;

class BuilderSeriesAdapter implements DataSetProvider {
    final CustomIndicator indicatorBuilder;
    private String firstName;
    private String secondName;
    private String thirdName;
    private String fourthName;

    public BuilderSeriesAdapter(CustomIndicator indicator, String first, String second, String third, String source) {
        indicatorBuilder = indicator;
        firstName = first;
        secondName = second;
        thirdName = third;
        fourthName = source;
    }

    @Override
    public SeriesAccessor getSeries() {
        return (indicatorBuilder.getPriceSeries());
    }

    @Override
    public double getPointValue(Object quote) {
        // The point value and the close value both use the fourth name, the one passed in as
        // source, so they always agree.
        return indicatorBuilder.computeComponentValue(fourthName, quote);
    }

    @Override
    public double getHighValue(Object quote) {
        return indicatorBuilder.computeComponentValue(secondName, quote);
    }

    @Override
    public double getLowValue(Object quote) {
        return indicatorBuilder.computeComponentValue(thirdName, quote);
    }

    @Override
    public double getOpenValue(Object quote) {
        return indicatorBuilder.computeComponentValue(firstName, quote);
    }

    @Override
    public double getCloseValue(Object quote) {
        return indicatorBuilder.computeComponentValue(fourthName, quote);
    }

    @Override
    public char getSymbol() {
        return indicatorBuilder.getSymbol();
    }
}
