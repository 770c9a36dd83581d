/*
 * Supplies a leg group: its position, name and quote list, plus the greeks, instrument and quote
 * model per contract code for the long or short side, chosen by the flag. GreeksBar treats the
 * quote list as contract codes and queries both sides of each.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.cache.ContractCode;
import CVS.collections.ObjectListView;
import CVS.G.greeks.OptionGreeks;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;

public interface LegSource {

  Position2 getPosition();

  String getName();

  OptionGreeks getGreeks(ContractCode cc, boolean isLong);

  ContractDetails getInstrument(ContractCode cc, boolean isLong);

  QuoteModel getOrder(ContractCode cc, boolean isLong);

  ObjectListView getQuotes();

  void addListener(SimpleListener lst);

  void removeListener(SimpleListener lst);

}
