package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.contracts.LegUtil;
import CVS.contracts.SpreadLeg;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.G.expression.Expression2;

/**
 * <p>
 * Renders a compact human-readable quote text for instruments and contracts.
 * </p>
 */
public class QuoteFormatter {
  // no object is needed.

  private QuoteFormatter() {

  }

  /**
   * <p>
   * Builds quote text for the given instrument, if possible. The text is formatted by convention
   * specific to individual security types. Falls back to the instrument name.
   * </p>
   * 
   * @param instrument
   * @return
   */
  public static String quoteText(Contract instrument) {
    String symbol = null;
    try {
      ContractFactory factory = ContractFactory.getInstance();
      // The checks run in this order and the first match wins, so special, zero-quantity and
      // resolvable contracts never reach the type-specific branches below.
      if (factory.isSpecialContract(instrument)) {
        CVS.contract2.Contract contract = factory.asSpecialContract(instrument);
        String root = contract.getRoot();
        String src = contract.getSource().getCode();
        symbol = src + "/" + root; // NLS-EXEMPT
      } else if (factory.isZeroQuantity(instrument)) {
        // Zero-quantity contracts are written as time zone id / base name, with no month-year.
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append(instrument.getTimeZoneId());
        builder.append('/');
        builder.append(baseName(instrument.getInstrument()));
        symbol = builder.toString();
        StringBuilderPool.recycle(builder);
      } else if (factory.canResolve(instrument)) {
        // switch to the normalized alternative, if it differs
        Contract alternative = factory.normalize(instrument);
        // When normalize gives null or the same contract, symbol stays null and the instrument
        // name is used; the type branches below are not tried.
        if (alternative != null && !alternative.equals(instrument)) {
          symbol = quoteText(alternative);
        }
      } else if (factory.isFuture(instrument)) {
        symbol = futuresText(factory.asFuture(instrument));
      } else if (factory.isOption(instrument)) {
        symbol = optionText(factory.asOption(instrument));
      } else if (factory.isEquity(instrument)) {
        symbol = basicText(factory.asEquity(instrument));
      } else if (factory.isRate(instrument)) {
        // Rate contracts use the short name as is, without the trimming done by baseName.
        symbol = rootName(factory.asRate(instrument));
      } else if (factory.isBundle(instrument)) {
        // equity outright: the name of its underlying
        symbol = ownerName(factory.asBundle(instrument));
      } else if (factory.isStrategy(instrument)) {
        symbol = strategyText(factory.asStrategy(instrument));
      } else if (factory.isFormula(instrument)) {
        symbol = arithmeticalText(factory.asFormula(instrument));
      } else if (factory.isIndex(instrument)) {
        // case for cash index
        symbol = cashIndexText(factory.toBaseContract(instrument));
      } else if (instrument instanceof SpreadLeg) {
        // case for combo contracts
        SpreadLeg spread = (SpreadLeg) instrument;
        symbol = compactText(spread);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - to quoted insturment: " //$NON-NLS-1$ // NLS-EXEMPT
          + instrument);
    }
    // A null instrument returns null. Helpers that fail still return their partial text, never
    // null, so this fallback to getName does not cover them.
    if (symbol == null && instrument != null) {
      symbol = instrument.getName();
    }
    return symbol;
  }

  /**
   * <p>
   * Builds the month and year portion of the symbolic name for this contract: the month code
   * followed by the year modulo 2000.
   * </p>
   * 
   * @return
   */
  private static String monthYear(Contract contract) {
    // Both parts are optional; with neither set the result is empty.
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      FutureMonthCode month = contract.getPricing();
      if (month != null) {
        builder.append(month.getLabel(true));
      }
      YearCode year = contract.getSettings();
      if (year != null) {
        // The year is reduced modulo 2000 without padding: 2014 gives 14, 2005 gives 5.
        builder.append(year.getYear() % 2000);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - to MMMYY: " + contract);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;

  }

  /**
   * <p>
   * Returns the short name of the instrument, cut before the "(" when the name contains both
   * parentheses.
   * </p>
   * 
   * @param instrument
   * @return
   */
  private static String baseName(Security instrument) {
    String name = instrument.getNameShort();
    int left = name.indexOf('(');
    int right = name.indexOf(')');
    // Cut only when both parentheses are present and "(" is not first; "Corn (CBOT)" gives "Corn "
    // with its trailing space.
    if (left > 0 && right > 0) {
      name = name.substring(0, left);
    }
    return name;
  }

  /**
   * <p>
   * Builds text to represent the strike price of an option.
   * </p>
   * 
   * @param option
   * @return
   */
  private static String strikeText(ContractDetails option) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // P34000, C1520
      if (option.getOptionType() == OptionType.P) {
        builder.append("P"); //$NON-NLS-1$ // NLS-EXEMPT
      } else {
        builder.append("C"); //$NON-NLS-1$ // NLS-EXEMPT
      }
      builder.append(option.getTimestamp());
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - represent strike: " //$NON-NLS-1$ // NLS-EXEMPT
          + option);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds the text used to represent the futures contract.
   * </p>
   * 
   * @param contract
   * @return
   */
  private static String futuresText(BookedContract contract) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Shape: time zone id / base name / month-year.
      builder.append(contract.getTimeZoneId());
      builder.append('/');
      builder.append(baseName(contract.getInstrument()));
      builder.append('/');
      builder.append(monthYear(contract));
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - represent futures: " //$NON-NLS-1$ // NLS-EXEMPT
          + contract);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds the text to represent the option.
   * </p>
   * 
   * @param option
   * @return
   */
  private static String optionText(ContractDetails option) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      builder.append(baseName(option.getContract2().getInstrument()));
      OptionRoot root = option.getSettlement();
      // Without a root the text is base name / strike, e.g. "base/C1520".
      if (root != null) {
        builder.append('/');
        builder.append(root.getName());
      }
      builder.append('/');
      builder.append(strikeText(option));
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - represent option: " //$NON-NLS-1$ // NLS-EXEMPT
          + option);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Build the quoted instrument component for the spread.
   * </p>
   * 
   * @param spread
   * @return
   */
  private static String compactText(SpreadLeg spread) {

    StringBuilder builder = StringBuilderPool.borrow();
    try {
      builder.append(spread.getTimeZoneId());
      builder.append('/');
      builder.append(baseName(spread.getInstrument()));
      builder.append('/');
      builder.append(LegUtil.describeLong(spread));
    } catch (Throwable t) {
      ErrorReporter.report(t, InstrumentNames.class, "Quoted Instrument - represent compact: " //$NON-NLS-1$ // NLS-EXEMPT
          + spread);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds text for a weighted contract of a coverage strategy: the month/year code of the
   * contract, followed by '@', the formatted weight, 'D' and the rank.
   * </p>
   *
   * @param link
   * @return
   */
  private static String coverText(WeightedContract link, boolean packed) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      builder.append(monthYear(link.getContract()));
      builder.append('@');
      double weight = link.getWeight();
      // Double.compare counts -0.0 as negative, so it is written with a '-'.
      boolean negate = Double.compare(weight, 0) < 0;
      if (negate) {
        weight = -weight;
      }
      // The codec only sees the magnitude; the sign is added by hand after '@'. Example: weight
      // -2.5 and rank 3 give "<month-year>@-<2.5 formatted>D3".
      String price = PriceCodec.formatValue(link.getContract().getPriceSymbol(), weight);
      if (negate) {
        builder.append('-');
      }
      builder.append(price);
      builder.append('D');
      builder.append(link.getRank());

    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - represent cover: " + link);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Renders text for the covered strategy: the quote text of the first contract, followed by the
   * covering contracts and the strategy code, if any.
   * </p>
   * 
   * @param coverage
   * @return
   */
  private static String coveredStrategyText(ResolvedContract coverage) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      Contract subject = coverage.getFirst();
      builder.append(quoteText(subject));
      boolean reduce = false;
      // reduce is true only when the first contract is a strategy whose legs are on different
      // instruments.
      if (subject instanceof Strategy) {
        Strategy straight = (Strategy) subject;
        ObjectListView legs = straight.getLegs();
        Security instrument = ((Contract) legs.first()).getInstrument();
        for (int i = 1; i < legs.size(); i++) {
          if (!instrument.equals(((Contract) legs.get(i)).getInstrument())) {
            reduce = true;
            break;
          }
        }
      }
      // Result shape: "<quote>/Covered <cover>, <cover>/[<code>]".
      builder.append("/Covered "); // NLS-EXEMPT
      ObjectListView links = coverage.getSource().getItems();
      for (int i = 0; i < links.size(); i++) {
        if (i > 0) {
          builder.append(", "); //$NON-NLS-1$ // NLS-EXEMPT
        }
        WeightedContract link = (WeightedContract) links.get(i);
        builder.append(coverText(link, reduce));
      }
      StrategyType code = coverage.getCategory();
      if (code != null) {
        builder.append("/["); // NLS-EXEMPT
        builder.append(code.getCode());
        builder.append("]"); // NLS-EXEMPT
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - represent covered strategy: " //$NON-NLS-1$ // NLS-EXEMPT
          + coverage);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds text that includes both the contract name and the cadence pattern.
   * </p>
   * 
   * @param packed
   * @return
   */
  private static String packedText(CadencedSeries packed) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      builder.append(quoteText(packed.getSeriesValue()));
      Cadence pattern = packed.getCadence();
      builder.append('-');
      builder.append(pattern.getCount());
      // Any period other than MONTHLY is written as YR; a count of 3 monthly gives "-3MO".
      if (pattern.getPeriod() == Period.MONTHLY) {
        builder.append("MO"); //$NON-NLS-1$ // NLS-EXEMPT
      } else {
        builder.append("YR"); //$NON-NLS-1$ // NLS-EXEMPT
      }
      // if we have coding, including it
      StrategyType code = packed.getCategory();
      if (code != null) {
        builder.append("/["); // NLS-EXEMPT
        builder.append(code.getCode());
        builder.append("]"); // NLS-EXEMPT
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class,
          "Quoted Instrument - represent packed strategy: " + packed);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Build display text for a strategy.
   * </p>
   * 
   * @param strategy
   * @return
   */
  public static String strategyText(Strategy strategy) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Bundle and equity-option strategies use their own formats, which already add the category,
      // so they skip the category suffix appended below.
      if (Strategies.isBundle(strategy)) {
        // cadenced strategy
        builder.append(packedText((CadencedSeries) strategy));
      } else if (Strategies.isEquityOption(strategy)) {
        builder.append(coveredStrategyText((ResolvedContract) strategy));
      } else {
        ContractFactory factory = ContractFactory.getInstance();
        boolean nested = false;
        ObjectListView legs = strategy.getLegs();
        for (int i = 0; i < legs.size(); i++) {
          // If any leg is itself a strategy, every leg is quoted in full and bracketed: "[a],
          // [b]".
          if (factory.isStrategy((Contract) legs.get(i))) {
            nested = true;
            break;
          }
        }
        if (nested) {
          for (int i = 0; i < legs.size(); i++) {
            String symbol = quoteText((Contract) legs.get(i));
            if (i > 0) {
              builder.append(", "); //$NON-NLS-1$ // NLS-EXEMPT
            }
            builder.append('[');
            builder.append(symbol);
            builder.append(']');
          }
        } else {
          // do they have the same base?
          boolean expanded = false;
          // Legs on different instruments are quoted in full and separated by ", ".
          Security instrument = ((Contract) legs.first()).getInstrument();
          for (int i = 1; i < legs.size(); i++) {
            if (!((Contract) legs.get(i)).getInstrument().equals(instrument)) {
              expanded = true;
              break;
            }
          }
          if (expanded) {
            // fully expanded...
            for (int i = 0; i < legs.size(); i++) {
              String symbol = quoteText((Contract) legs.get(i));
              if (i > 0) {
                builder.append(", "); //$NON-NLS-1$ // NLS-EXEMPT
              }
              builder.append(symbol);
            }
          } else {
            // are there options?
            boolean options = false;
            for (int i = 0; i < legs.size(); i++) {
              if (factory.isOption((Contract) legs.get(i))) {
                options = true;
                break;
              }
            }
            if (options) {
              // yes - and do they have the same expiry?
              boolean matchYear = true;
              // Month-years are compared as text; two legs with neither month nor year both give
              // "" and match.
              Contract leg = (Contract) legs.first();
              String month = monthYear(leg);
              for (int i = 1; i < legs.size(); i++) {
                leg = (Contract) legs.get(i);
                if (!month.equals(monthYear(leg))) {
                  matchYear = false;
                  break;
                }
              }
              if (matchYear) {
                // they have a common expiry; only name the first one and strike the rest.
                leg = (Contract) legs.first();
                // After the first leg, option legs add only " <strike>"; other legs add their
                // month-year with no separator.
                builder.append(quoteText(leg));
                for (int i = 1; i < legs.size(); i++) {
                  leg = (Contract) legs.get(i);
                  if (factory.isOption(leg)) {
                    ContractDetails option = factory.asOption(leg);
                    builder.append(' ');
                    builder.append(strikeText(option));
                  } else {
                    builder.append(monthYear(leg));
                  }
                }
              } else {
                // drop the first two segments of a leg when they repeat the previous leg's
                String prev = ""; //$NON-NLS-1$
                for (int i = 0; i < legs.size(); i++) {
                  if (i > 0) {
                    builder.append(' ');
                  }
                  String root = quoteText((Contract) legs.get(i));
                  String text = root;
                  // skip ends at the second '/'; texts with fewer than two '/' are kept whole and
                  // leave prev as it was.
                  int skip = root.indexOf('/');
                  if (skip > 0) {
                    skip = root.indexOf('/', skip + 1);
                  }
                  if (skip > 0) {
                    String base = root.substring(0, skip);
                    // Example: "CME/ES/Z14" then "CME/ES/H15" gives "CME/ES/Z14 H15".
                    if (base.equals(prev)) {
                      text = root.substring(skip + 1);
                    }
                    prev = base;
                  }
                  builder.append(text);
                }
              }
            } else {
              // no options: name the first leg, then only the month/year of the rest
              Contract leg = (Contract) legs.first();
              builder.append(quoteText(leg));
              for (int i = 1; i < legs.size(); i++) {
                leg = (Contract) legs.get(i);
                builder.append(' ');
                builder.append(monthYear(leg));
              }
            }
          }
        }
        // When present, the category code closes the text as "/[code]".
        StrategyType code = strategy.getCategory();
        if (code != null) {
          builder.append("/["); // NLS-EXEMPT
          builder.append(code.getCode());
          builder.append("]"); // NLS-EXEMPT
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class,
          "Quoted Instrument - represent strategy: " + strategy);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds code text for an arithmetical expression. Each leg variable of the expression is
   * replaced by the quoted text of the leg's contract, and the canonical form is returned.
   * </p>
   * 
   * @param formula
   * @return
   */
  private static String arithmeticalText(FormulaInstrument formula) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // first, make a local copy of the arithmetical expression
      Expression2 expr = new Expression2(formula.getName());
      ObjectListView legs = formula.getOrderedLegs();
      for (int i = 0; i < legs.size(); i++) {
        Contract leg = (Contract) legs.get(i);
        // Each leg variable is renamed to the leg's quote text wrapped in double quotes before the
        // canonical form is taken.
        String replacement = "\"" + quoteText(leg) + "\"";
        expr.renameVariable(leg.getName(), replacement);
      }
      // format the expression and return it
      builder.append(expr.getCanonicalForm());
      expr.release();
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class,
          "Quoted Instrument - represent arithmetical: " + formula);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds text for cash index. This looks like &lt;source code&gt;-INDEX.
   * </p>
   * 
   * @param contract
   * @return
   */
  private static String cashIndexText(Contract contract) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      builder.append(contract.getInstrument().getSymbol());
      builder.append("-INDEX"); //$NON-NLS-1$ // NLS-EXEMPT
    } catch (Throwable t) {
      ErrorReporter.report(t, QuoteFormatter.class, "Quoted Instrument - represent cash index: "
          + contract);
    }
    String text = builder.toString();
    StringBuilderPool.recycle(builder);
    return text;
  }

  /**
   * <p>
   * Builds text for the stock.
   * </p>
   * 
   * @param stock
   * @return
   */
  private static String basicText(StockInstrument stock) {
    return ContractFactory.describe(stock);
  }

  /**
   * <p>
   * Builds text for rate contract.
   * </p>
   * 
   * @param contract
   * @return
   */
  private static String rootName(FxContract contract) {
    return contract.getInstrument().getNameShort();
  }

  /**
   * <p>
   * Returns the name of the underlying of the given instrument.
   * </p>
   * 
   * @param currency
   * @return
   */
  private static String ownerName(Instrument2 currency) {
    return currency.getUnderlying().getName();
  }

  /**
   * <p>
   * Build a full quote text for the quoted instrument. Compared to {@link #quoteText} this is the
   * month/year code, followed by put/call and strike price for options.
   * </p>
   *
   * @param q
   * @return null if contract is null or an FxContract
   */

  public static String fullQuoteText(Contract q) {
    String ret = null;
    if (q == null)
      return ret;
    if (q instanceof FxContract)
      return ret;

    String monthYear = monthYear(q);
    if (q instanceof ContractDetails) {
      String strikePrice = strikeText((ContractDetails) q);
      // format: Jul14 C3000.0
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append(monthYear).append(" ").append(strikePrice);
      ret = builder.toString();
      StringBuilderPool.recycle(builder);
    } else {
      // Non-option contracts get the month-year alone, which is empty when neither month nor year
      // is set.
      ret = monthYear;
    }

    return ret;
  }
}
