/*
 * A suggestion entry for an option chain, labelled with the chain's option root and its name. The
 * root comes either from a single option or from the first price record of a compound strategy.
 */
package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import java.util.Objects;

public class OptionChainItem extends ContractItem {
  
  public OptionChainItem(final OptionsSuggestions parent, final Contract option, final boolean up) {
    super(Objects.requireNonNull(parent), option, up);
  }
  
  @Override
  public String toString() {
    Contract option = getContract();
    
    // Any failure while reading the root is reported, and the label falls back to the contract's
    // own string. A contract of neither type also uses that fallback.
    try {
      if (option instanceof ContractDetails) {
        ContractDetails representation = (ContractDetails)option;
        
        OptionRoot chain = representation.getSettlement();
        return chain.toString() + " - " + chain.getName();
      }
      
      if (option instanceof CompoundStrategy) {
        CompoundStrategy combo = (CompoundStrategy)option;
        
        ObjectListView price = combo.loadPriceRecord();
        ExchangeHolder exchange = (ExchangeHolder)price.first();
        
        OptionRoot chain = exchange.getExchange();
        return chain.toString() + " - " + chain.getName();
      }
    } catch (Throwable exc) {
      ErrorReporter.report(exc, getClass(), "create chain item representation");
    }
    
    return option.toString();
  }
  
}
