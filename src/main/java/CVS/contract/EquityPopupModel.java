/*
 * Builds the equity suggestions for text typed into a popup editor and decides whether that text
 * is acceptable. buildItems upper-cases the text, splits it into an optional product type, a
 * symbol, an exchange and a segment, then hands off to findSymbols, findExchanges or findSegments
 * depending on how much was given. Each of these walks the ExchangeDirectory singleton and returns
 * null when nothing matches, which buildItems turns into an empty list. The ResultFilter given at
 * construction decides whether symbols without derivatives and derivative entries are listed, and
 * the symbol and derivative lists read from the directory are released after use.
 */
package CVS.contract;

import CVS.derivatives2.DerivativeSymbolCache;
import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.derivatives2.ContractCodec;
import CVS.derivatives2.DerivativeDescriptor;
import CVS.derivatives2.ProductKind;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.StrikeQuote;

import java.util.Enumeration;

import javax.swing.text.JTextComponent;

class EquityPopupModel extends ContractPopupBase
{
  /**
   * May be null, which findSymbols and findExchanges treat as allowing everything; cleared on
   * release.
   */
  private ResultFilter filter;

  public EquityPopupModel(String msg, ProductCategory selectedAssetClass,
    JTextComponent editor, PopupSelectionMode selectionMode, Alignment2 alignment, ResultFilter filter)
  {
    super(msg,selectedAssetClass,editor,selectionMode,alignment);
    this.filter = filter;
  }
  public void release()
  {
    if (isReleased2())
      return;
    filter = null;
    super.release();
  }
  /**
   * Orders nulls last and StrikeQuote instances after all other contracts; two of the same kind
   * compare by their toString text. For example a plain contract against a StrikeQuote gives -1,
   * so the plain one sorts first.
   */
  protected int compareContracts(Contract obj1, Contract obj2)
  {
    if (obj1 == null && obj2 == null)
      return 0;
    if (obj1 == null)
      return 1;
    if (obj2 == null)
      return -1;

    StrikeQuote sk1 = null, sk2 = null;
    if (obj1 instanceof StrikeQuote)
      sk1 = (StrikeQuote)obj1;
    if (obj2 instanceof StrikeQuote)
      sk2 = (StrikeQuote)obj2;

    if ((sk1 == null && sk2 == null) || (sk1 != null && sk2 != null))
      return obj1.toString().compareTo(obj2.toString());

    if (sk1 != null)
      return 1;
    if (sk2 != null)
      return -1;
    return 0;
  }

  /**
   * A null search string throws inside the try and ends up, like any other failure, reported and
   * turned into an empty list, so callers never get null.
   */
  protected ObjectList buildItems(String searchString)
  {
    ObjectList items = null;

    try
    {
      // NOTE: The search string can contain:
      //       [TYPE.]SYMBOL,
      //       [TYPE.]SYMBOL.EXCHANGE
      //       [TYPE.]SYMBOL.EXCHANGE:SEGMENT

      searchString = searchString.toUpperCase();
      // A given product type has to be an outright
      ProductType requiredType = null;
      // Text before the first dot is always read as a product type code. For "t.abc.ex:seg",
      // upper-cased to "T.ABC.EX:SEG", the code is "T" and the rest is "ABC.EX:SEG". An unknown
      // code, or one whose kind is not OUTRIGHT, ends the search with an empty list. A leading dot
      // (index 0) is not treated as a separator.
      int idx = searchString.indexOf('.');
      if (idx > 0)
      {
        requiredType = ProductType.findByCode(searchString.substring(0,idx));
        searchString = searchString.substring(idx + 1);
        if (requiredType == null ||
          requiredType.getKind() != ProductKind.OUTRIGHT)
          return new ObjectList(0);
      }

      String exchange = null, segment = null;

      // Has the exchange or segment been specified

      idx = searchString.lastIndexOf('.');
      // Continuing the example, the last dot splits "ABC.EX:SEG" into the symbol "ABC" and
      // "EX:SEG", and the colon then gives exchange "EX" and segment "SEG". Without a colon the
      // whole part is the exchange.
      if (idx > 0)
      {
        // The search is performed on the exchange (or segment)
        String strItem = searchString.substring(idx+1);
        searchString = searchString.substring(0,idx);

        int idx2 = strItem.indexOf(':');
        if (idx2 > 0)
        {
          // The search is performed on the segment name
          exchange = strItem.substring(0,idx2);
          segment = strItem.substring(idx2+1);
        }
        else
        {
          // The search is performed on the exchange
          exchange = strItem;
        }
      }


      // A segment is only ever set together with an exchange, so these three branches cover every
      // split of the text.
      if (exchange != null && segment != null)
        // Look for segments
        items = findSegments(requiredType,searchString,exchange,segment);
      else if (exchange != null)
        items = findExchanges(requiredType,searchString,exchange,filter);
      else
        items = findSymbols(requiredType,searchString,filter);

      if (items == null)
        items = new ObjectList(0);
    }
    catch(Throwable th)
    {
      ErrorReporter.report(th, getClass(),"EQT: get contracts for popup");
      return new ObjectList(0);
    }

    return items;
  }

  /**
   * Matches symbols whose key starts with the search string across every exchange key, adding one
   * instrument per match; a symbol listed on several exchanges can therefore appear more than
   * once. Returns null, not an empty list, when nothing matched or an error was reported.
   */
  private ObjectList findSymbols(ProductType requiredType, String searchString, ResultFilter filter)
  {
    ObjectList items = null;

    try
    {
      // When the filter allows all symbols, each prefix match passes outright; otherwise
      // passesFilter keeps only symbols that have derivative entries on that exchange.
      boolean filterSymbols = filter == null || filter.allowsSymbols();
      ExchangeDirectory exDir = ExchangeDirectory.getInstance();
      Enumeration exKeysEnum = exDir.exchangeKeys();
      while(exKeysEnum.hasMoreElements())
      {
        // Symbols of the exchange
        String exKey = (String)exKeysEnum.nextElement();

        Exchange3 exch = exDir.getExchange(exKey);
        if (exch == null)
          continue;

        ObjectList symbols = exDir.getSymbols(exKey);
        if (symbols == null)
          continue;
        // The exchange's symbol list is released after the loop, so it must not be kept past this
        // point.
        for(int i=0;i<symbols.size();i++)
        {
          SecurityRecord symbol = (SecurityRecord)symbols.get(i);
          // Only records whose product type is the same object as requiredType qualify, and the
          // key test is a case-sensitive prefix match against the upper-cased search text.
          if (symbol.getExchange() == requiredType &&
              symbol.getSymbolKey().startsWith(searchString))
          {
            boolean passesFilter = filterSymbols;
            if (!filterSymbols)
              passesFilter = passesFilter(exch,symbol);
            if (!passesFilter)
              continue;

            Instrument2 instrument = InstrumentUtils.fromSecurity(symbol);
            if (instrument != null)
            {
              if (items == null)
                items = new ObjectList();
              items.add(instrument);
            }
          }
        }
        // The symbol collection is released.
        symbols.release();
      }
    }
    catch(Throwable th)
    {
      ErrorReporter.report(th, getClass(),"EQT: determine symbols for: " + searchString);
    }

    return items;
  }
  /**
   * True only when the derivative index lists at least one plain entry for the symbol on this
   * exchange; the returned list is released before returning.
   */
  private boolean passesFilter(Exchange3 nse, SecurityRecord symbol)
  {
    // Check on underlying instruments
    ExchangeDirectory exDir = ExchangeDirectory.getInstance();
    DerivativeSymbolCache index = exDir.getDerivativeIndex();
    ObjectList list = index.listPlainEntries(nse,symbol);
    boolean hasInstrument = false;
    if (list != null)
    {
      hasInstrument = list.size() > 0;
      list.release();
    }
    return hasInstrument;
  }
  /**
   * Needs an exact symbol match in the directory; from it, for each exchange key starting with the
   * typed prefix that lists the symbol, it adds "<name>.<key>", one "<name>.<key>:<segment>" per
   * segment and, unless the filter forbids it, one derivative contract per distinct derivative
   * product type. Returns null when nothing was added.
   */
  private ObjectList findExchanges(ProductType requiredType, String searchString, String exchange, ResultFilter filter)
  {
    ObjectList items = null;

    try
    {
      Instrument2 baseInstrument = null;
      ExchangeDirectory exDir = ExchangeDirectory.getInstance();

      SecurityRecord record = exDir.getSymbol(searchString);
      if (record != null)
        baseInstrument = InstrumentUtils.fromSecurity(record);

      if (baseInstrument != null)
      {
        Enumeration exKeysEnum = exDir.exchangeKeys();
        while(exKeysEnum.hasMoreElements())
        {
          // Build instruments for each exchange
          String exKey = (String)exKeysEnum.nextElement();
          // Case-sensitive prefix test, so "X" matches every exchange key beginning with "X".
          if (!exKey.startsWith(exchange))
            continue;

          Exchange3 exch = exDir.getExchange(exKey);
          if (exch == null || exDir.findSymbol(exch,searchString) == null)
            continue;

          // Create the instrument for the exchange
          String name = baseInstrument.getName();
          // For a base instrument named "ABC" on exchange key "EX" this builds "ABC.EX", which
          // parseInstrument turns back into an instrument.
          name += ".";
          name += exKey;
          Instrument2 instrument = InstrumentUtils.parseInstrument(name);
          if (instrument == null)
            continue;

          if (items == null)
            items = new ObjectList();
          items.add(instrument);

          // Add entries for the segments on this exchange
          ObjectListView segments = exch.getSegments();
          if (segments != null && segments.size() > 0)
          {
            for(int j=0;j<segments.size();j++)
            {
              ExchangeSegment segment = (ExchangeSegment)segments.get(j);
              name = baseInstrument.getName();
              name += ".";
              name += exKey;
              name += ":";
              name += segment.getSegmentName();

              Instrument2 segmentInstrument = InstrumentUtils.parseInstrument(name);
              if (segmentInstrument == null)
                continue;
              items.add(segmentInstrument);
            }
          }

          // Segments are already in the list at this point; only the derivative entries below are
          // skipped when the filter refuses exchanges.
          if (filter!=null && !filter.allowsExchanges())
            continue;

          // Now add the derivatives for this exchange
          CVS.derivatives2.Contract contract = (CVS.derivatives2.Contract)instrument;
          // The instrument is cast to the derivatives Contract type so its underlying can be
          // looked up in the derivative index.
          DerivativeSymbolCache index = exDir.getDerivativeIndex();
          ObjectList derList = index.listPlainEntries(exch,contract.getUnderlying());
          if (derList != null)
          {
            // Collects each product type once, so three derivative entries of one type add a
            // single contract; only types whose kind is DERIVATIVE are then added.
            ObjectList kinds = new ObjectList(derList.size());
            for(int j=0;j<derList.size();j++)
            {
              DerivativeDescriptor der = (DerivativeDescriptor)derList.get(j);
              ProductType kind = der.getKind();
              if (kinds.indexOf(kind) < 0)
                kinds.add(kind);
            }
            for(int j=0;j<kinds.size();j++)
            {
              ProductType kind = (ProductType)kinds.get(j);
              if (kind.getKind() == ProductKind.DERIVATIVE)
              {
                items.add(ContractCodec.create(contract,kind,null));
              }
            }
            kinds.release();
            derList.release();
          }
        }
      }
    }
    catch(Throwable th)
    {
      ErrorReporter.report(th, getClass(),"EQT: determine exchanges for: " + searchString + "." + exchange);
    }
    return items;
  }
  /**
   * The exchange must match its name exactly, while the segment is a prefix: for symbol "ABC",
   * exchange "EX" and segment "S", every segment of "EX" whose name starts with "S" yields
   * "<name>:<segment>". Returns null when the exchange, the symbol or any match is missing.
   */
  private ObjectList findSegments(ProductType requiredType, String searchString, String exchange, String segment)
  {
    ObjectList items = null;

    try
    {
      ExchangeDirectory exDir = ExchangeDirectory.getInstance();
      Exchange3 nse = exDir.getExchange(exchange);
      if (nse != null)
      {
        SecurityRecord record = exDir.findSymbol(nse,searchString);
        if (record != null)
        {
          String name = InstrumentUtils.fromSecurity(record).getName();
          ObjectListView segList = nse.getSegments();
          if (segList != null && segList.size() > 0)
          {
            for(int i=0;i<segList.size();i++)
            {
              ExchangeSegment seg = (ExchangeSegment)segList.get(i);
              if (seg.getSegmentName().startsWith(segment))
              {
                // Create an instrument for this segment
                String segmentName = name;
                segmentName += ":";
                segmentName += seg.getSegmentName();
                Instrument2 instrument = InstrumentUtils.parseInstrument(segmentName);

                if (instrument == null)
                  continue;
                if (items == null)
                  items = new ObjectList(segList.size());
                items.add(instrument);
              }
            }
          }
        }
      }
    }
    catch(Throwable th)
    {
      ErrorReporter.report(th, getClass(),"EQT: determine segments for: " +
        searchString + "." + exchange + ":" + segment);
    }
    return items;
  }

  /**
   * Returning null leaves the selection to the base class.
   */
  protected Contract findSelected(ObjectListView items)
  {
    // Nothing special has to be done
    return null;
  }
  /**
   * Accepts text whose part before the first dot is an OUTRIGHT product code and that has at most
   * two dots; a null text, no dot, a leading dot or three dots reject. For "T.ABC.EX:SEG", idxDot1
   * is 1, idxDot2 is 5, idxDot3 is -1, giving product code "T" and exchange text "EX:SEG". Unlike
   * buildItems, no upper-casing happens here.
   */
  public boolean isAccepted(String newText)
  {
    boolean isAccepted = false;

    if (newText != null)
    {
      int idxDot1 = newText.indexOf('.');
      int idxDot2 = idxDot1 < 0 ? -1 : newText.indexOf('.',idxDot1 + 1);
      int idxDot3 = idxDot2 < 0 ? -1 : newText.indexOf('.',idxDot2 + 1);

      String prodCode = null;
      String strExchange = null;

      // Check on the formatting
      if ( idxDot3 < 0 && idxDot1 > 0)
      {
        prodCode = newText.substring(0,idxDot1);
        if (idxDot2 > 0)
          strExchange = newText.substring(idxDot2 + 1);
      }

      if (prodCode != null)
      {
        ProductType productType = ProductType.findByCode(prodCode);
        if (productType != null &&
            productType.getKind() == ProductKind.OUTRIGHT)
        {
          isAccepted = true;
        }
      }

      // Only a non-empty exchange part is checked; the text before any colon must name a known
      // exchange, so "EX:SEG" needs exchange "EX" to exist.
      if (isAccepted && strExchange != null && strExchange.length() > 0)
      {
        Exchange3 exchange = null;

        int idxColon = strExchange.indexOf(':');
        String exchangeStr = idxColon < 0 ? strExchange : strExchange.substring(0,idxColon);

        ExchangeDirectory exDir = ExchangeDirectory.getInstance();
        exchange = exDir.getExchange(exchangeStr);
        if (exchange == null)
          isAccepted = false;
      }
    }

    return isAccepted;
  }
  /**
   * Every text may be selected, empty text included.
   */
  public boolean canSelect(String newText)
  {
    return true;
  }
}
