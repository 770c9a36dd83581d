/*
 * Abstract base for indicator styles: holds the IndicatorStyle2 given at construction, and
 * subclasses implement copying from another style and reporting a type name.
 */
package CVS.chart.candle;

public abstract class  IndicatorStyle {
    private IndicatorStyle2 indicator;

    public IndicatorStyle(IndicatorStyle2 indicator) {
        this.indicator = indicator;
    }

    public IndicatorStyle2 getIndicator() {
        return indicator;
    }

    public abstract void loadFrom(IndicatorStyle source);

    public abstract String getTypeName();
}
