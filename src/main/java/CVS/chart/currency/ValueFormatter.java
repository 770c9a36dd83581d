/*
 * Formats chart values, with readiness and scalability checks that callers make before formatting.
 */
package CVS.chart.currency;

public abstract interface ValueFormatter {
  public abstract boolean isReady();

  public abstract boolean isScalable();

  public abstract String format(double paramDouble, char paramChar);

  public abstract String format(double paramDouble);
}
