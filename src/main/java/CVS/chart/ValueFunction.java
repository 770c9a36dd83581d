package CVS.chart;

/**
 * A function of a chart point: the value it takes at that point. It is also a ValueProvider,
 * whose valueOf gives the same value.
 */
public interface ValueFunction extends ValueProvider {
    public double value(Object point);

    @Override
    public default double valueOf(Object point) {
        return value(point);
    }
}
