/*
 * Builds synthetic spread descriptions for an ordered list of two or more contracts by matching
 * them against spread entries in config_synth_spreads.xml. The entry point is forInstruments. On
 * its first call it creates the static result cache and sends every resolvable leg contract named
 * in the file to the server contracts handler in one batch. On every call it sends the given
 * contracts as well. It then looks for an entry whose legs match the given contracts position by
 * position and rewrites that entry's underlying formula to use them. The private constructor then
 * derives the spread product from the legs.
 */
package CVS.contract;

import CVS.CVSApplication;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.quotes.ServerAPI;

import java.util.HashSet;
import java.util.Vector;

/** <b>Synth spread data built from the XML settings.</b>
  */

public class SynthSpreadInfo
{
  private Contract underlying;
  private Security product;
  private ObjectList legs;
  private static NullSafeHashtable cache;

  /**
   * Combines the legs into one product. The flags are merged across all legs. Time zone, currency
   * and precision are kept only while every leg agrees.
   */
  private SynthSpreadInfo(String name, Contract underlying, char pfi, ObjectListView legs)
  {
    this.underlying = underlying;
    if (legs != null)
    {
      this.legs = new ObjectList(legs.size());
      this.legs.addAll(legs);
    }
    else this.legs = new ObjectList(0);
    // The unit for the pfi price symbol is used for all three tick arguments of the product.
    double price = PriceCodec.getUnit(pfi);
    String shortCode = null;
    Money fee = null;
    String exchange = "Synth Spread";
    long time = 0;
    // active starts false and is ORed, so the spread is active if any leg is. halted starts true
    // and is ANDed, so it is halted only if every leg is. With no legs the product stays inactive
    // and halted.
    boolean active = false;
    boolean halted = true;
    BookTypeSet source = null;
    Byte precision = null;
    boolean timeZoneHomogeneous = true;
    boolean feeHomogeneous = true;
    boolean precisionHomogeneous = true;
    long updateTime = 0;
    HashSet exchanges = new HashSet(1);
    // The feeds default to REALTIME and are overwritten by each perpetual leg, so the last
    // perpetual leg in list order wins. time keeps the largest lifetime among the perpetual legs
    // and stays 0 if there are none.
    QuoteMode quoteFeed = QuoteMode.REALTIME;
    QuoteMode tradeFeed = QuoteMode.REALTIME;
    for (int i = 0; i < this.legs.size(); i++)
    {
      SpreadLeg leg = (SpreadLeg)this.legs.get(i);
      if (leg.contract.isPerpetual())
      {
        quoteFeed = leg.contract.getInstrument().getQuoteFeed();
        tradeFeed = leg.contract.getInstrument().getTradeFeed();
        time = Math.max(time, leg.contract.getLifetime());
      }
      active = active || leg.contract.getInstrument().isActive();
      halted = halted && leg.contract.getInstrument().isHalted();
      BookTypeSet bookTypes = leg.contract.getInstrument().getSource();
      // The first leg seeds the book source set and later legs narrow it by intersection. Once
      // source is null it is never intersected again.
      if (i == 0) source = bookTypes;
      else if (source != null) source = BookTypeSet.intersect(source, bookTypes);
      // While the kept id is still null, the next leg's id is taken. The first leg with a
      // different id clears it and stops further checks. For example, zones A, A, B end with no
      // common zone.
      if (timeZoneHomogeneous)
      {
        if (shortCode == null) shortCode = leg.contract.getTimeZoneId();
        else if (!shortCode.equals(leg.contract.getTimeZoneId()))
        {
          shortCode = null;
          timeZoneHomogeneous = false;
        }
      }
      if (feeHomogeneous)
      {
        if (fee == null) fee = leg.contract.getCurrency();
        else if (!fee.equals(leg.contract.getCurrency()))
        {
          fee = null;
          feeHomogeneous = false;
        }
      }
      // precision is boxed so that null can mean "not yet seen", which is distinct from a real
      // precision of 0.
      if (precisionHomogeneous)
      {
        if (precision == null) precision = leg.contract.getInstrument().getPrecision();
        else if (precision.byteValue() != leg.contract.getInstrument().getPrecision())
        {
          precision = null;
          precisionHomogeneous = false;
        }
      }
      updateTime = Math.max(updateTime, leg.contract.getInstrument().getUpdateTime());
      String ex = leg.contract.getInstrument().getNote();
      if (ex != null) exchanges.add(ex);
    }
    // Mixed values fall back to fixed ones: the text "Cross Exchanges" for the time zone, one USD
    // for the currency, and precision 0.
    if (!timeZoneHomogeneous) shortCode = "Cross Exchanges";
    if (!feeHomogeneous) fee = new Money(CurrencyCode.USD, 1.0);
    if (!precisionHomogeneous) precision = (byte)0;
    // The exchange notes were gathered in a HashSet, so duplicates across legs appear once before
    // being combined into a single string.
    String exchangeNames = ExchangesData.getInstance().getIconFactory().combineSessions(exchanges);
    // The spread name fills every name and code slot and pfi fills every price symbol slot. The
    // fee value is passed for both money arguments, and the last argument is null.
    this.product = new ContractClone(
                                     name, name,
                                     name, name,
                                     name, exchange,
                                     name, name,
                                     name, 
                                     pfi, pfi, pfi,
                                     price, price, price,
                                     quoteFeed, tradeFeed, time, 
                                     active, halted,
                                     source, precision,
                                     shortCode, fee, fee,
                                     updateTime, 
                                     exchangeNames, null);
  }


  /** <b>Returns the information on the synth spread's base contract.</b>
    */
  public Contract getUnderlying()
  {
    return underlying;
  }

  /** <b>Returns the number of legs of the synth spread.</b>
    */
  public int getLegCount()
  {
    return legs.size();
  }

  /** <b>Returns the leg by its index.</b>
    */
  public Contract getLeg(int index)
  {
    SpreadLeg leg = (SpreadLeg)legs.get(index);
    // A null leg entry yields null rather than a contract.
    return leg == null? null : leg.contract;
  }

  /** <b>Returns the rounded coefficient of the leg by its index, 1 if there is no such leg.</b>
    */
  public int getLegCoefficient(int index)
  {
    SpreadLeg leg = (SpreadLeg)legs.get(index);
    // Math.round rounds half up, so 2.5 gives 3 and -1.5 gives -1. A NaN coefficient gives 0, and
    // so does a leg whose XML had no oeCoef attribute.
    return leg == null? 1 : (int)Math.round(leg.coefficient);
  }

  /** <b>Returns the synth spread product.</b>
    */
  public Security getProduct()
  {
    return product;
  }

  /**
   * Goes through SettingsCache, so lookups less than two minutes apart reuse one parsed tree.
   */
  private static XmlNode loadSettings()
  {
    return SettingsCache.get(
        CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_synth_spreads.xml");
  }

  public static SynthSpreadInfo forInstruments(ObjectListView instruments)
  {
    // Fewer than two contracts cannot form a spread, so the method returns at once without
    // touching the cache.
    if (instruments == null || instruments.size() < 2) return null;
    StringBuffer key = new StringBuffer();
    // The key is the contracts' text concatenated in order. For example, contracts printing as X
    // and Y give XY, while the order Y, X is a separate entry.
    for (int i = 0; i < instruments.size(); i++) key.append(((Contract)instruments.get(i)).toString());
    // A null cache marks the first call, and only then does the batch pre-resolution of XML leg
    // contracts below run.
    if (cache != null)
    {
      SynthSpreadInfo synth = (SynthSpreadInfo)cache.get(key.toString());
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
            // Walks the second XML level, which is the leg nodes under each spread node. Every
            // contract the factory can resolve is collected so they all go to getMarginMap in one
            // call.
            ObjectList perps = new ObjectList(nodes.size());
            ContractFactory factory = ContractFactory.getInstance();
            for (int i = 0; i < nodes.size(); i++)
            {
              XmlNode node = (XmlNode)nodes.elementAt(i);
              Vector children = node.getChildren();
              if (children == null) continue;
              for (int j = 0; j < children.size(); j++)
              {
                node = (XmlNode)children.elementAt(j);
                String code = node.getAttribute("contract");
                if (code == null) continue;
                // createContract is tried first, and findContract serves as the fallback for codes
                // it cannot build.
                Contract contract = factory.createContract(code);
                if (contract == null) contract = factory.findContract(code);
                if (contract != null && factory.canResolve(contract)) perps.add(contract);
              }
            }
            if (perps.size() > 0) ServerAPI.getInstance().getContractsHandler().getMarginMap(perps.getView());
          }
        }
      }
      catch (Throwable ex)
      {
        // Any failure here is reported and swallowed, so the per-call lookup below still runs.
        ErrorReporter.report(ex, SynthYieldInfo.class, "synth yield: resolve perpetuals from XML");
      }
    }
    // request legs to resolve from server
    ServerAPI.getInstance().getContractsHandler().getMarginMap(instruments);
    // lookup a matching spread in XML
    SynthSpreadInfo synth = null;
    try
    {
      XmlNode root = loadSettings();
      if (root != null)
      {
        Vector spreads = root.getChildren();
        if (spreads != null)
        {
          ContractFactory factory = ContractFactory.getInstance();
          for (int i = 0; i < spreads.size(); i++)
          {
            XmlNode node = (XmlNode)spreads.elementAt(i);
            Vector children = node.getChildren();
            // Only spread nodes with exactly as many leg children as given contracts are
            // candidates.
            if (children != null && children.size() == instruments.size())
            {
              ObjectList legs = new ObjectList(instruments.size());
              // first match legs
              for (int j = 0; j < children.size(); j++)
              {
                XmlNode legNode = (XmlNode)children.elementAt(j);
                String code = legNode.getAttribute("contract");
                if (code == null) break;
                Contract leg = factory.createContract(code);
                if (leg == null) leg = factory.findContract(code);
                // A missing code or a leg not matching the contract at the same index stops the
                // inner loop early. The legs list is then shorter than instruments, and the size
                // check below rejects the node.
                if (leg == null || !matchesContract(leg, (Contract)instruments.get(j))) break;
                SpreadLeg unit = new SpreadLeg();
                unit.contract = leg;
                // Without an oeCoef attribute the coefficient keeps its default of 0.0. Unparsable
                // text becomes NaN instead, so that the formula weights below can fill it in.
                code = legNode.getAttribute("oeCoef");
                if (code != null)
                {
                  try
                  {
                    unit.coefficient = Double.parseDouble(code);
                  }
                  catch (Throwable ex)
                  {
                    unit.coefficient = Double.NaN;
                  }
                }
                legs.add(unit);
              }
              if (legs.size() == instruments.size())
              {
                // find formula / underlying
                FormulaInstrument formula = null;
                // Once a node's legs all match, a missing or unresolvable underlying formula ends
                // the whole search with null. Later nodes are not tried, and nothing is cached.
                String underlying = node.getAttribute("underlying");
                if (underlying != null) formula = factory.findFormula(underlying);
                // if no underlying, not a synth then
                if (formula == null) return null;
                // replace underlying instruments by the given ones
                for (int j = 0; j < instruments.size(); j++)
                {
                  // Each XML leg is swapped for the caller's contract both in the legs list and in
                  // the formula. The formula text is rewritten and re-resolved once per leg.
                  Contract replaceWhat = ((SpreadLeg)legs.get(j)).contract;
                  Contract replaceBy = (Contract)instruments.get(j);
                  ((SpreadLeg)legs.get(j)).contract = (Contract)instruments.get(j);
                  formula = (FormulaInstrument)replaceContract(replaceWhat, replaceBy, formula);
                }
                // get spread name
                String name = node.getAttribute("name");
                // An absent or empty name attribute falls back to the name the formula builds.
                if (name == null || name.length() == 0) name = formula.buildName();
                // get price symbol
                char pfi = ' ';
                // pfi is the first character of the attribute. If the attribute is missing or
                // empty, or that character is a space, the formula's price symbol is used instead.
                String lead = node.getAttribute("pfi");
                if (lead != null && lead.length() > 0) pfi = lead.charAt(0);
                if (pfi == ' ') pfi = formula.getPriceSymbol();
                // fill in coefficients that failed to parse
                ObjectListView weights = formula.getWeightedLegs();
                // Each leg whose coefficient is NaN takes the weight of every matching weighted
                // leg, so the last match wins. A leg with no match stays NaN.
                if (weights != null && weights.size() > 0)
                {
                  for (int j = 0; j < legs.size(); j++)
                  {
                    SpreadLeg leg = (SpreadLeg)legs.get(j);
                    if (!Double.isNaN(leg.coefficient)) continue;
                    for (int k = 0; k < weights.size(); k++)
                    {
                      WeightedLeg weight = (WeightedLeg)weights.get(k);
                      if (matchesContract(weight.getSecurity(), leg.contract)) leg.coefficient = weight.getWeight();
                    }
                  }
                }
                // create synth
                synth = new SynthSpreadInfo(name, formula, pfi, legs.getView());
                // The first fully matching node wins, and later nodes are not examined.
                break;
              }
            }
          }
        }
      }
    }
    catch (Throwable ex)
    {
      // Errors are reported, not thrown, so the caller just receives null.
      ErrorReporter.report(ex, SynthSpreadInfo.class, "synth spread: create info based on XML");
    }
    // Only successful results are cached, so a failed lookup repeats in full on the next call.
    if (synth != null) cache.put(key.toString(), synth);
    return synth;
  }

  /**
   * Two contracts match if they are equal. They also match if they share an instrument and either
   * the factory treats the first as zero-quantity, or both normalize to equal non-null contracts.
   */
  private static boolean matchesContract(Contract contract1, Contract contract2)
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
   * Rewrites the text of source by replacing each whole-word occurrence of closeby's text with
   * newcomer's text, then resolves the result with findContract. If nothing resolves, source is
   * returned unchanged.
   */
  private static Contract replaceContract(Contract closeby, Contract newcomer, Contract source)
  {
    // the source is the replaced contract itself
    if (source.equals(closeby)) return newcomer;
    // replace contracts one by one
    String replaceWhat = closeby.toString();
    String replaceBy = newcomer.toString();
    StringBuffer[] result = { new StringBuffer(source.toString()) };
    // lookup replaceable legs one by one
    int index = result[0].indexOf(replaceWhat);
    // For example, replacing CL by CLZ in "CL - CLX" first replaces at index 0, since nothing
    // precedes it and a space follows. The search then resumes at 3 and finds CL at 6, but it is
    // followed by X and is skipped. The result is "CLZ - CLX".
    while (index >= 0)
    {
      // reposition to the next symbol to process
      boolean replace = true;
      int nextIndex = index + replaceWhat.length();
      // check if the contract starts after a non-word character
      if (index > 0)
      {
        // A preceding letter, digit or '~' means the match is inside a longer code, so that
        // occurrence is left as is.
        char ch = result[0].charAt(index - 1);
        if (Character.isLetterOrDigit(ch) || ch == '~') replace = false; // the contract belongs to a longer contract code
      }
      // check if the contract ends with a non-word character
      if (replace && index + replaceWhat.length() < result[0].length()
          && Character.isLetterOrDigit(result[0].charAt(index + replaceWhat.length()))) replace = false; // the contract belongs to a longer contract
      // replace contract
      if (replace)
      {
        // Rebuilds the text as the prefix, then the new text, then the suffix. The empty cases
        // cover matches at the very start or the very end.
        result[0] = new StringBuffer(((index > 0)? result[0].substring(0, index) : "") + replaceBy
                                     + ((index + replaceWhat.length() < result[0].length())?
                                         result[0].substring(index + replaceWhat.length()) : ""));
        // Searching resumes after the inserted text, so a replacement that contains the searched
        // text, such as CL becoming CLZ, is not matched again.
        nextIndex = index + replaceBy.length();
      }
      // move to next contract
      index = result[0].indexOf(replaceWhat, nextIndex);
    }
    Contract replaced = ContractFactory.getInstance().findContract(result[0].toString());
    return (replaced == null)? source : replaced;
  }
}
