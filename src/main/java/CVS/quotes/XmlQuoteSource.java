/*
 * Builds XML request nodes for several kinds of market data (bar charts, current-point bars,
 * point-and-figure charts, trade lists, historical sessions, volume and open interest, and COT
 * reports) and sends them through the client returned by getXmlClient. Each request method
 * resolves the contract, fills the node's attributes from its arguments and the contract's
 * entitlements, then calls parseQuote, requestQuote or requestQuoteWith, and isQuoteValid in that
 * order. It then wraps the matching reply child in a reader object. The alias table is shared
 * between setName and the paging loop in createRegistry, which also uses the shared
 * incompleteMarker to detect a cut-short page. Failures come back as null or as a partly filled
 * list, usually after ErrorReporter has logged them.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.connection.Options;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.TimeOffsets;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Every data method follows the same order of steps: build the node, add attributes, parse, send,
 * validate, then wrap the reply. A change to the shared attribute rules has to be repeated in each
 * method that copies them.
 */
public class XmlQuoteSource extends LifecycleObject implements MdpFactory {
  /**
   * The client is looked up through ServiceLocator on every call instead of being cached, and the
   * method is protected so a subclass can supply a different client.
   */
  protected ConnectableQuoteSource getXmlClient() { return ServiceLocator.getInstance(); }

  /**
   * Maps a request token to the route name that replaced it, and records flags per route. Only
   * setName and the ALL_TRADES_IN_SET loop in createRegistry read or write it.
   */
  private SymbolAliasTable aliases = new SymbolAliasTable(this);
  /**
   * Appended as the last element of a trades page that the server cut short; compared by identity.
   */
  private static final PriceData incompleteMarker = new PriceData();
  //--------------------------------------------------
  @Override
  public void release() {
    // The isReleased2 guard makes a second release a no-op, so the alias table is released only
    // once and before the superclass release.
    if (isReleased2()) return;
    aliases.release();
    super.release();
  }
  //--------------------------------------------------
  @Override
  public String getState() { 
    // The client's current name doubles as the next token in createRegistry's paging loop.
    return getXmlClient().getName();
  }
  //--------------------------------------------------
  @Override
  public void setName(String route) {
    // If the route has an alias, the route is flagged and the alias goes to the client instead.
    // The flag is what createRegistry's loop checks on each pass to stop paging.
    String alias = aliases.get(route);
    if (alias != null) {
      aliases.markFlag(route);
      route = alias;      
    }
    getXmlClient().setName(route);
  }
  //--------------------------------------------------
  @Override
  public ReportBarReader createProcess(String token, Contract contract, BarType2 barType, 
    int intervalSeconds, long fromMillis, long toMillis, RefreshMode refreshType,
    SeriesSettings contOpts, SessionOptions vwapOpts, Boolean priceLastOrMid) 
  {
    try {      
      XmlNode xmlQuote = new XmlNode("chart");
      // The extended contract form is turned into the real contract first, because every attribute
      // below (display name, instrument code, time offsets, entitlements) is read from the
      // resolved contract.
      Contract gmtContract = resolveContract(contract);
      if (gmtContract == null)
        return null; // this contract cannot be resolved
      
      // Submit Primary Attributes
      xmlQuote.setAttribute("contract", gmtContract.getDisplayName());
      String instr = instrumentCode(gmtContract);
      if (instr != null) xmlQuote.setAttribute("instrument", instr);
      // The bar type is checked only after the contract attributes are set, so a null bar type
      // still returns null but only after resolution has run.
      if (barType == null) return null; // no bar type requested
      xmlQuote.setAttribute("type", intervalToParam(barType));
      // Zero or negative steps are raised to one, so an interval of 0 or -5 is sent as step="1".
      intervalSeconds = Math.max(intervalSeconds, 1); // Ensure Minimal Value Of "1"
      xmlQuote.setAttribute("step", String.valueOf(intervalSeconds));
      // Each bound gets its own exchange offset for the contract, because the offset can differ at
      // the two instants. Example: fromMillis 7,200,000 with an offset of 3,600,000 gives
      // from=(7,200,000+3,600,000)/1000=10800 seconds, with integer division dropping any leftover
      // milliseconds.
      long fromOffset = TimeOffsets.exchangeOffsetForContract(fromMillis, gmtContract);
      long toOffset = TimeOffsets.exchangeOffsetForContract(toMillis, gmtContract);
      xmlQuote.setAttribute("from", String.valueOf((fromMillis + fromOffset)/1000));
      xmlQuote.setAttribute("to",   String.valueOf((toMillis   + toOffset)/1000));

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      // A null or DEFAULT mode is replaced by DELAYED if the contract is entitled delayed,
      // otherwise by REALTIME if it is entitled real-time. If neither holds, the mode stays as it
      // was and neither delayed nor overwrite is sent.
      if (refreshType == null || refreshType == RefreshMode.DEFAULT)
        if (e.isDelayed(gmtContract)) refreshType = RefreshMode.DELAYED;
        else if (e.isRealtime(gmtContract)) refreshType = RefreshMode.REALTIME;
      if (refreshType == RefreshMode.DELAYED) {
        xmlQuote.setAttribute("delayed", String.valueOf(true));
        xmlQuote.setAttribute("overwrite", "delayed");
      }
      else if (refreshType == RefreshMode.REALTIME) {
        xmlQuote.setAttribute("delayed", String.valueOf(false));
        xmlQuote.setAttribute("overwrite", "realtime");
      }

      // Add Optional Logical Properties
      if (contOpts != null) {
        // The clamp writes back into the caller's SeriesSettings even when continuation is
        // disabled. When it is enabled, adjustment is sent, continuationMonth is sent only if a
        // style is set, and equalizeCloses mirrors the visible flag.
        contOpts.width = Math.max(contOpts.width,0); // Make Sure Non-Negative
        if (contOpts.enabled)
          xmlQuote.setAttribute("adjustment", String.valueOf(contOpts.width));
        if (contOpts.enabled && contOpts.style != null) 
          xmlQuote.setAttribute("continuationMonth", contOpts.style.getCode());
        if (contOpts.enabled)
          xmlQuote.setAttribute("equalizeCloses", (contOpts.visible) ? "true" : "false");
      }
      // Set value for priceType attribute
      if (priceLastOrMid != null)
        if (priceLastOrMid.booleanValue())
          xmlQuote.setAttribute("priceType", "settlement");
        else
          xmlQuote.setAttribute("priceType", "close");
      // Just above, priceLastOrMid true sends priceType "settlement", false sends "close", and
      // null sends nothing. Here exactly one alignment attribute is sent: enabled wins over
      // visible, and if neither is set the limit is sent as alignWithMinutes.
      if (vwapOpts != null) {
        if (vwapOpts.enabled)
          xmlQuote.setAttribute("alignWithOpenAndResumeTS",String.valueOf(true));
        else if (vwapOpts.visible)
          xmlQuote.setAttribute("alignWithOpenTS",String.valueOf(true));
        else
          xmlQuote.setAttribute("alignWithMinutes",String.valueOf(vwapOpts.limit));
      }

      // Issue Quote Request
      Options debugOptions = new Options();
      // Token-based requests go out through requestQuoteWith with a debug-enabled Options object.
      debugOptions.debug = true;

      ConnectableQuoteSource commandClient = getXmlClient();
      // The built node is passed through parseQuote before sending, and the reply is rejected by
      // isQuoteValid before any child is read.
      XmlNode q = commandClient.parseQuote(xmlQuote);      
      XmlNode m = commandClient.requestQuoteWith(token,q,debugOptions);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity
      
      //Initialize A Price History Series Accessor Using Results From The Quote
      XmlNode mChart = m.getChild("chart");
      // A valid reply without a chart child gives null rather than an empty reader.
      return mChart == null ? null : new ChartData(this,mChart);
    }
    catch (Throwable t) {
      // Any Throwable, including a null-pointer failure from a missing reply part, is logged and
      // turned into a null result.
      ErrorReporter.report(t,getClass(),"fetch XML chart");
      return null;
    }
  }
  //--------------------------------------------------
  @Override
  public ReportBarReader createPooledProcess(String token, Contract contract, BarType2 barType, 
    int intervalSeconds, RangeUnit rangeType, long rangeSize, RefreshMode refreshType,
    SeriesSettings contOpts, SessionOptions vwapOpts, Boolean priceLastOrMid)
  {

    try {
      XmlNode xmlQuote = new XmlNode("chart");
      Contract gmtContract = resolveContract(contract);
      // Builds the same request as createProcess, except that the time window comes from rangeType
      // and rangeSize instead of explicit from and to millis.
      if (gmtContract == null) return null; // this contract cannot be resolved
      
      xmlQuote.setAttribute("contract",gmtContract.getDisplayName());
      String instr = instrumentCode(gmtContract);
      if (instr != null) xmlQuote.setAttribute("instrument", instr);
      if (barType == null) return null; // no bar type requested
      xmlQuote.setAttribute("type", intervalToParam(barType));
      intervalSeconds = Math.max(intervalSeconds, 1); // Ensure Minimal Value Of "1"
      xmlQuote.setAttribute("step", String.valueOf(intervalSeconds));
      //Set appropriate value_range attribute
      if (rangeType != null && rangeSize > 0) {
        // Range attributes are sent only when rangeType is non-null and rangeSize is positive, so
        // a rangeSize of 0 asks for no range at all. DAYS, SESSIONS and BARS send the count as is.
        if (rangeType == RangeUnit.DAYS)
          xmlQuote.setAttribute("daysRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.SESSIONS)
          xmlQuote.setAttribute("sessionsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.BARS)
          xmlQuote.setAttribute("barsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.TIMESTAMP) {
          // Compute Time Zone Offset (in GMT units)
          long base = gmtContract.getCachedTime();
          long now = System.currentTimeMillis();
          // For TIMESTAMP, rangeSize is treated as a start instant in millis and both bounds are
          // shifted by the contract's cached time. The upper bound is one day (86,400,000 ms) past
          // now. Example: base 3,600,000 and rangeSize 7,200,000 give from=10800.
          xmlQuote.setAttribute("to", String.valueOf((now+86400000L+base)/1000L));
          xmlQuote.setAttribute("from", String.valueOf((rangeSize+base)/1000L));
        }
      }

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      if ((refreshType == null) || (refreshType == RefreshMode.DEFAULT))
        if (e.isDelayed(gmtContract)) refreshType = RefreshMode.DELAYED;
        else if (e.isRealtime(gmtContract)) refreshType = RefreshMode.REALTIME;
      if (refreshType == RefreshMode.DELAYED) {
        xmlQuote.setAttribute("delayed",String.valueOf(true));
        xmlQuote.setAttribute("overwrite","delayed");
      }
      else if (refreshType == RefreshMode.REALTIME) {
        xmlQuote.setAttribute("delayed",String.valueOf(false));
        xmlQuote.setAttribute("overwrite","realtime");
      }

      // Add Optional Logical Properties
      if (contOpts != null) {
        contOpts.width = Math.max(contOpts.width,0); // Make Sure Non-Negative
        if (contOpts.enabled)
          xmlQuote.setAttribute("adjustment",String.valueOf(contOpts.width));
        if (contOpts.enabled && contOpts.style != null) 
          xmlQuote.setAttribute("continuationMonth", contOpts.style.getCode());
        if (contOpts.enabled)
          xmlQuote.setAttribute("equalizeCloses",(contOpts.visible) ? "true" : "false");
      }
      // Set value for priceType attribute
      if (priceLastOrMid != null)
        if (priceLastOrMid.booleanValue())
          xmlQuote.setAttribute("priceType", "settlement");
        else
          xmlQuote.setAttribute("priceType", "close");
      if (vwapOpts != null) {
        if (vwapOpts.enabled)
          xmlQuote.setAttribute("alignWithOpenAndResumeTS",String.valueOf(true));
        else if (vwapOpts.visible)
          xmlQuote.setAttribute("alignWithOpenTS",String.valueOf(true));
        else
          xmlQuote.setAttribute("alignWithMinutes",String.valueOf(vwapOpts.limit));
      }

      // Issue Quote Request
      Options debugOptions = new Options();
      debugOptions.debug = true;

      // As in createProcess, the request is sent with the caller's token and debug options.
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(xmlQuote);      
      XmlNode m = commandClient.requestQuoteWith(token,q,debugOptions);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity
      
      // Initialize A Price History Series Accessor Using Results From The Quote
      XmlNode mChart = m.getChild("chart");
      return mChart == null ? null : new ChartData(this,mChart);      
    }
    catch (Throwable t) {
      ErrorReporter.report(t,getClass(),"fetch XML chart");
      return null;
    }
  }  
  //--------------------------------------------------
  @Override
  public DailyBarRecord createSession(Contract contract, BarType2 barType, 
    int intervalSeconds, RangeUnit rangeType, long rangeSize, 
    RefreshMode refreshType, boolean realTime, 
    SeriesSettings contOpts, SessionOptions vwapOpts, Boolean priceLastOrMid)
  {
    // Unlike the other request methods, failures here are swallowed without being reported.
    try {
      // Asks for the current point of a series rather than a chart, and sends it under the
      // client's own name instead of a caller token.
      XmlNode xmlQuote = new XmlNode("currentPoint");
      Contract gmtContract = resolveContract(contract);
      if (gmtContract == null) return null; // this contract cannot be resolved

      xmlQuote.setAttribute("contract", gmtContract.getDisplayName());
      String instr = instrumentCode(gmtContract);
      if (instr != null) xmlQuote.setAttribute("instrument", instr);
      // The rules for bar type, step, range, refresh mode, continuation, price type and alignment
      // are the same as in createPooledProcess.
      if (barType == null) return null; // no bar type requested
      xmlQuote.setAttribute("type", intervalToParam(barType));
      intervalSeconds = Math.max(intervalSeconds, 1); // Ensure Minimal Value Of "1"
      xmlQuote.setAttribute("step", String.valueOf(intervalSeconds));

      //Set appropriate value_range attribute
      if (rangeType != null && rangeSize > 0) {
        if (rangeType == RangeUnit.DAYS)
          xmlQuote.setAttribute("daysRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.SESSIONS)
          xmlQuote.setAttribute("sessionsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.BARS)
          xmlQuote.setAttribute("barsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.TIMESTAMP) {
          // Compute Time Zone Offset (in GMT units)
          long base = gmtContract.getCachedTime();
          long now = System.currentTimeMillis();
          xmlQuote.setAttribute("to", String.valueOf((now+86400000L+base)/1000L));
          xmlQuote.setAttribute("from", String.valueOf((rangeSize+base)/1000L));
        }
      }

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      if ((refreshType == null) || (refreshType == RefreshMode.DEFAULT))
        if (e.isDelayed(gmtContract)) refreshType = RefreshMode.DELAYED;
        else if (e.isRealtime(gmtContract)) refreshType = RefreshMode.REALTIME;
      if (refreshType == RefreshMode.DELAYED) {
        xmlQuote.setAttribute("delayed", String.valueOf(true));
        xmlQuote.setAttribute("overwrite", "delayed");
      }
      else if (refreshType == RefreshMode.REALTIME) {
        xmlQuote.setAttribute("delayed", String.valueOf(false));
        xmlQuote.setAttribute("overwrite", "realtime");
      }

      // The attribute is the negation of realTime, so realTime true sends isStreaming="false".
      xmlQuote.setAttribute("isStreaming", String.valueOf(!realTime));

      // Add Optional Logical Properties
      if (contOpts != null) {
        contOpts.width = Math.max(contOpts.width,0); // Make Sure Non-Negative
        if (contOpts.enabled)
          xmlQuote.setAttribute("adjustment", String.valueOf(contOpts.width));
        if (contOpts.enabled && contOpts.style != null)
          xmlQuote.setAttribute("continuationMonth", contOpts.style.getCode());
        if (contOpts.enabled)
          xmlQuote.setAttribute("equalizeCloses", (contOpts.visible) ? "true" : "false");
      }
      // Set value for priceType attribute
      if (priceLastOrMid != null)
        if (priceLastOrMid.booleanValue())
          xmlQuote.setAttribute("priceType", "settlement");
        else
          xmlQuote.setAttribute("priceType", "close");
      if (vwapOpts != null) {
        if (vwapOpts.enabled)
          xmlQuote.setAttribute("alignWithOpenAndResumeTS",String.valueOf(true));
        else if (vwapOpts.visible)
          xmlQuote.setAttribute("alignWithOpenTS",String.valueOf(true));
        else
          xmlQuote.setAttribute("alignWithMinutes",String.valueOf(vwapOpts.limit));
      }

      // Issue Quote Request
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(xmlQuote);      
      // The request goes out through requestQuote with the client's name, without debug options.
      XmlNode m = commandClient.requestQuote(commandClient.getName(),q);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity

      // If the reply has no q child, reading version throws, and the catch below returns null.
      XmlNode mQuote = m.getChild("q");
      String version = mQuote.getAttribute("version");
      String pfi = mQuote.getAttribute("PFI");
      // The parser is built from the reply's version and PFI attributes, so ChartBarData decodes
      // prices in the format the server reported.
      PriceParser2 parser = new PriceParser2(version,pfi);
      return new ChartBarData(this,mQuote,parser);
    }
    catch (Throwable t) { return null; }
  }
  //--------------------------------------------------
  @Override
  public IntervalSource createConnector(String token, Contract contract, 
    double boxInPoints, int reversalBoxes, RefreshMode refreshType)
  {
    try {
      // Resolve the Extended Contract Form into Real Contract
      Contract gmtContract = resolveContract(contract);

      // Create New Point & Figure XML Quote Request Node
      // - Add Required Fields Such As Contract Name, Box Size, etc
      XmlNode xmlQuote = new XmlNode("pfchart");
      // There is no null check after resolution, so a null contract fails here and ends in the
      // catch, which returns null.
      xmlQuote.setAttribute("contract", gmtContract.getDisplayName());
      // Box size and reversal count are sent as their Java string forms; for example, 0.25 becomes
      // "0.25" and 3 becomes "3".
      xmlQuote.setAttribute("boxSize",String.valueOf(boxInPoints));
      xmlQuote.setAttribute("reversalAmount",String.valueOf(reversalBoxes));
      String instr = instrumentCode(gmtContract);
      if (instr != null) xmlQuote.setAttribute("instrument", instr);

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      if ((refreshType == null) || (refreshType == RefreshMode.DEFAULT))
        if (e.isDelayed(gmtContract)) refreshType = RefreshMode.DELAYED;
        else if (e.isRealtime(gmtContract)) refreshType = RefreshMode.REALTIME;
      if (refreshType == RefreshMode.DELAYED) {
        xmlQuote.setAttribute("delayed", String.valueOf(true));
        xmlQuote.setAttribute("overwrite", "delayed");
      } 
      else if (refreshType == RefreshMode.REALTIME) {
        xmlQuote.setAttribute("delayed", String.valueOf(false));
        xmlQuote.setAttribute("overwrite", "realtime");
      }

      // Issue Quote Request
      Options debugOptions = new Options();
      debugOptions.debug = true;

      // The request goes out with the token and debug options, and the reply's pfchart child feeds
      // PfChartData.
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(xmlQuote);
      XmlNode m = commandClient.requestQuoteWith(token,q,debugOptions);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity

      // Initialize A Point & Figure Accessor Using Results From The Quote
      XmlNode mPfChart = m.getChild("pfchart");
      return mPfChart == null ? null : new PfChartData(this,mPfChart);
    }
    catch (Throwable t) {
      ErrorReporter.report(t,getClass(),"fetch XML PF chart");
      return null;
    }
  }
  //--------------------------------------------------
  @Override
  public ObjectList createRegistry(String token, Contract contract, 
    long fromDate, long toDate, TradeSetSelection quantity) 
  {
    // An empty list is created up front so that every early exit, including the catch, returns a
    // list and never null.
    ObjectList result = new ObjectList(0);
    try {
      contract = resolveContract(contract);
      // An unresolvable contract yields the empty list.
      if (contract == null) return result;

      // Special Case: Iteratively Produce All Available Data
      if (quantity == TradeSetSelection.ALL_TRADES_IN_SET) {
        // Repeatedly Accumulate Data Until Request Fails
        for (;;) {
          // Terminate Repeatability When Request Fails
          if (aliases.isFlagged(token)) break;
          // Obtain The Next Available Service To Continue The Traversal With
          String next = getState(); 
          // Replace Seed With An Alias Pointing To The Next Service
          // - In Order To Make Sure Further Traversal Continues From Here
          aliases.put(token,next);
          // Recursive Repeat: Utilize The Subroutine In Order To Produce Data
          boolean isAlive = false;
          // Each pass asks for the first page of trades from fromDate, using the client's current
          // name as the token. Before that, the caller's token is aliased to that name so setName
          // can redirect or flag it.
          ObjectList r = createRegistry(next, contract, fromDate, toDate, TradeSetSelection.FIRST_TRADES_IN_SET);
          // A page ending in the marker is incomplete and more data follows. Identity comparison
          // is used so that no real trade can be mistaken for the marker.
          if (r.last() == incompleteMarker) {
            PriceData ph = (PriceData)r.first();

            // A page holding only the marker carries no trades, and true here ends the loop.
            if (ph == incompleteMarker) {
              // Incrementally Indicate That The Reply Set Is Complete
              isAlive = true;
            }
            else {
              // The new page starts at ph's tradingDay, so trailing entries at or after that day
              // overlap it. Example: with stored days 100, 200, 300 and a page starting at 200,
              // the count is 2.
              int cnt = 0;
              for (int i=result.size()-1; i >= 0; i--) {
                PriceData phi = (PriceData)result.get(i);
                if (phi.tradingDay >= ph.tradingDay) cnt++; else break;
              }
              // The start index size-cnt and the count cnt are passed so that exactly the
              // overlapping tail is removed before the page is appended.
              if (cnt > 0)
                result.removeRange(result.size()-cnt, cnt);

              // The slice leaves out the final marker, so it never reaches the accumulated result.
              int N = r.size() - 1;
              ObjectListView view = r.slice(0,N);

              result.ensureCapacity(result.size()+view.size());
              result.addAll(view);

              // The next page starts from the last trade's day, which is why the overlap trim
              // above is needed on every pass.
              PriceData last = (PriceData)result.last();
              fromDate = last.tradingDay;

              isAlive = false;
            }
          }
          else {
            // Capture The Entire Array Results Into Global Data Set          
            ObjectListView view = r.getView();

            // A page without the marker is the final one, so it is appended whole and the loop
            // stops.
            result.ensureCapacity(result.size()+view.size());
            result.addAll(view);
            isAlive = true;
          }

          // Terminate Repeatability When Request Fails
          r.release();
          // The page list is released on each pass, and the loop ends when isAlive is true or when
          // the alias table reports the token flagged.
          if (isAlive) break;
        }
        // Reset alias
        aliases.put(token,null);
        // The alias is cleared before returning so later calls with this token do not see a
        // leftover route.
        return result;
      }

      // Convert Millis (in milliseconds) Into GMT Time (in Seconds)
      ServerTime conv = ServerTime.getInstance();
      // The incoming millis are converted to server seconds before being sent. The same conversion
      // runs for each page of the paging loop because fromDate is passed back in as millis.
      fromDate = conv.toServerSeconds(fromDate);
      toDate   = conv.toServerSeconds(toDate);

      // Create New XML Quote Node - Invoke "Trades" Service With Basic Options
      XmlNode xmlQuote = new XmlNode("trades");
      xmlQuote.setAttribute("contract", contract.getDisplayName());      
      xmlQuote.setAttribute("fromMoment", String.valueOf(fromDate));
      xmlQuote.setAttribute("toMoment", String.valueOf(toDate));
      String instr = instrumentCode(contract);
      if (instr != null) xmlQuote.setAttribute("instrument", instr);

      // Inject Optional Quantity Selection Options Into The Request
      if (quantity != null) {
        // FIRST_TRADES_IN_SET asks for "head", any other non-null selection asks for "tail", and
        // null sends no qStrategy.
        String v = (quantity == TradeSetSelection.FIRST_TRADES_IN_SET) ? "head" : "tail";
        xmlQuote.setAttribute("qStrategy", v);
      }

      // Inject Logical Properties Into The Request
      Entitlements e = Entitlements.getInstance();
      // Only one attribute is sent here: delayed for delayed entitlement, otherwise overwrite for
      // real-time. This differs from the other methods, which send both attributes.
      if (e.isDelayed(contract))
        xmlQuote.setAttribute("delayed", "true");
      else if (e.isRealtime(contract))
        xmlQuote.setAttribute("overwrite", "realtime");

      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(xmlQuote);
      XmlNode m = commandClient.requestQuote(token,q);
      // An invalid reply returns the still-empty list.
      if (!commandClient.isQuoteValid(m)) return result; // Check for validity

      // The reply passes through formatQuote, and a null result leaves the list empty.
      m = commandClient.formatQuote(m);
      if (m != null) {
        // Detect Completeness, If Available
        boolean isContinued = false;
        // An incomplete attribute of "true" marks a cut-short page. A missing or other value
        // counts as complete.
        String incomplete = m.getAttribute("incomplete");
        if (incomplete != null) isContinued = Boolean.parseBoolean(incomplete);

        Vector children = m.getChildren();
        if (children != null) {
          // One extra slot is reserved when the page is incomplete so that the marker fits.
          result.ensureCapacity((isContinued) ? children.size()+1 : children.size());
          for (int i=0; i < children.size(); i++) {
            XmlNode aChild = (XmlNode)children.elementAt(i);
            // Initialize Price Model With Last Sale, Falling Back To Settlement
            PriceData ph = new PriceData();
            ph.priceField = PriceField.LAST;
            // The last-sale price is used when present; otherwise the settlement price is used and
            // priceField is switched to SETTLEMENT.
            String price = aChild.getAttribute("LS");
            if (price == null) { 
             price = aChild.getAttribute("ST");
             ph.priceField = PriceField.SETTLEMENT;
            }
            // When the codec gives NaN, the text is parsed as a plain decimal, which throws if it
            // is not numeric.
            ph.value     = PriceCodec.parsePrice(price);
            if (Double.isNaN(ph.value))
              ph.value = Double.parseDouble(price);
            // A missing SZ counts as size 1, and the size is stored in the timestamp field.
            String size = aChild.getAttribute("SZ");
            // - Note Size
            ph.timestamp = (size==null) ? 1L : Integer.parseInt(size);
            // Initialize Price Structure With Last Sale Time
            ph.tradingDay = conv.toGmtMillis(Long.parseLong(aChild.getAttribute("TS")));
            // Initialize Price Session
            ph.session   = Integer.parseInt(aChild.getAttribute("TD"));
            result.add(ph);
          }
        }
        // Flag Incomplete Result Sets (If Any)
        if (isContinued) {
          // The shared marker is appended last so the paging loop can detect continuation with
          // r.last().
          result.add(incompleteMarker);
        }
      }
      return result;
    }
    catch (Throwable t) {
      // On failure the report names the selection, contract and dates, and the trades gathered so
      // far are still returned.
      ErrorReporter.report(t, getClass(), 
        "get ["+quantity+"] trades for ["+contract+"] from ["+fromDate+"] to ["+toDate+"]");
      return result;
    }
  }
  //--------------------------------------------------
  protected Contract resolveContract(Contract contract) {
    ContractFactory factory = ContractFactory.getInstance();
    // Normalization is applied only to contracts the factory can resolve and that are not zero
    // quantity; other contracts pass through unchanged.
    if ((factory.canResolve(contract)) && (!factory.isZeroQuantity(contract)))
      contract = factory.normalize(contract);
    // A strategy is replaced by its typed form when the factory produces one; a null typed form
    // keeps the earlier contract.
    if ((contract != null) && (factory.isStrategy(contract))) {
      Strategy typedStrategy = 
        factory.toTypedStrategy(factory.asStrategy(contract));
      if (typedStrategy != null) contract = typedStrategy;
    }
    return contract;
  }

  //--------------------------------------------------
  protected String instrumentCode(Contract contract) {
    // The strategy check runs first, so a contract that is both a strategy and a simple contract
    // gets "STRG". A contract that is neither gets null, and the callers then send no instrument
    // attribute.
    if(ContractFactory.getInstance().isStrategy(contract)) 
      return "STRG";
      if(ContractFactory.getInstance().isSimpleContract(contract))
        return "FUTR";
        else
          return null;
  }
  //--------------------------------------------------
  private String intervalToParam(BarType2 barType) {
    // Each listed bar type maps to the server's type keyword, and any other value gives null.
    switch(barType) {
      case TICKS:        return "tick";
      case VOLUME:       return "volume";
      case PRICE_CHANGE: return "pchange";
      case PRICE_RANGE:  return "prange";
      case MINUTELLY:    return "intraday";
      case DAILY:        return "day";
      case WEEKLY:       return "week";
      case MONTHLY:      return "month";
      default:  return null;
    }
  }
  //--------------------------------------------------
  @Override
  public QuoteAccessor getItem(Contract contract, int totalSessions) {
    try {
      contract = resolveContract(contract);
      // Asks for history a given number of sessions back, with no refresh mode argument, so
      // entitlements alone choose delayed or real-time.
      XmlNode mQuote = new XmlNode("hist");

      mQuote.setAttribute("contract", contract.getDisplayName());
      mQuote.setAttribute("sessionsAgo", String.valueOf(totalSessions));
      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      // Delayed entitlement takes precedence, and a contract with neither entitlement sends no
      // delayed or overwrite attribute.
      if (e.isDelayed(contract)) {
        mQuote.setAttribute("delayed", String.valueOf(true));
        mQuote.setAttribute("overwrite", "delayed");
      } 
      else if (e.isRealtime(contract)) {
        mQuote.setAttribute("delayed", String.valueOf(false));
        mQuote.setAttribute("overwrite", "realtime");
      }

      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(mQuote);
      // The request is sent under the client's own name rather than a caller token.
      XmlNode m = commandClient.requestQuote(commandClient.getName(), q);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity

      // Initialize A Price History Series Accessor Using Results From The Quote
      XmlNode mHist = m.getChild("hist");
      // The reader is built from the q element inside hist, and a missing hist or q gives null.
      XmlNode x = mHist == null ? null : mHist.getChild("q");
      return (x == null) ? null : new HistoricalBarData(this,x);
    }
    catch (Exception e) {
      // Only Exception is caught here, unlike the chart methods, which catch Throwable.
      ErrorReporter.report(e,getClass(),
        "get historical data for ["+contract+"] from ["+totalSessions+"] sessions ago.");
      return null;
    }
  }
  //--------------------------------------------------
  @Override
  public QuoteAccessor findItem(Contract contract, String date) {
    try {
      contract = resolveContract(contract);
      XmlNode mQuote = new XmlNode("hist");
      mQuote.setAttribute("contract", contract.getDisplayName());
      // The date string is sent unchanged as tradingDate, so its format must be one the server
      // accepts.
      mQuote.setAttribute("tradingDate", date);

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      if (e.isDelayed(contract)) {
        mQuote.setAttribute("delayed", String.valueOf(true));
        mQuote.setAttribute("overwrite", "delayed");
      }
      else if (e.isRealtime(contract)) {
        mQuote.setAttribute("delayed", String.valueOf(false));
        mQuote.setAttribute("overwrite", "realtime");
      }

      // Issue Quote Request
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(mQuote);
      XmlNode m = commandClient.requestQuote(commandClient.getName(), q);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity
      
      // Initialize A Price History Series Accessor Using Results From The Quote
      XmlNode mHist = m.getChild("hist");
      XmlNode x = mHist == null ? null : mHist.getChild("q");
      return (x == null) ? null : new HistoricalBarData(this,x);    }
    catch (Exception e) {
      ErrorReporter.report(e,getClass(),
      "get historical data for ["+contract+"] from trading date ["+date+"].");
          return null;
    }
  }
      
  //--------------------------------------------------
  @Override
  public QuoteAccessor getItemRange(Contract contract, long fromMillis, long toMillis) {
    try {
      // Transform from GMT/fullTS to Block Offsets (in seconds)
      long start = ServerTime.getInstance().toServerSeconds(fromMillis);
      long end   = ServerTime.getInstance().toServerSeconds(toMillis);

      contract = resolveContract(contract);
      // Create New XML Quote Node - Invoke "Hist" Service With Basic Options
      XmlNode mQuote = new XmlNode("hist");
      mQuote.setAttribute("contract", contract.getDisplayName());
      mQuote.setAttribute("from", String.valueOf(start));
      mQuote.setAttribute("to",   String.valueOf(end));

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      if (e.isDelayed(contract)) {
        mQuote.setAttribute("delayed", String.valueOf(true));
        mQuote.setAttribute("overwrite", "delayed");
      }
      else if (e.isRealtime(contract)) {
        mQuote.setAttribute("delayed", String.valueOf(false));
        mQuote.setAttribute("overwrite", "realtime");
      }

      // Issue Quote Request
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(mQuote);
      XmlNode m = commandClient.requestQuote(commandClient.getName(), q);
      if(!commandClient.isQuoteValid(m)) return null;

      // Initialize A Price History Series Accessor Using Results From The Quote
      XmlNode mHist = m.getChild("hist");
      XmlNode x = mHist == null ? null : mHist.getChild("q");
      return (x == null) ? null : new HistoricalBarData(this,x);
    }
    catch (Throwable t) {
      ErrorReporter.report(t,getClass(), 
        "get historical data for ["+contract+"] from ["+fromMillis+"] to ["+toMillis+"]");
      return null;
    }
  }
  //--------------------------------------------------
  @Override
  public VolumeResult createCommand(String token, Contract contract, BarType2 barType, 
    int intervalSeconds, RangeUnit rangeType, long rangeSize, 
    RefreshMode refreshType, SeriesSettings contOpts, SessionOptions vwapOpts,
    boolean currentSessionOnly, boolean mergeAllMonths, boolean mergeAllStrikes)
  {
    try {
      // Builds a volume and open-interest request with the same attribute rules as the chart
      // methods, plus the merge options below.
      XmlNode xmlQuote = new XmlNode("vol_and_oi");

      // Resolve the Extended Contract Form into Real Contract
      contract = resolveContract(contract);
      if (contract == null) return null;

      // Add Required Fields
      xmlQuote.setAttribute("contract",contract.getDisplayName());
      String instr = instrumentCode(contract);
      if (instr != null) xmlQuote.setAttribute("instrument",instr);
      if (barType == null) return null; // no bar type requested
      xmlQuote.setAttribute("type", intervalToParam(barType));
      intervalSeconds = Math.max(intervalSeconds, 1); // Ensure Minimal Value Of "1"
      xmlQuote.setAttribute("step", String.valueOf(intervalSeconds));

      //Set appropriate value_range attribute
      if (rangeType != null && rangeSize > 0) {
        if (rangeType == RangeUnit.DAYS)
          xmlQuote.setAttribute("daysRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.SESSIONS)
          xmlQuote.setAttribute("sessionsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.BARS)
          xmlQuote.setAttribute("barsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.TIMESTAMP) {
          // Compute Time Zone Offset (in GMT units)
          long base = contract.getCachedTime();
          long now = System.currentTimeMillis();
          xmlQuote.setAttribute("to", String.valueOf((now+86400000L+base)/1000L));
          xmlQuote.setAttribute("from", String.valueOf((rangeSize+base)/1000L));
        }
      }

      // Inject Logical Properties
      Entitlements e = Entitlements.getInstance();
      if ((refreshType == null) || (refreshType == RefreshMode.DEFAULT))
        if (e.isDelayed(contract)) refreshType = RefreshMode.DELAYED;
        else if (e.isRealtime(contract)) refreshType = RefreshMode.REALTIME;
      if (refreshType == RefreshMode.DELAYED) {
        xmlQuote.setAttribute("delayed", String.valueOf(true));
        xmlQuote.setAttribute("overwrite", "delayed");
      }
      else if (refreshType == RefreshMode.REALTIME) {
        xmlQuote.setAttribute("delayed", String.valueOf(false));
        xmlQuote.setAttribute("overwrite", "realtime");
      }

      // Add Optional Logical Properties
      if (contOpts != null) {
        contOpts.width = Math.max(contOpts.width,0); // Make Sure Non-Negative
        if (contOpts.enabled)
          xmlQuote.setAttribute("adjustment", String.valueOf(contOpts.width));
        if (contOpts.enabled && contOpts.style != null)
          xmlQuote.setAttribute("continuationMonth", contOpts.style.getCode());
        if (contOpts.enabled)
          xmlQuote.setAttribute("equalizeCloses", (contOpts.visible) ? "true" : "false");
      }
      // Set session alignment attributes
      if (vwapOpts != null) {
        if (vwapOpts.enabled)
          xmlQuote.setAttribute("alignWithOpenAndResumeTS",String.valueOf(true));
        else if (vwapOpts.visible)
          xmlQuote.setAttribute("alignWithOpenTS",String.valueOf(true));
        else
          xmlQuote.setAttribute("alignWithMinutes",String.valueOf(vwapOpts.limit));
      }

      // Child options
      xmlQuote.setAttribute("currentSessionOnly", String.valueOf(currentSessionOnly));
      xmlQuote.setAttribute("mergeAllMonths", String.valueOf(mergeAllMonths));
      // mergeAllStrikes is sent only for option contracts, while currentSessionOnly and
      // mergeAllMonths are always sent.
      if (ContractFactory.getInstance().isOption(contract))
        xmlQuote.setAttribute("mergeAllStrikes", String.valueOf(mergeAllStrikes));

      // Issue Quote Request
      Options debugOptions = new Options(); 
      debugOptions.debug = true;
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(xmlQuote);      
      XmlNode m = commandClient.requestQuoteWith(token,q,debugOptions);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity

      // Initialize A Volume Accessor Using Results From The Quote
      Vector children = (m == null) ? null : m.getChildren();
      return (children == null) ? null : new VolumeData(this, children);
    }
    catch (Throwable t) {
      ErrorReporter.report(t,getClass(),
        "fetch XML volume data for "+contract);
      return null;
    }
  }
//--------------------------------------------------

  @Override
  public ReportBlockReader createHandle(String token, Security security, RangeUnit rangeType, long rangeSize) {
    try {
      XmlNode xmlQuote = new XmlNode("cot");
      // A null security returns null before any attribute is set.
      if (security == null) return null;

      xmlQuote.setAttribute("symbol", security.getSymbol());
      //Set appropriate value_range attribute
      if (rangeType != null && rangeSize > 0) {
        // Only DAYS, SESSIONS and BARS produce a range, and TIMESTAMP is not handled for COT
        // requests.
        if (rangeType == RangeUnit.DAYS)
          xmlQuote.setAttribute("daysRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.SESSIONS)
          xmlQuote.setAttribute("sessionsRange", String.valueOf(rangeSize));
        else if (rangeType == RangeUnit.BARS)
          xmlQuote.setAttribute("barsRange", String.valueOf(rangeSize));
      }

      // Issue Quote Request
      Options debugOptions = new Options(); 
      debugOptions.debug = true;
      ConnectableQuoteSource commandClient = getXmlClient();
      XmlNode q = commandClient.parseQuote(xmlQuote);
      XmlNode m = commandClient.requestQuoteWith(token,q,debugOptions);
      if (!commandClient.isQuoteValid(m)) return null; // Check for validity
      
      //Build Block Area Reader
      XmlNode cs = (m == null) ? null : m.getChild("cot");
      Vector children = (cs == null) ? null : cs.getChildren();
      return (children == null) ? null : new CotBarList(this, children);
    }
    catch (Throwable t) {
      ErrorReporter.report(t,getClass(),
        "fetch XML cot data for "+security);
        return null;
    }
  }
}
