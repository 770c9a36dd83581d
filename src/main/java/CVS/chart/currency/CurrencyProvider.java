/*
 * Lets views ask whether a currency is chosen and fetch per-chart formatters; getFormatter
 * defaults to null.
 */
package CVS.chart.currency;

import CVS.chart.AbstractChart;

public abstract interface CurrencyProvider {
  public abstract boolean hasCurrency();

  public abstract boolean hasUsableFormatter();

  public abstract ValueFormatter formatterFor(AbstractChart paramAbstractChart);

  public default ValueFormatter getFormatter() {
    return null;
  }
}
