/*
 * Supplies a leg source, an underlying contract and a quote list, plus listener registration.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

public interface OrderBook {
  LegSource getLegSource();

  Contract getUnderlying();

  ObjectListView getQuotes();

  void addListener(SimpleListener lst);

  void removeListener(SimpleListener lst);

}
