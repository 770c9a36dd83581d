/*
 * Builds synthetic yield descriptions for a single contract from entries in
 * config_synth_yields.xml, with a built-in fallback. On its first call, forInstrument creates the
 * static cache and sends every contract named on the top-level nodes to the server contracts
 * handler in one batch. It then scans the entries for one whose contract matches the given
 * contract. A match gives a quote-based info when its underlyingQuote resolves, or a par, coupon
 * and years info when both par and coupon parse. Otherwise the contract text prefixed by "100 - "
 * is tried as a quote. Successful results are cached by the contract's text.
 */
package CVS.contract;

import CVS.CVSApplication;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.quotes.ServerAPI;

import java.util.Vector;

/** <b>Synth yield data built from the XML settings.</b>
  */

public class SynthYieldInfo
{
  private Contract instrument;
  private Security product;
  /**
   * par, coupon and years are filled only by the par-based constructor, and quote only by the
   * quote-based one. The unused group keeps its defaults of null, 0.0, 0 or null.
   */
  private Money par;
  private double coupon;
  private int years;
  private Contract quote;

  private static NullSafeHashtable cache;

  private SynthYieldInfo(String name, char pfi, Contract instrument, Contract quote)
  {
    this.instrument = instrument;
    this.quote = quote;
    this.product = buildProduct(name, instrument, pfi);
  }

  private SynthYieldInfo(String name, char pfi, Contract instrument, Money par, double coupon, int years)
  {
    this.instrument = instrument;
    this.par = par;
    this.coupon = coupon;
    this.years = years;
    this.product = buildProduct(name, instrument, pfi);
  }

  /**
   * Copies feeds, flags, source, precision, short code, price, fee, update time and note from the
   * contract's instrument. The lifetime comes from the contract itself. The name fills every name
   * slot and pfi every symbol slot.
   */
  private Security buildProduct(String name, Contract instrument, char pfi)
  {
    double price = PriceCodec.getUnit(pfi);
    String exchange = "Synth Yield";
    Security parent = instrument.getInstrument();
    return new ContractClone(name, name,
                             name, name,
                             name, exchange,
                             name, name,
                             name, 
                             pfi, pfi, pfi,
                             price, price, price,
                             parent.getQuoteFeed(), parent.getTradeFeed(), instrument.getLifetime(),
                             parent.isActive(), parent.isHalted(),
                             parent.getSource(), parent.getPrecision(),
                             parent.getShortCode(), parent.getPrice(), parent.getFee(),
                             parent.getUpdateTime(),
                             parent.getNote(), null);
  }


  /** <b>Returns the information on the synth yield base contract.</b>
    */
  public Contract getInstrument()
  {
    return instrument;
  }

  /** <b>Returns the synth yield product.</b>
    */
  public Security getProduct()
  {
    return product;
  }

  /** <b>Returns the par amount.</b>
    */
  public Money getPar()
  {
    return par;
  }

  /** <b>Returns the coupon rate.</b>
    */
  public double getCoupon()
  {
    return coupon;
  }

  /** <b>Returns the years to maturity.</b>
    */
  public int getYears()
  {
    return years;
  }

  /** <b>Returns the product underlying the yield.</b>
    */
  public Contract getQuote()
  {
    return quote;
  }


  /**
   * Read through SettingsCache, so the parsed file is reused as long as it is accessed at least
   * once every two minutes.
   */
  private static XmlNode loadSettings()
  {
    return SettingsCache.get(
        CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_synth_yields.xml");
  }

  public static SynthYieldInfo forInstrument(Contract instrument)
  {
    if (instrument == null) return null;
    String key = instrument.toString();
    // A null cache marks the first call, and only then are the XML contracts batch-resolved.
    if (cache != null)
    {
      SynthYieldInfo synth = (SynthYieldInfo)cache.get(key);
      if (synth != null) return synth;
    }
    else
    {
      cache = new NullSafeHashtable();
      try
      {
        XmlNode root = loadSettings();
        if (root != null)
        {
          Vector nodes = root.getChildren();
          if (nodes != null)
          {
            ObjectList perps = new ObjectList(nodes.size());
            ContractFactory factory = ContractFactory.getInstance();
            for (int i = 0; i < nodes.size(); i++)
            {
              XmlNode node = (XmlNode)nodes.elementAt(i);
              // Here the contracts sit directly on the top-level nodes, and only findContract is
              // used to resolve them.
              String code = node.getAttribute("contract");
              if (code == null) continue;
              Contract contract = factory.findContract(code);
              if (contract != null && factory.canResolve(contract)) perps.add(contract);
            }
            if (perps.size() > 0) ServerAPI.getInstance().getContractsHandler().getMarginMap(perps.getView());
          }
        }
      }
      catch (Throwable ex)
      {
        ErrorReporter.report(ex, SynthYieldInfo.class, "synth yield: resolve perpetuals from XML");
      }
    }
    SynthYieldInfo synth = null;
    try
    {
      XmlNode root = loadSettings();
      if (root != null)
      {
        Vector synths = root.getChildren();
        if (synths != null)
        {
          ContractFactory factory = ContractFactory.getInstance();
          for (int i = 0; i < synths.size(); i++)
          {
            XmlNode node = (XmlNode)synths.elementAt(i);
            String code = node.getAttribute("contract");
            if (code == null) continue;
            Contract leg = factory.findContract(code);
            // Entries with no contract, an unknown one, or one not matching the given contract are
            // skipped.
            if (leg == null || !matchesInstrument(leg, instrument)) continue;
            else
            {
              String name = node.getAttribute("name");
              // For example, contract ZN with no name attribute gives "Yield [ZN]".
              if (name == null || name.length() == 0) name = "Yield [" + instrument.toString() + "]";
              char pfi = ' ';
              String lead = node.getAttribute("pfi");
              if (lead != null && lead.length() > 0) pfi = lead.charAt(0);
              // If the pfi attribute is missing or empty, or starts with a space, the matched
              // leg's own price symbol is used.
              if (pfi == ' ') pfi = leg.getPriceSymbol();
              double par = Double.NaN;
              String parStr = node.getAttribute("parValue");
              if (parStr != null)
              {
                // A leading $ is stripped, so "$1000" parses to 1000.0. Unparsable text leaves par
                // as NaN.
                if (parStr.startsWith("$")) parStr = parStr.substring(1).trim();
                try
                {
                  par = Double.parseDouble(parStr);
                }
                catch (Throwable ex) {}
              }
              // The par Money uses the matched leg's currency and is built even when par is NaN.
              // It is only used once par has parsed.
              Money parValue = new Money(leg.getCurrency().getCurrency(), par);
              double coupon = Double.NaN;
              parStr = node.getAttribute("couponRate");
              if (parStr != null)
              {
                // A trailing % is stripped, so "4.5%" gives 4.5, kept as a percent figure rather
                // than 0.045.
                if (parStr.endsWith("%")) parStr = parStr.substring(0, parStr.length()-1).trim();
                try
                {
                  coupon = Double.parseDouble(parStr);
                }
                catch (Throwable ex) {}
              }
              // Years defaults to 1 when the attribute is missing or is not an integer.
              int years = 1;
              parStr = node.getAttribute("yearsToMaturity");
              if (parStr != null)
              {
                try
                {
                  years = Integer.parseInt(parStr);
                }
                catch (Throwable ex) {}
              }
              Contract quote = null;
              parStr = node.getAttribute("underlyingQuote");
              if (parStr != null)
              {
                quote = ContractFactory.getInstance().findContract(parStr);
                // The quote named in the XML is rewritten to refer to the caller's contract in
                // place of the XML entry's contract.
                if (quote != null) quote = replaceInstrument(leg, instrument, quote);
              }
              // A resolved quote takes priority. Otherwise both par and coupon must have parsed,
              // and if not, the scan moves on to the next entry.
              if (quote != null) synth = new SynthYieldInfo(name, pfi, instrument, quote);
              else if (!Double.isNaN(par) && !Double.isNaN(coupon))
                synth = new SynthYieldInfo(name, pfi, instrument, parValue, coupon, years);
              else continue;
              break;
            }
          }
        }
      }
    }
    catch (Throwable ex)
    {
      // Errors are reported, not thrown, and the fallback below still runs.
      ErrorReporter.report(ex, SynthYieldInfo.class, "synth yield: create info based on XML");
    }
    // For example, contract X looks up "100 - X" and, if it is found, builds "Yield [X]" with the
    // fixed pfi '4' and that contract as the quote.
    if (synth == null)
    {
      // last resort, try to create a 100 minus quote synth
      String contract = instrument.toString();
      String name = "Yield [" + contract + "]";
      char pfi = '4';
      // find 100 minus quote
      String code = "100 - " + contract;
      Contract leg = ContractFactory.getInstance().findContract(code);
      if (leg != null) synth = new SynthYieldInfo(name, pfi, instrument, leg);
    }
    // Only non-null results are cached, so a contract with no synth is searched again on each
    // call.
    if (synth != null) cache.put(key.toString(), synth);
    return synth;
  }

  /**
   * Same rule as matchesContract in SynthSpreadInfo: equal contracts match, and so do contracts
   * with a shared instrument where the first is zero-quantity or both normalize to equal non-null
   * contracts.
   */
  private static boolean matchesInstrument(Contract contract1, Contract contract2)
  {
    // compare contracts, then instruments
    if (contract1.equals(contract2)) return true;
    ContractFactory factory = ContractFactory.getInstance();
    if (!contract1.getInstrument().equals(contract2.getInstrument())) return false;
    if (factory.isZeroQuantity(contract1)) return true;
    // normalize all symbols, compare for equality
    contract1 = factory.normalize(contract1);
    contract2 = factory.normalize(contract2);
    return (contract1 != null && contract2 != null)? contract1.equals(contract2) : false;
  }

  /**
   * Replaces whole-word occurrences of closeby's text in source's text with newcomer's text and
   * resolves the result with findContract. It falls back to source when nothing resolves, or
   * returns newcomer directly when source equals closeby.
   */
  private static Contract replaceInstrument(Contract closeby, Contract newcomer, Contract source)
  {
    // the source is the replaced contract itself
    if (source.equals(closeby)) return newcomer;
    // replace contracts one by one
    String replaceWhat = closeby.toString();
    String replaceBy = newcomer.toString();
    StringBuffer[] result = { new StringBuffer(source.toString()) };
    // lookup replaceable legs one by one
    int index = result[0].indexOf(replaceWhat);
    while (index >= 0)
    {
      // reposition to the next symbol to process
      boolean replace = true;
      int nextIndex = index + replaceWhat.length();
      // check if the contract starts after a non-word character
      if (index > 0)
      {
        char ch = result[0].charAt(index - 1);
        // A preceding letter, digit or '~' marks the match as part of a longer code, so that
        // occurrence is not replaced.
        if (Character.isLetterOrDigit(ch) || ch == '~') replace = false; // the contract belongs to a longer contract code
      }
      // check if the contract ends with a non-word character
      if (replace && index + replaceWhat.length() < result[0].length()
          && Character.isLetterOrDigit(result[0].charAt(index + replaceWhat.length()))) replace = false; // the contract belongs to a longer contract
      // replace contract
      if (replace)
      {
        result[0] = new StringBuffer(((index > 0)? result[0].substring(0, index) : "") + replaceBy
                                     + ((index + replaceWhat.length() < result[0].length())?
                                         result[0].substring(index + replaceWhat.length()) : ""));
        // Resuming after the inserted text stops a replacement that contains the searched text
        // from being matched again.
        nextIndex = index + replaceBy.length();
      }
      // move to next contract
      index = result[0].indexOf(replaceWhat, nextIndex);
    }
    Contract replaced = ContractFactory.getInstance().findContract(result[0].toString());
    return (replaced == null)? source : replaced;
  }
}
