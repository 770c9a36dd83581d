package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import javax.swing.text.JTextComponent;

/**
 * OptionsSuggestions: suggest list of options on specified underlying.
 */
class OptionsSuggestions extends ContractPopupBase {
  /** Gate condition to open popup */
  private SuggestionGate gate;

  /**
   * Create suggestions popup presenter.
   * 
   * @param text      initial text in the field
   * @param settings  reference symbol properties (settings)
   * @param field     back text field reference to update
   * @param multiple  multiple selection enabled
   * @param parent    component responsible for containing this popup presenter
   */
  public OptionsSuggestions(final String text, final ProductCategory settings, final JTextComponent field,
                            final PopupSelectionMode multiple, final Alignment2 parent)
  {
    super(text, settings, field, multiple, parent);
  }

 /**
  * Release this object.
  */
  @Override
  public void release() {
    if (isReleased2()) return;

    super.release();
  }

 /**
  * Build list of items available for the specified text pattern.
  * 
  * @param text  text pattern to build list of items for
  * 
  * @return list of items to offer for selection
  */
  @Override
  protected ObjectList buildItems(String text) {
    // The last '{' starts a chain code and a dot after it starts an exchange suffix; for "ABC{Q.N"
    // the suffix is "N" and the text becomes "ABC{Q".
    int x = text.lastIndexOf('{');
    int r = text.lastIndexOf('.');

    Exchange type = null;
    
    // A dot before the last '{', or as the final character, stays in the text. A suffix that names
    // no known exchange is still cut off, and it is dropped.
    if (r > x && r < text.length() - 1) {
      String symbol = text.substring(r + 1);
      type = ExchangesData.getInstance().findExchangeByType(symbol, AssetClass.COM);
      text = text.substring(0, r);
    }

    String symbol = (x < 0) ? text : text.substring(0, x);
    // The exchange is re-appended by its own name, so the lookup uses that name rather than the
    // typed one.
    if (type != null) symbol = symbol + "." + type.getName();

    boolean isCompound = CompoundContractUtil.looksLikeCompound(symbol);
    if (isCompound) {
      CompoundStrategy legs = CompoundContractUtil.parseCompoundContract(symbol);
      // Text that looks compound but does not parse offers nothing.
      if (legs == null) return new ObjectList(0);

      ObjectList options = new ObjectList();

      OptionChainCache cache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();


      OrderCodeEntry defaultChain = cache.getDefaultChain(legs.getInstrument());

      if (defaultChain != null) {
        CompoundStrategy chain = CompoundContractUtil.addChainToCompound(legs, new ExchangeHolder(defaultChain.getDetails()));
        options.add(chain);
      }


      ObjectListView allOptions = cache.getChainTypes(legs.getInstrument());
      if (allOptions != null) {
        for (int i = 0; i < allOptions.size(); i++) {
          OrderCodeEntry entry = (OrderCodeEntry)allOptions.get(i);
          if (entry != null) {
            // The default chain was already put first, so it is skipped here to appear only once.
            if (defaultChain != null && entry.equals(defaultChain)) continue;
          }

          CompoundStrategy chain = CompoundContractUtil.addChainToCompound(legs, new ExchangeHolder(entry.getDetails()));
          options.add(chain);
        }
      }

      // A '{' at index 0 yields no code, so every chain is offered. The code is upper-cased and
      // matched as a prefix of the exchange text.
      String code = (x > 0 && x < text.length() - 1) ? text.substring(x + 1) : "";
      if (code.length() > 0) {
        code = code.toUpperCase();

        // The filtered list is built lazily. It stays null while every chain matches; on the first
        // mismatch at index i it takes the i matches seen so far, and after that only later
        // matches. If all match, the original list is kept.
        ObjectList accepted = null;
        for (int i = 0; i < options.size(); i++) {
          CompoundStrategy chain = (CompoundStrategy)options.get(i);
          // A chain with no exchange in its price record counts as a mismatch.
          ExchangeHolder exchange = (ExchangeHolder)chain.loadPriceRecord().first();
          
          if (exchange != null && exchange.getExchange().toString().startsWith(code)) {
            if (accepted != null) accepted.add(chain);
            continue;
          }

          if (accepted != null) continue;
          // At least one chain is dropped, so one slot fewer is enough.
          accepted = new ObjectList(options.size() - 1);

          for (int j = 0; j < i; j++) accepted.add((Contract)options.get(j));
        }

        if (accepted != null) {
          // The unfiltered list is released before it is replaced.
          options.release();
          options = accepted;
        }
      }

      return options;
    }

    ContractFactory factory = ContractFactory.getInstance(); 
    Contract contract = factory.findContract(symbol);
    
    if (contract == null) return new ObjectList(0);
    // Zero-quantity contracts get no suggestions.
    if (factory.isZeroQuantity(contract)) return new ObjectList(0);

    if (factory.isSimpleContract(contract)) {
      OptionChainCache cache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();

      ObjectListView chains = cache.getChainTypesFor(contract);
      if (chains == null) return new ObjectList(0);

      ObjectList options = new ObjectList(chains.size());

      String code = (x > 0 && x < text.length() - 1) ? text.substring(x + 1) : "";
      if (code.length() > 0) {
        code = code.toUpperCase();

        for (int i = 0; i < chains.size(); i++) {
          OptionRoot root = ((OrderCodeEntry)chains.get(i)).getDetails();
          // With a code typed, only chains whose root starts with it are listed, in cache order,
          // and the default chain is not moved forward.
          if (!root.toString().startsWith(code)) continue;

          ContractDetails option = UnderlyingResolver.createPosition(contract, root, null, null, 0L);
          // The factory may return null; such roots are skipped.
          if (option != null) options.add((Contract)option);
        }
      } else {
        // the default chain goes first unless it is already listed
        OrderCodeEntry defaultChain = cache.getDefaultChain(contract.getInstrument());
        if (defaultChain != null) {
          OptionRoot root = defaultChain.getDetails();

          boolean listed = false;
          for (int i = 0; i < chains.size(); i++) {
            if (((OrderCodeEntry)chains.get(i)).getDetails().equals(root)) {
              listed = true;
              break;
            }
          }

          if (!listed) {
            ContractDetails option = UnderlyingResolver.createPosition(contract, root, null, null, 0L);
            if (option != null) options.add((Contract)option);
          }
        }

        for (int i = 0; i < chains.size(); i++) {
          ContractDetails option = UnderlyingResolver.createPosition(contract, ((OrderCodeEntry)chains.get(i)).getDetails(), null, null, 0L);
          if (option != null) options.add((Contract)option);
        }
      }

      return options;
    }

    return new ObjectList(0);
  }

  /**
   * Find contract to set as a selected from the specified items suggestions list.
   *
   * @param options   options suggestions suggested
   *
   * @return contract to select if any; otherwise null
   */
  @Override
  protected Contract findSelected(ObjectListView options) {
    Contract found = null;
    try {
  
      Contract sample = (Contract)options.first();
      if (sample == null) return found;
    
      // The reference chain is the one the cache assigns to the first suggestion.
      OrderCodeEntry def = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getChainOf(sample);
      OptionRoot defType = (def == null) ? null : def.getDetails();
      
      if (defType == null) return found;
      
      ContractFactory factory = ContractFactory.getInstance();
      
      for (int i = 0; i < options.size(); i++) {
        Contract option = (Contract)options.get(i);
        if (!factory.isOption(option)) continue;
        
        // Settlement roots are compared by reference, so only the instance held by the cache
        // matches. The first such option wins.
        if (factory.asOption(option).getSettlement() != defType) continue;
        return option;
      }
    } catch (Throwable e) {
      // Any failure is reported and no contract is preselected.
      ErrorReporter.report(e, getClass(), "Options - determine the default chain from the specified set of contracts");
    }
    
    return found;
  }

 /**
  * Compare contract for order within list of items.
  * 
  * @param one      first contract to compare
  * @param another  second contract to compare
  * 
  * @return 0 if contracts equal; negative value if first contract is less than second contract; 
  *         and positive value otherwise
  */
  @Override
  protected int compareContracts(final Contract one, final Contract another) {
    // Contracts that are not ContractDetails, compounds included, sort after detail contracts and
    // tie with each other.
    ContractDetails first = (one == null) ? null : (one instanceof ContractDetails) ? (ContractDetails)one : null;
    ContractDetails second = (another == null) ? null : (another instanceof ContractDetails) ? (ContractDetails)another : null;

    if (first != null && second != null) return compareOptions(first, second);

    if (first != null) return -1;
    if (second != null) return 1;

    return 0;
  }

 /**
  * Compare option contracts for order within their list.
  * 
  * @param one      first option contract to compare
  * @param another  second option contract to compare
  * 
  * @return 0 if contracts equal; negative value if first contract is less than second contract; 
  *         and positive value otherwise
  */
  private int compareOptions(final ContractDetails one, final ContractDetails another) {
    if (one == another) return 0;

    if (one == null) return 1;
    if (another == null) return -1;
    
    OptionRoot type1 = one.getSettlement();
    OptionRoot type2 = another.getSettlement();
    
    // Options on the same root compare equal whatever else differs. A null root sorts last, and
    // other roots sort by their text.
    if (type1 == type2) return 0;
    
    if (type1 == null) return 1;
    if (type2 == null) return -1;
    
    return type1.toString().compareTo(type2.toString());
  }

 /**
  * Create the item to contain the specified contract.
  * 
  * @param element  contract to create item for
  * @param up       flag passed on to the created item
  * 
  * @return created contract item
  */
  @Override
  protected ContractItem createItem(final Contract element, final boolean up) {
    return new OptionChainItem(this, element, up);
  }

  /**
   * Find elements matching the specified pattern.
   * 
   * @param pattern  pattern to match
   * 
   * @return list of elements matching the specified pattern
   */
  @Override
  protected ObjectList findItems(String pattern) {
    ObjectList matches = super.findItems(pattern);
    
    // The "All" entry is appended after the matches only when there is more than one match and
    // several may be selected. Each time it is added, the general "Option Types" property is set
    // to true.
    if (matches.size() > 1 && getSelectionMode() != PopupSelectionMode.SINGLE_SELECTION) {
      matches.add(new AllOptionTypesItem(this));
      
      GeneralSettings.getInstance().getProperties().getProperty("Option Types").setValue(Boolean.valueOf(true));
    }
    
    return matches;
  }
  
 /**
  * Check if the specified text pattern is accepted.
  * 
  * @param text  text to check if accepted
  * 
  * @return true if the specified text is accepted as a valid pattern
  */
  @Override
  public boolean isAccepted(final String text) {
    int x = text.lastIndexOf('{');
    int y = text.lastIndexOf('}');

    boolean accepted = false;
    
    // Any '}' after the first character rejects the text. A '{' after the first character accepts
    // it without consulting the gate, and otherwise the gate must be set and open.
    if (y > 0) accepted = false;
    else if (x > 0) accepted = true;
    else if (gate == null || !gate.isOpen()) accepted = false;
    else if (text.length() > 0) {
      // Text ending in a digit must name a simple future with settings. Other text must parse as a
      // compound with first legs, no third legs and nothing yet in its price record. Empty text is
      // rejected.
      if (Character.isDigit(text.charAt(text.length() - 1))) {
        ContractFactory factory = ContractFactory.getInstance();
        Contract contract = factory.findContract(text);

        accepted = (contract != null && factory.isSimpleContract(contract) && factory.isFuture(contract) && contract.getSettings() != null);
      } else {
        accepted = CompoundContractUtil.looksLikeCompound(text);
        if (accepted) {
          CompoundStrategy legs = CompoundContractUtil.parseCompoundContract(text);
          
          accepted = (legs != null && legs.getFirstLegs().size() > 0 && legs.getThirdLegs().size() == 0 && legs.loadPriceRecord().size() == 0);
        }
      }
    }
    

    return accepted;
  }

  /**
   * Check if the specified pattern can be selected.
   * 
   * @param pattern  pattern to select
   * 
   * @return true if the specified pattern can be selected and field can be closed
   */
  @Override
  public boolean canSelect(final String pattern) {
    // Any pattern may close the field.
    return true;
  }

  /**
   * Set special condition gate to open this popup.
   * 
   * @param gate  chain gate reference
   */
  public void setGate(final SuggestionGate gate) {
    this.gate = gate;
  }

 /**
   * Returns resulting selected contract. May be null.
   *
   * @return selected contract
   */
  @Override
  public Contract getSelectedContract() {
    ContractItem selected = (ContractItem)getSelectedItem();
    if (selected == null) return null;

    // The "All" pseudo-item resolves to the contract of the first real item, or to null when there
    // is none.
    if (selected instanceof AllOptionTypesItem) {
      ObjectList all = getAllItems();
      for (int n = 0; n < all.size(); n++) {
        ContractItem item = (ContractItem)all.get(n);
        if (item instanceof AllOptionTypesItem) continue;
        
        return item.getContract();
      }
      
      return null;
    }    
    
    return selected.getContract();
  }
  
  /**
   * Returns the contracts of the selected items. Once the "All" item is among them, every real
   * item's contract is returned instead, in list order. On failure the error is reported and the
   * contracts collected so far are returned.
   */
  @Override
  public ObjectList getSelectedContracts() {
    int n = 0;

    ObjectList items = getSelectedItems();
    ObjectList contracts = new ObjectList(items.size());
    
    try {
      boolean all = false;
      for (n = 0; n < items.size(); n++) {
        ContractItem item = (ContractItem)items.get(n);
        if (item instanceof AllOptionTypesItem) {
          all = true;
          break;
        }
        
        contracts.add(item.getContract());
      }
      
      if (all) {
        contracts.clear();
        
        ObjectList options = getAllItems();
        for (n = 0; n < options.size(); n++) {
          ContractItem item = (ContractItem)options.get(n);
          if (item instanceof AllOptionTypesItem) continue;
          
          contracts.add(item.getContract());
        }
      }
    } catch (Throwable exc) {
      ErrorReporter.report(exc, getClass(), "contracts popup - get selected contracts");
    }

    return contracts;
  }

}
