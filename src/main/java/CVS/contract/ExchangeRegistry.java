package CVS.contract;

import CVS.collections.ObjectList;
import CVS.quotes.Adjustment;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A single shared registry that maps exchange names to exchanges and indexes their contracts.
 */
public class ExchangeRegistry extends AttributeResolver
{
// ------------------------------------------------------------
// data members
// ------------------------------------------------------------
	private Hashtable exchangesByName;
	private QuoteCache2 contractIndex;

  // singleton pattern
  private static volatile ExchangeRegistry instance = null;

  public static ExchangeRegistry getInstance()
  {
    // Double-checked locking. The volatile field makes a fully built registry visible to threads
    // that skip the lock.
    if (instance == null)
    {
      synchronized (ExchangeRegistry.class)
      {
        if (instance == null)
          instance = new ExchangeRegistry();
      }
    }
    return instance;
  }   /* getInstance */

// ------------------------------------------------------------
// guts
// ------------------------------------------------------------
  private ExchangeRegistry()
  {
    super();

  	// clearExchanges locks this table so that releasing and clearing happen together.
  	exchangesByName = new Hashtable(1);
		contractIndex = new QuoteCache2();
	}		/* ctor */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
  /**
  * Indicates whether there are actually exchanges loaded.
  */
  public boolean hasExchanges()
  {
    return (exchangesByName.size() > 0);
  }   /* hasExchanges */

  /**
  * Add a new exchange to ourselves, building a contract set.
  */
  public void addExchange(XmlNode n)
  {
    // The exchange is registered under its name before its contracts are parsed. A later exchange
    // with the same name replaces the entry.
    ElectronicExchange ex = new ElectronicExchange(this, n);
    exchangesByName.put(ex.getName(), ex);
    ConfigContext context = new ConfigContext(this);
    Vector cc = n.getChildren();
    for (int i = 0; i < cc.size(); i++)
    {
     	XmlNode child = (XmlNode)cc.elementAt(i);
      // Children that are not FX, or that have no id, give null and are skipped.
      ScaledContract contract = parseContract(child, ex, context);
      if (contract != null)
		    contractIndex.put(ex, contract.getSymbol(), contract);
    }   /* for each potential contract underneath the exchange */
    // The context is shared by every child and released only after all of them are parsed.
    context.release();
  }   /* addExchange */

  /**
  * Parses an XML node which defines an FX contract within the given exchange.
  * Returns null if the node is not an FX asset or has no id.
  */
  ScaledContract parseContract(XmlNode n, ElectronicExchange ex,
                                 ConfigContext context)
  {
    String asset = n.getAttribute("asset");
    // A missing asset counts as FX. The comparison ignores case.
    if ((asset != null) && !asset.equalsIgnoreCase("FX"))
      return null;
    String id = n.getAttribute("id");
    // A missing or empty id rejects the node.
    if ((id == null) || (id.length() == 0))
      return null;
    String symbol = TextUtils.copyString(id);
    String defName = TextUtils.copyString(n.getAttribute("name"));
    // A null name is stored as an empty string, and so is a null localized short name.
    if (defName == null)
      defName = "";
    String shortName = SymbolLabels.localize(defName);
    if (shortName == null)
      shortName = "";
    String tmpName = n.getAttribute("category");
    String category = ((tmpName == null)
                       ? ""
                       : TextUtils.intern(tmpName));
    char orderCode = ' ';
    try
    {
      tmpName = n.getAttribute("pfi");
      // Only the first character of pfi is used. An empty value throws, is swallowed, and leaves
      // the order code as a space.
      if (tmpName != null)
        orderCode = tmpName.charAt(0);
    }
    catch (Throwable eatIt) { }

    double rateValue = Double.NaN;
    try
    {
      tmpName = n.getAttribute("tickSize");
      // If tickSize is missing or does not parse, rate stays NaN and falls back to the order
      // code's unit below.
      if (tmpName != null)
        rateValue = PriceCodec.parsePrice(tmpName);
    }
    catch (Throwable eatIt) { }
    // fall back to the unit of the order code
    if (Double.isNaN(rateValue))
      rateValue = PriceCodec.getUnit(orderCode);

    QuoteMode quoteMode = resolveAccess(n, context);
    // a known access mode tells whether the exchange has realtime quotes
    if (quoteMode != QuoteMode.NONE)
    {
			// Every child with a known mode overwrites the exchange's loaded flag, so the last
			// such child decides it.
			ex.setLoaded((quoteMode == QuoteMode.REALTIME));
    }
    QuoteMode domMode = resolveDomAccess(n, context);

    long hostUtcOffset = 0;
    // The default is 15 minutes = 900,000 ms. The attribute is in minutes, so "10" gives 600,000.
    long delayedMsecs = 60000 * (15); // 15 minute delayed quotes by default on all
    try
    {
      tmpName = n.getAttribute("delayedOffset");
      if (tmpName != null)
        delayedMsecs = 60000L * Integer.parseInt(tmpName);
    }
    catch (Throwable whatever) { }

    boolean hasLevel2 = true; // most (but not all) allow depth of market requests
    try
    {
      tmpName = n.getAttribute("level2Enabled");
      // Only the exact string "true" enables depth of market. Any other value that is present
      // disables it.
      if (tmpName != null)
        hasLevel2 = tmpName.equals("true");
    }
    catch (Throwable whatever) { }
    BookTypeSet sourceDomSet = resolveBookType(n, context);

    byte sessionMask = 0;
    try
    {
      String sessionAttr = n.getAttribute("session");
      // Must fit a byte, -128 to 127. Out-of-range or non-numeric values leave the mask at 0.
      if (sessionAttr != null)
        sessionMask = Byte.parseByte(sessionAttr);
    }
    catch (Throwable eatIt) { }

    long rank = 0; // not everyone has popularity
    try
    {
      String resource = n.getAttribute("popularity");
      // A non-numeric popularity leaves rank at 0.
      rank = (resource == null) ? 0 : Long.parseLong(resource);
    }
    catch (Throwable whatever) { }

    String hours = n.getAttribute("hours");

    String spot = ((ex == null)
                   ? null
                   : ex.getName());
    if (spot == null)
      spot = "";

    // USD unless currencyType is given.
    CurrencyCode pounds = CurrencyCode.USD;
    String baker = n.getAttribute("currencyType");
    if (baker != null)
      pounds = CurrencyXml.currencyOf(baker);
    double factor = 1; // default until told otherwise
    try
    {
      String bottle = n.getAttribute("currencyFactor");
      if (bottle != null)
        factor = Double.parseDouble(bottle);
    }
    catch (Throwable ignore)
    {
    }
    Money traded = new Money(pounds, factor);
    // The rounded factor survives only when scalingFactor is present but does not parse. Example:
    // factor 2.5 with no scalingFactor gives 1, and with scalingFactor "x" gives 3.
    int scale = (int)Math.round(factor);
    try
    {
      String stairs = n.getAttribute("scalingFactor");
      if (stairs != null)
        scale = Integer.parseInt(stairs);
      else
        scale = 1;
    }
    catch (Throwable dropped)
    {
    }

    Adjustment banker = Adjustment.fromCode(n.getAttribute("CA"));

    return new ScaledContract(symbol,    // ID
                  defName,    // name
                  shortName,  // shortName
                  category,   // category
                  orderCode,  // orderCode
                  rateValue,  // rateValue
                  quoteMode,    // quoteMode
                  domMode,  // domMode
                  delayedMsecs,    // delayedOffset
                  hasLevel2,  // hasLevel2
                  sourceDomSet, // domSet
                  sessionMask,  // sessionMask
                  spot,  // exchangeName
                  traded,      // traded
                  scale,    // scaleFactor
                  rank,       // popularity
                  hours,      // hours
                  banker);     // bank
  }   /* parseContract */

  /**
  * Indicates whether the XML describes an FX exchange: a "type" of "FX", a
  * "name" of "DFX", or a "type" that contains FX as a standalone code.
  */
  boolean isFxType(XmlNode baby)
  {
    // Checked in order: feature gate, exact type, DFX name, then a scan of the type.
    if (!CVS.FeatureGate.isFxFeatureEnabled())
      return false;     // FX feature is off
    String text = baby.getAttribute("type");
    if ((text != null) && text.equals("FX"))
      return true;      // direct declaration of type
    String label = baby.getAttribute("name");
    if ((label != null) && label.equals("DFX"))
      return true;      // direct connect FX
    else if (text != null)
    {     // not an exact type so try guessing
      try
      {
        // look for FX in the type as a standalone code
        text = text.toUpperCase();
        // FX must not touch a letter on either side. For example, "SPOT-FX" and "FX/CASH" match,
        // but "AFX" does not. After each non-matching hit, the search resumes two characters on.
        for (int i = 0; i < text.length();)
        {
          int found = text.indexOf("FX", i);
          if (found < 0)
            return false;   // no more FX in the string
          boolean starts = (found - 1 < 0) || !Character.isLetter(text.charAt(found - 1));
          boolean ends = (found + 2 >= text.length()) || !Character.isLetter(text.charAt(found + 2));
          if (starts && ends)
            return true;    // pass the FX
          else
            i = found + 2;  // not an FX, keep looking for another
        }     /* keep going through string looking for FX */
        return false;
      }
      catch (Throwable gagged)
      { // on any error say it's not an FX
        ErrorReporter.report(gagged, getClass(), "FX - determine the exchange type");
        return false;
      }
    }
    else
      return false;     // no way to tell
  }   /* isFxType */

  void clearExchanges()
  {
		// The contract index is emptied before the exchanges are released. Only the map work
		// happens under the lock.
		contractIndex.clear();	
	  synchronized(exchangesByName)
		 {
			for(ElectronicExchange e : (Collection<ElectronicExchange>)exchangesByName.values())
			 e.release();
			exchangesByName.clear();
		 }		/* synchronize */	
  }   /* clearExchanges */

  public int getExchangeCount()
  {
    return exchangesByName.size();
  }   /* getExchangeCount */

	public Enumeration getExchangeKeys()
	{
		return exchangesByName.keys();
	}		/* getExchangeKeys */

	public ElectronicExchange getExchange(String key)
	{
		// A null key gives null, since Hashtable.get would throw on null.
		return ((key == null) ? null : (ElectronicExchange)exchangesByName.get(key));
	}		/* getExchange */

  public ImageIcon getIcon(String code)
  {
    // Falls back to the generic "Exchange" icon when there is no per-code icon.
    ImageIcon answer = CVS.IconLoader.loadIcon("exchanges/" + code);
    if (answer == null)
      answer = CVS.IconLoader.loadIcon("Exchange");
    return answer;
  }   /* getIcon */

	/**
	* Returns an Iterator that allows enumeration of all the contracts within
	* all the given exchanges.
	*/
	public Iterator getContractIterator()
	{
		return contractIndex.keys();
	}		/* getContractIterator */

	public ObjectList getContractsFor(String category)
	{
		// The category string is looked up as an exchange name.
		return contractIndex.listFor(getExchange(category));
	}		/* getContractsFor */

  public Security findContract(String linearId)
  {
    return contractIndex.get(linearId);
  }   /* findContract */

  public Security findContractIn(ElectronicExchange appendix, String token)
  {
    return contractIndex.get(appendix, token);
  }   /* findContractIn */

}		/* end of class ExchangeRegistry */
