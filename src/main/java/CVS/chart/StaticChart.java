package CVS.chart;

/**
 * Marks an auxiliary chart series, for which the chart panel's info bar hides high, low and
 * open. Nothing in this build implements it.
 */
public interface StaticChart {
}
