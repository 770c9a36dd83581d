package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;
import javax.swing.text.JTextComponent;

/**
 * OptionSymbolCompletion suggestions: suggest partial symbol completion.
 */
class OptionSymbolCompletion extends ContractPopupBase {
  private static final String putSuffix = OptionType.P.toString();
  private static final String callSuffix = OptionType.C.toString();

 /**
  * Create suggestions popup presenter.
  * 
  * @param text      initial text in the field
  * @param product   reference symbol settings
  * @param field     back text field reference to update
  * @param multiple  multiple selection enabled
  * @param parent    component responsible for containing this popup presenter
  */
  public OptionSymbolCompletion(final String text, final ProductCategory product, final JTextComponent field,
                                final PopupSelectionMode multiple, final Alignment2 parent)
  {
    super(text, product, field, multiple, parent);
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
   * Collects options of the given type (null means any) whose absolute timestamp, written in
   * decimal, starts with the typed digits; empty digits match all. For timestamp -1234, the text
   * "1234" matches "12".
   */
  private ObjectList collectOptions(Contract underlying, OptionType type, String expiry) {
    ObjectListView options = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet(underlying);

    ObjectList result = new ObjectList(options.size());
    for (int i = 0; i < options.size(); i++) {
      ContractDetails option = (ContractDetails)options.get(i);

      if (type != null && option.getOptionType() != type) continue;
      if (!String.valueOf(Math.abs(option.getTimestamp())).startsWith(expiry)) continue;

      result.add((Contract)option);
    }

    return result;
  }


 /**
  * Build list of items available for the specified text pattern.
  * 
  * @param text  text pattern to build list of items for
  * 
  * @return list of items to offer for selection
  */
  @Override
  protected ObjectList buildItems(final String text) {
    String text2 = text;
    Exchange exchange = null;

    // A dot after the last call suffix, put suffix or '}' splits off an exchange suffix, which is
    // re-appended below by its own name when known.
    int x = text.lastIndexOf('.');
    if (x > 0 && x > Math.max(text.lastIndexOf('}'), Math.max(text.lastIndexOf(callSuffix), text.lastIndexOf(putSuffix)))) {
      String symbol = text.substring(x + 1);
      text2 = text.substring(0, x);
      exchange = ExchangesData.getInstance().findExchangeByType(symbol, AssetClass.COM);
    }


    int y = text2.lastIndexOf(callSuffix);
    int z = text2.lastIndexOf(putSuffix);
    int f = text2.lastIndexOf('}');

    // g is the last call suffix, put suffix or '}'. When it is absent or at index 0, there is no
    // underlying before it.
    int g = Math.max(f, Math.max(y, z));

    if (g <= 0) return new ObjectList(0);
    // A closing brace stays in the symbol; an option suffix does not.
    String symbol = (g == f) ? text2.substring(0, g + 1) : text2.substring(0, g);
    if (exchange != null) symbol = symbol + "." + exchange.getName();

    boolean isCompound = CompoundContractUtil.looksLikeCompound(symbol);
    if (isCompound) {
      CompoundStrategy legs = CompoundContractUtil.parseCompoundContract(symbol);
      if (legs == null) return new ObjectList(0);

      String code = text2.substring(g + 1);
      boolean good = true;

      if (code.length() > 0) {
        // The digits after g must parse as a long. A sign passes the parse but then never matches,
        // because the compared digits are unsigned.
        try { Long.parseLong(code); }
        catch (Throwable exc) { good = false; }
      }

      if (good) {
        // A trailing brace means any option type.
        OptionType type = (g == f) ? null : (g == y) ? OptionType.C : OptionType.P;

        ObjectList result = new ObjectList(0);
        ObjectListView legs2 = legs.getAllLegs();

        for (int i = 0; i < legs2.size(); i++) {
          Contract leg = (Contract)legs2.get(i);
          // The options of every leg are concatenated, so an option can appear once per leg.
          ObjectList options = collectOptions(leg, type, code);
          result.addAll(options.getView());
        }

        return result;
      }
    } else {
      ContractFactory factory = ContractFactory.getInstance();
      Contract underlying = factory.findContract(symbol);

      if (underlying == null) return new ObjectList(0);

      if (factory.isEquity(underlying)) {
        String code = text2.substring(g + 1);
        boolean good = true;

        if (code.length() > 0) {
          try { Long.parseLong(code); }
          catch (Throwable exc) { good = false; }
        }

        if (good) {
          String code2 = null;

          // Probes a stock named underlying plus suffix plus the digits, or "1" when no digits are
          // typed; anything other than the call suffix uses the put suffix. If that stock is an
          // option, its underlying is used for the chain lookup.
          StockInstrument stock = factory.findEquity(underlying.getName() + ((g == y) ? callSuffix : putSuffix) + ((code.length() > 0) ? code : "1"));
          if (stock != null && factory.isOption(stock)) {
            ContractDetails option = factory.asOption(stock);

            if (option != null) {
              underlying = option.getUnderlying();

              code2 = stock.getName();
              if (code.length() == 0) code2 = code2.substring(0, code2.length() - 1);
            }
          }

          if (underlying == null) return new ObjectList(0);
          if (code2 == null) code2 = underlying.getName() + ((g == y) ? callSuffix : putSuffix) + code;

          ObjectListView options = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet(underlying);

          // Here the type is never null, so a trailing brace selects puts.
          OptionType type = (g == y) ? OptionType.C : OptionType.P;

          ObjectList result = new ObjectList(options.size());
          for (int i = 0; i < options.size(); i++) {
            ContractDetails option = (ContractDetails)options.get(i);

            if (option.getOptionType() != type) continue;
            if (!String.valueOf(Math.abs(option.getTimestamp())).startsWith(code)) continue;

            result.add((Contract)option);
          }

          return result;
        }
      } else {
        // Zero-quantity underlyings get no suggestions.
        if (factory.isZeroQuantity(underlying)) return new ObjectList(0);

        String code = text2.substring(g + 1);
        boolean good = true;

        if (code.length() > 0) {
          try { Long.parseLong(code); }
          catch (Throwable exc) { good = false; }
        }

        if (good) {
          ObjectListView options = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet(underlying);

          OptionType type = (g == f) ? null : (g == y) ? OptionType.C : OptionType.P;

          ObjectList result = new ObjectList(options.size());
          for (int i = 0; i < options.size(); i++) {
            ContractDetails option = (ContractDetails)options.get(i);

            if (type != null && option.getOptionType() != type) continue;
            if (!String.valueOf(Math.abs(option.getTimestamp())).startsWith(code)) continue;

            result.add((Contract)option);
          }

          return result;
        }
      }

      // Reached when the digits do not parse.
      return new ObjectList(0);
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
    // No suggestion is preselected.
    return null;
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
    // Both arguments must be ContractDetails or the cast throws. The order is ascending timestamp,
    // with null last.
    return compareByStrike((ContractDetails)one, (ContractDetails)another);
  }

 /**
  * Compare option contracts by strike value.
  * 
  * @param one      first option contract to compare
  * @param another  second option contract to compare
  * 
  * @return 0 if contracts equal; negative value if first contract is less than second contract; 
  *         and positive value otherwise
  */
  private int compareByStrike(final ContractDetails one, final ContractDetails another) {
    if (one == another) return 0;
    
    if (one == null) return 1;
    if (another == null) return -1;
    
    
    long strike1 = one.getTimestamp();
    long strike2 = another.getTimestamp();

    if (strike1 == strike2) return 0;
    
    return (strike1 < strike2) ? -1 : 1;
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
    return isOptionSyntax(text);
  }

 /**
  * Check if the specified text represents a option type of syntax.
  * 
  * @param text  text to check if valid option syntax
  * 
  * @return true if the specified text is an underlying name followed by an option suffix, and false otherwise
  */
  private boolean isOptionSyntax(final String text) {
    int y = text.lastIndexOf(callSuffix);
    int z = text.lastIndexOf(putSuffix);
    int f = text.lastIndexOf('}');

    int g = Math.max(f, Math.max(y, z));
    // A suffix or brace at index 0 has no underlying.
    if (g < 1) return false;

    String text2 = text;
    Exchange exchange = null;

    int x = text2.lastIndexOf('.');
    // Unlike buildItems, a dot counts as an exchange separator only after g. Since x > g, index g
    // is still inside text2.
    if (x > 0 && x > g) {
      String symbol = text2.substring(x + 1);

      text2 = text2.substring(0, x);
      exchange = ExchangesData.getInstance().findExchangeByType(symbol, AssetClass.COM);
    }


    if (g != f) {
      // A call or put suffix must follow a digit, '}' or ')'.
      if (!Character.isDigit(text2.charAt(g - 1)) && text2.charAt(g - 1) != '}' && text2.charAt(g - 1) != ')') return false;
    }

    // Text that ends in '}' and contains '|' is rejected.
    if (f == text2.length() - 1 && text2.contains("|")) return false;

    String symbol2 = (g == f) ? text2.substring(0, g + 1) : text2.substring(0, g);
    if (exchange != null) symbol2 = symbol2 + "." + exchange.getName();

    // Compound-looking text is accepted without parsing.
    if (CompoundContractUtil.looksLikeCompound(symbol2)) return true;

    ContractFactory factory = ContractFactory.getInstance();

    Contract contract = factory.findContract(symbol2);
    if (contract == null) return false;

    // Equities are accepted before the zero-quantity check applies.
    if (factory.isEquity(contract)) return true;
    if (factory.isZeroQuantity(contract)) return false;

    return factory.isSimpleContract(contract);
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
    String symbol = pattern;

    int x = pattern.lastIndexOf('.');
    if (x > 0) symbol = symbol.substring(0, x);

    // The field closes only when the pattern, less anything from a last dot past index 0, ends in
    // a call suffix, a put suffix or '}'. Trailing digits keep it open.
    return symbol.endsWith(callSuffix) || symbol.endsWith(putSuffix) || symbol.endsWith("}");
  }

}
