/*
 * Converts between typed year codes, in which a 'Y' and two digits follow a product id, and
 * YearContract objects. Parsing goes through getYearContract, which caches results, swaps the 'Y'
 * for 'Z' and hands the text to ContractConverter; toYearCode reverses this through a probe
 * contract. The other methods compare contracts, wrap or unwrap option details, swap option
 * variants through the server's chain cache, merge four matching quarter legs into one year
 * contract, and format year labels.
 */
package CVS.contracts;

import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.BookedContract;
import CVS.contract.ComContract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.OptionType;
import CVS.contract.ValueCache;
import CVS.contract.YearCode;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.quotes.OptionChainCache;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class YearContractUtils {

  /**
   * A shared parse cache keyed by code text. It is created on the first getYearContract call and
   * holds only successful parses.
   */
  private static ValueCache cache;

  // Index of the 'Y' that starts a two-digit year after a product code, or -1.
  public static int indexOfYearCode(String code) {
    // If the first 'Y' is at index 0, the search ends at once with -1, because the loop needs pos
    // above zero and two characters after it.
    int pos = code.indexOf('Y');
    while (pos > 0 && pos + 2 < code.length()) {
      if (!Character.isDigit(code.charAt(pos + 1)) || !Character.isDigit(code.charAt(pos + 2)))
        pos = code.indexOf('Y', pos + 1);
      else {
        // An apostrophe before the 'Y' marks the split directly, so no product lookup is made.
        if (code.charAt(pos - 1) == '\'')
          return pos;
        String prefix = code.substring(0, pos);
        // Otherwise a split is taken only if the prefix is a known product and the prefix plus 'Y'
        // and the digits is not. For example, "ABY24" splits at 2 when "AB" is a product and
        // "ABY24" is not, so a product id that contains Y and digits stays whole.
        if (ExchangesData.getInstance().getProductById(prefix) != null) {
          prefix = code.substring(0, pos + 3);
          if (ExchangesData.getInstance().getProductById(prefix) == null)
            return pos;
        }
        pos = code.indexOf('Y', pos + 1);
      }
    }
    return -1;
  }

  public static YearContract getYearContract(String code) {
    if (cache == null)
      cache = new ValueCache(100);
    YearContract contract = (YearContract) cache.get(code);
    if (contract == null) {
      // Null results are not cached, so a code that fails to parse is parsed again on every call.
      contract = parseYearContract(code);
      if (contract != null)
        cache.put(code, contract);
    }
    return contract;
  }

  /**
   * Parses a year code by replacing its year marker "Y" with "Z" and converting the result.
   */
  private static YearContract parseYearContract(String code) {
    YearContract contract = null;
    try {
      int y = indexOfYearCode(code);
      if (y >= 0 && y + 2 < code.length()) {
        // For example, "ABY24" is converted as "ABZ24". A result that implements ContractDetails
        // becomes an OptionYearContract around a plain YearContract.
        ComContract theContract = ContractConverter.fromGuiString(code.substring(0, y) + "Z" + code.substring(y + 1));
        if (theContract != null) {
          Security baseContract = theContract.getInstrument();
          YearCode yearCode = theContract.getYearCode();
          if (theContract instanceof ContractDetails) {
            ContractDetails detail = (ContractDetails) theContract;
            YearContract undl = new YearContract(baseContract, yearCode);
            contract = new OptionYearContract(undl, detail.getSettlement(), detail.getOptionType(), detail.getTimestamp());
          } else {
            contract = new YearContract(baseContract, yearCode);
          }
        }
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, YearContractUtils.class, "Year contract builder - parse: " + code);
    }
    return contract;
  }

  public static String toYearCode(YearContract yearContract) {
    String code = null;
    String guiCode;
    if (yearContract instanceof OptionYearContract) {
      OptionYearContract optYearContract = (OptionYearContract) yearContract;
      BookedContract probe = new BookedContract(optYearContract.getInstrument(), new FutureMonthCode(12), optYearContract.getYearCode());
      OptionContract optionContract = new OptionContract(probe, optYearContract.getSettlement(), optYearContract.getOptionType(), optYearContract.getTimestamp());
      guiCode = ContractConverter.toGuiString(optionContract);
    } else {
      BookedContract probe = new BookedContract(yearContract.getInstrument(), new FutureMonthCode(12), yearContract.getYearCode());
      guiCode = ContractConverter.toGuiString(probe);
    }
    // The 'Z' plus the year's last two digits is replaced by 'Y', so for year 2024 a GUI string
    // containing "Z24" becomes one containing "Y24". If that text is absent, null is returned.
    String yearCode = String.valueOf(yearContract.getYearCode().getYear() % 100);
    String textCode = "Z" + yearCode;
    int p = guiCode.indexOf(textCode);
    if (p >= 0) {
      code = guiCode.substring(0, p) + "Y" + yearCode + guiCode.substring(p + textCode.length());
    }
    return code;
  }

  public static boolean areEquivalent(YearContract code1, YearContract code2) {
    Security baseContract1 = code1.getContract();
    Security baseContract2 = code2.getContract();
    // Products are matched by their getNameOfType result for type 2, so distinct Security objects
    // that share that name pass this check.
    if (!baseContract1.getNameOfType((byte) 2).equals(baseContract2.getNameOfType((byte) 2))) {
      return false;
    }
    // Accounts must be the same reference to pass.
    if (code1.getAccount() != code2.getAccount())
      return false;
    if (!code1.getAccount().equals(code2.getAccount()))
      return false;
    // An option never equals a plain year contract. Two options also need matching settlements
    // (both null, or equal), the same option type and the same timestamp.
    boolean b1 = code1 instanceof OptionYearContract;
    boolean b2 = code2 instanceof OptionYearContract;
    if (b1 != b2)
      return false;
    if (b1) {
      OptionYearContract yc1 = (OptionYearContract) code1;
      OptionYearContract yc2 = (OptionYearContract) code2;

      OptionRoot settings1 = yc1.getSettlement();
      OptionRoot settings2 = yc2.getSettlement();
      boolean sb1 = settings1 != null;
      boolean sb2 = settings2 != null;
      if (sb1 && sb2) {
        if (!settings1.equals(settings2))
          return false;
      } else if (sb1 || sb2) {
        return false;
      }
      if (yc1.getOptionType() != yc2.getOptionType())
        return false;

      if (yc1.getTimestamp() != yc2.getTimestamp())
        return false;
    }
    return true;
  }

  public static YearContract withCodeType(YearContract child, byte type) {
    // If the security's name for the requested type equals its root code, the child comes back
    // unchanged. Otherwise the root prefix of the year code is replaced and the result is reparsed
    // through the cache. For example, root "AB", name "CD" and "ABY24" give "CDY24", which is null
    // if it does not parse.
    String code = child.getContract().getRootCode();
    String text = child.getContract().getNameOfType(type);
    if (code.equals(text))
      return child;
    text += toYearCode(child).substring(code.length());
    return getYearContract(text);
  }

  public static ContractDetails withOption(YearContract child, OptionRoot details, OptionType optionType, long tick) {
    // Wrap the plain underlying, never an existing option.
    if (child instanceof OptionYearContract)
      child = (YearContract) ((OptionYearContract) child).getContract2();
    return new OptionYearContract(child, details, optionType, tick);
  }

  public static OptionYearContract resolveVariant(OptionYearContract child) {
    OptionYearContract result = child;
    // Only an option without a settlement is resolved. It is rebuilt on the chain's primary code
    // and details, keeping its year code, option type and timestamp. With no chain found, the same
    // object is returned.
    if (child.getSettlement() == null) {
      OptionChainCache chains = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
      OrderCodeEntry entry = chains.findChain(child.getInstrument());
      if (entry == null) // default variant
        entry = chains.getDefaultChain(child.getInstrument());
      if (entry != null) {
        YearContract contract = (YearContract) child.getContract2();
        YearContract year = new YearContract(entry.getPrimaryCode(), contract.getYearCode());
        result = new OptionYearContract(year, entry.getDetails(), child.getOptionType(), child.getTimestamp());
      }
    }
    return result;
  }

  public static OptionYearContract withoutVariant(OptionYearContract child) {
    OptionYearContract result = child;
    // The reverse of resolveVariant: it finds the chain entry whose details are the very
    // settlement object, then rebuilds the option on that entry's secondary code with no
    // settlement. The loop does not stop at a match, so the last match wins; with no match, the
    // child is returned.
    if (child.getSettlement() != null) {
      OptionChainCache chains = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
      ObjectListView chainsView = chains.getChainTypes(child.getInstrument());
      if (chainsView != null) {
        for (int d = 0; d < chainsView.size(); d++) {
          OrderCodeEntry node = (OrderCodeEntry) chainsView.get(d);
          if (node.getDetails() == child.getSettlement()) {
            YearContract contract = (YearContract) child.getContract2();
            YearContract year = new YearContract(node.getSecondaryCode(), contract.getYearCode());
            result = new OptionYearContract(year, null, child.getOptionType(), child.getTimestamp());
          }
        }
      }
    }
    return result;
  }

  public static YearContract buildContract(QuarterLeg q1, QuarterLeg q2, QuarterLeg q3, QuarterLeg q4) {
    // Every leg must share q1's definition, and the four must be Q1 to Q4 in that order; otherwise
    // the result is null. The year contract takes q1's instrument and year code, plus q1's option
    // details when it has them.
    if (!matchesDefinition(q1, q2))
      return null;
    if (!matchesDefinition(q1, q3))
      return null;
    if (!matchesDefinition(q1, q4))
      return null;
    boolean isValid = false;
    try {
      // A failure while reading a quarter is reported and counts as not valid.
      isValid = (q1.getQuarter() == Quarter.Q1) && (q2.getQuarter() == Quarter.Q2) && (q3.getQuarter() == Quarter.Q3) && (q4.getQuarter() == Quarter.Q4);
    } catch (Throwable t) {
      ErrorReporter.report(t, YearContractUtils.class, "build contract from: " + q1 + ", " + q2 + ", " + q3 + ", " + q4);
    }
    if (!isValid)
      return null;
    YearContract year;
    if (q1 instanceof ContractDetails) {
      ContractDetails detail = (ContractDetails) q1;
      YearContract undl = new YearContract(q1.getInstrument(), q1.getYearCode());
      year = new OptionYearContract(undl, detail.getSettlement(), detail.getOptionType(), detail.getTimestamp());
    } else {
      year = new YearContract(q1.getInstrument(), q1.getYearCode());
    }
    return year;
  }

  private static boolean matchesDefinition(QuarterLeg q1, QuarterLeg q2) {
    // Two timed quarter options match when their underlying instruments, year codes, settlements,
    // option types and timestamps all agree. A timed option never matches a plain leg, and two
    // plain legs compare only instrument and year code.
    if (q1 instanceof TimedQuarterContract && q2 instanceof TimedQuarterContract) {
      TimedQuarterContract option1 = (TimedQuarterContract) q1;
      TimedQuarterContract option2 = (TimedQuarterContract) q2;
      if (!sameCode(option1.getContract2().getInstrument(), option2.getContract2().getInstrument()))
        return false;
      if (!sameYear(option1.getContract2().getYearCode(), option2.getContract2().getYearCode()))
        return false;
      if (!sameVariant(option1.getSettlement(), option2.getSettlement()))
        return false;
      if (!sameStyle(option1.getOptionType(), option2.getOptionType()))
        return false;
      if (!sameNumber(option1.getTimestamp(), option2.getTimestamp()))
        return false;
      return true;
    }
    if (q1 instanceof TimedQuarterContract || q2 instanceof TimedQuarterContract) {
      return false;
    }
    if (!sameCode(q1.getInstrument(), q2.getInstrument()))
      return false;
    if (!sameYear(q1.getYearCode(), q2.getYearCode()))
      return false;
    return true;
  }

  /**
   * These helpers treat two nulls as equal and a single null as a mismatch; option types are
   * compared by reference.
   */
  private static boolean sameCode(Security code1, Security code2) {
    if (code1 == null && code2 == null)
      return true;
    if (code1 == null || code2 == null)
      return false;
    return code1.equals(code2);
  }

  private static boolean sameYear(YearCode year1, YearCode year2) {
    if (year1 == null && year2 == null)
      return true;
    if (year1 == null || year2 == null)
      return false;
    return year1.equals(year2);
  }

  private static boolean sameVariant(OptionRoot details1, OptionRoot details2) {
    if (details1 == null && details2 == null)
      return true;
    if (details1 == null || details2 == null)
      return false;
    return details1.equals(details2);
  }

  private static boolean sameStyle(OptionType style1, OptionType style2) {
    return (style1 == style2);
  }

  private static boolean sameNumber(long num1, long num2) {
    return (num1 == num2);
  }

  public static String toApostropheYear(YearContract child) {
    // For example, year 2024 gives "Y'24".
    return "Y'" + String.valueOf(child.getAccount().getYear() % 100);
  }

  public static String describeYear(YearContract child) {
    // The string is taken before the builder returns to the pool, since a recycled builder may be
    // reused.
    StringBuilder sb = StringBuilderPool.borrow();
    sb.append("Year ").append(child.getAccount().getYear());
    String name = sb.toString();
    StringBuilderPool.recycle(sb);
    return name;
  }

}
