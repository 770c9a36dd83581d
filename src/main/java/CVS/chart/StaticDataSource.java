package CVS.chart;

/**
 * Spread chart built from the live charts of its legs, as opposed to the spreads read from a
 * file. Subclasses set how leg times map onto spread bars through toBarTime, getPointIndex and
 * getPointTime.
 */
public abstract class StaticDataSource extends SpreadChart {

    StaticDataSource(SpreadDescriptor spread, DataSource2 source, ChartSettings2 settings) {
        super(spread, source, settings);
    }
}
