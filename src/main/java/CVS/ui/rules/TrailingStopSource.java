/*
 * A chart-side producer of trailing stop values. Trackers are keyed by its type name and series,
 * read its trigger resolution, and subscribe to its stop changes.
 */
package CVS.ui.rules;

import CVS.contract.Contract;
import CVS.chart.NamedItem;

public interface TrailingStopSource {
  public String getTypeName();

  public Contract getSeries();

  public void addListener(TrailingStopEventListener listener);

  public void removeListener(TrailingStopEventListener listener);

  public NamedItem getTrigger();

  public boolean isEnabled();
}
