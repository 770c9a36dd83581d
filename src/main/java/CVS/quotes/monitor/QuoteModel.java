/*
 * Keeps the display text for one contract's quote row, one string per grid column. Attribute
 * changes from the underlying quote arrive in onUnderlyingUpdated, which sends each one through
 * applyUpdate into the columnValues table; getColumnValue reads that table back and adds suffixes
 * such as " P", " S", " D" or " E". The constructor registers this object with the bid/ask
 * estimator, the alarm manager, the growth API and the block trade handler. release() undoes those
 * registrations and drops the listeners. Auto buy/sell alarms are kept as price and size pairs and
 * are checked whenever the "ak" or "bd" attribute is reapplied.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.Provisioning;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmSubscription;
import CVS.alarms.EmailAddressListener;
import CVS.cache.TextLayer;
import CVS.collections.DoubleRingBuffer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.DecimalFormatter;
import CVS.contract.FormulaInstrument;
import CVS.contract.InstrumentNames;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.contract.TimeBasis;
import CVS.contract.ValueFormatter;
import CVS.order.text.MMMStringUtility;
import CVS.orderentry.PriceNormalizer;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeApi;
import CVS.quotes.BlockTradeListener;

import CVS.quotes.Milestone;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceGrowthApi;
import CVS.quotes.QuoteProxy;
import CVS.quotes.ServiceLocator;
import CVS.quotes.TradingStatus;
import CVS.test.InstanceMonitor;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.EstimationSource;
import CVS.tooltip.Side;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import java.util.Objects;
import CVS.util.QuoteStatus;

import java.util.Calendar;
import java.util.Iterator;

/**
 * One instance serves several roles at once: block trade listener, estimation source, alarm text
 * listener, estimated price callback, mini chart state and contract source.
 */
public class QuoteModel extends QuoteProxy implements BlockTradeListener, EstimationSource, EmailAddressListener, EstimatedPriceCallback, GridState, ContractSource {

   /**
    * Display strings rebuilt by reload(); contract holds the contract's description text, not the
    * Contract object, and getContractName returns it.
    */
   String            contract;
   String            contractMonth;
   String            contractDescription;
   String            quotedInstrument;
   String            shortInstrument;
   String            strike;

   /**
    * Receives one onChange call per changed column; release() sets it to null, and the estimate
    * and alarm-text callbacks return early when it is null.
    */
   FieldListener     updateListener;
   /**
    * Told the limited size when an auto alarm triggers: onValueSet for the buy side and
    * onValueCleared for the sell side.
    */
   private ValueListener     alarmHandler;

   /** Price values of the auto buy/sell alarms */
   private double  buyAlarmPrice           = Double.NaN;
   /**
    * NaN means no alarm is set; every trigger check tests isNaN first, so a NaN price never fires.
    */
   private double  sellAlarmPrice          = Double.NaN;
   /**
    * Zero means the alarm has no size; a positive size caps the amount passed to alarmHandler and
    * enables the partial-fill warning text.
    */
   private int     buyAlarmSize            = 0;
   private int     sellAlarmSize           = 0;
   /**
    * Toggled only by setBuyAlarmEnabled and setSellAlarmEnabled; while false, the alarm price is
    * kept but no trigger check runs.
    */
   private boolean buyAlarmEnabled         = true;
   private boolean sellAlarmEnabled        = true;

   /**
    * Passed to QuoteRefresh by reload(); setVisible changes it and reloads.
    */
   private boolean showAll                 = false;
   /**
    * Last prices are added to miniChartData only while this is true and the quote is trading.
    */
   private boolean chartEnabled            = true;
   /**
    * Fixed once in the constructor from FeatureGate; when false the PTMMM column is never
    * refreshed.
    */
   private boolean ptmmmEnabled            = false;

   /**
    * Ring of recent last prices for the mini chart; its capacity follows max(chartWidth, tick + 1)
    * after either value changes.
    */
   private DoubleRingBuffer  miniChartData;
   /**
    * Exposed through getSortKey/setSortKey; a change notifies the TICK column.
    */
   private SweepDirection    chartStyle    = SweepDirection.LEFT_TO_RIGHT;
   /**
    * tick is set by setLastRow, and chartWidth by setFirstRow, which getRowHeight returns.
    */
   private int               tick          = 10;
   private int               chartWidth    = 80;
   /**
    * Cached formatted text; null means stale, and the next getTimestampText or getTradeDate call
    * rebuilds it.
    */
   private String            timestampText;
   private String            bidTimestampText;
   private String            askTimestampText;
   private String            tradeDateText;
   /**
    * Price settings layer shared with quoteSubscription; setRenderer replaces both together.
    */
   private TextLayer priceSettings;
   /**
    * Source of estimated bid/ask values; release() sets it to null, so readers copy it to a local
    * before use.
    */
   private BidAskEstimator priceEstimator;

   /**
    * Receives the low and high alarm text and values entered through updateAlarm.
    */
   private AlarmSubscription alarms;
   /**
    * Used to format every timestamp column; setTimeSource replays the timestamp attributes when it
    * changes.
    */
   private TimeBasis         timeSource;
   private PriceGrowthApi    growthCalculator;

   /**
    * Set only by setGrowthFlags; updateGrowth fills a growth column only when its flag is true.
    */
   private boolean showThisMonthGrowth;
   private boolean showOneMonthGrowth;
   private boolean showThreeMonthsGrowth;
   private boolean showSixMonthsGrowth;
   private boolean showThisYearGrowth;
   private boolean showOneYearGrowth;
   /**
    * Highlight flags read by the renderer; a setter notifies only when the value really changes.
    */
   private volatile boolean bidHighlighted = false;
   private volatile boolean askHighlighted = false;
   /**
    * Final so that release() removes the same listener instance the constructor added to
    * growthCalculator.
    */
   private final SettlementModeUpdater settlementUpdater;

   /**
    * Column text keyed by QuoteField; it is also the lock held while a batch of updates or an
    * estimate is written.
    */
   private EnumKeyedTable     columnValues;

   private EstimatedPriceSubscription  quoteSubscription;
   /**
    * Starts as LOADING; hasQuote accepts estimates only once this is REGISTERED.
    */
   private LoadState                       loadState;          // LoadState of the current table
   /**
    * Contract resolved once in the constructor and used for both the alarm subscribe and the
    * unsubscribe, so the two calls use the same key.
    */
   private Contract                     resolvedContract;

   /**
    * Block trade contract of the underlying, resolved lazily by resolveBlockContract.
    */
   private Contract                     blockTradeContract;
   /**
    * Non-null exactly while a market depth subscription is active; its value feeds the PRC column.
    */
   private PriceMonitor              depthSubscription;

   /**
    * Registration order matters here: listeners and the time basis are stored before reload() runs
    * so its notifications and formatting can use them. columnValues is seeded before any
    * subscription can call back into it.
    */
   public QuoteModel(final FieldListener updateListener, final ValueListener alarmHandler,
         final Contract contract, TimeBasis timeSource, TextLayer priceSettings, BidAskEstimator priceEstimator) {
      super(contract);
      // Checked after super(contract), so the superclass has already received the null when this
      // throws.
      if (contract == null)
         throw new NullPointerException("Null Contract");

      this.priceSettings = priceSettings;
      this.priceEstimator = priceEstimator;
      this.loadState = LoadState.LOADING;
      this.updateListener = updateListener;
      this.alarmHandler = alarmHandler;
      this.timeSource = timeSource;
      // With immediately=false, an inactive refresher is queued on the "QM" context instead of
      // running on this thread.
      reload(false);  // populates this.contract and a few other fields
      this.ptmmmEnabled = FeatureGate.canAccessMarket(contract);

      // Initial capacity equals the default chart width of 80.
      this.miniChartData = new DoubleRingBuffer(chartWidth);

      // Every QuoteField starts as an empty string, so readers see "" rather than a missing entry
      // before the first update.
      this.columnValues = new EnumKeyedTable(this);
      final QuoteField values[] = QuoteField.values();
      for(int i = 0; i < values.length; i++)
         columnValues.putValue(values[i], "");

      // Registered with the estimator before the subscription is created, so estimates can already
      // target this row.
      priceEstimator.addQuote(this);
      this.quoteSubscription = new EstimatedPriceSubscription(contract, priceSettings, loadState, priceEstimator, this);
      this.resolvedContract = resolveContract();
      // The alarm subscription delivers alarm text back to this object through the address
      // listener callbacks.
      this.alarms = AlarmManager.getInstance().subscribe(resolvedContract, this);

      ServiceLocator serviceApi = ServiceLocator.getInstance();
      BlockTradeApi blockTrades = serviceApi.getTradeHandler();

      this.growthCalculator = serviceApi.getGrowthApi();
      this.settlementUpdater = new SettlementModeUpdater(this);
      // Growth updates are handled by settlementUpdater rather than by this object directly.
      growthCalculator.addListener(settlementUpdater);

      blockTrades.addListener(this);
      // Seeds the block trade volume from the handler's current snapshot, since the listener only
      // sees later changes.
      updateFromBlockTrades();
      // Paired with finalize(), which reports the release when the object is garbage collected.
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
   }

   @Override
   protected void finalize() throws Throwable {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   /**
    * Undoes each registration the constructor made, depth subscription first, then drops the
    * listener, handler and estimator references. Callbacks that arrive afterwards see null
    * listeners and return early.
    */
   @Override public void release()
   {
      super.release();
      if (hasDepthSubscription())
         setDepthSubscription(false);
      ServiceLocator.getInstance().getTradeHandler().removeListener(this);
      growthCalculator.removeListener(settlementUpdater);
      AlarmManager.getInstance().unsubscribe(resolvedContract, this);
      quoteSubscription.release();
      if (priceEstimator != null)
         priceEstimator.removeQuote(this);
      alarms = null;
      columnValues.clear();
      miniChartData.release();
      updateListener = null;
      alarmHandler = null;
      priceEstimator = null;
   }

   /**
    * Uses the factory's normalized form of the underlying contract when the factory can resolve it
    * and returns non-null; otherwise it keeps the underlying contract unchanged.
    */
   private Contract resolveContract() {
      Contract c = getUnderlying();
      ContractFactory f = ContractFactory.getInstance();
      if (f.canResolve(c)) {
         final Contract resolved = f.normalize(c);
         if (resolved != null)
            c = resolved;
      }
      return c;
   }

   /**
    * Handles one batch of changed attribute names. Under the columnValues lock it clears the
    * slots, applies each name, and then lets the superclass forward the batch to its own
    * listeners.
    */
   @Override public void onUnderlyingUpdated(final CVS.quotes.QuoteModel model,
         final ObjectListView attributes)
   {
      synchronized (columnValues) {
         // Resets the slot set before this batch; initKeyMappings iterates these same slots.
         columnValues.clearSlots();

         for (int i = 0; i < attributes.size(); i++)
            applyUpdate((String)attributes.get(i));
      }
      super.onUnderlyingUpdated(model, attributes);
   }

   /**
    * Returns an iterator over the current slots of columnValues, which are cleared at the start of
    * each update batch.
    */
   public Iterator initKeyMappings() {
      return columnValues.slotIterator();
   }

   /** Updates the columns that depend on one changed attribute.
    *
    * @param field attribute that is being changed
    */
   private void applyUpdate(final String field) {
      try {
         if (field == null)
            return;
         // A contract attribute change reloads the details at once, running the refresher
         // synchronously.
         if (field == "ctr" || field == "ca") {
            // refresh contract description
            reload(true);
            return;
         }

         if (field == "ss") {
            final TradingStatus status = getTradeInfo();
            // A missing status removes the column entry instead of writing an empty string.
            if (status == null) {
               columnValues.removeValue(QuoteField.SECURITY_STATUS);
            } else {
               columnValues.putValue(QuoteField.SECURITY_STATUS, status.getCode());
            }
            return;
         }

         if (field == "td") {
            // Only clears the cache; getTradeDate rebuilds the date on its next call.
            tradeDateText = null;
            return;
         }

         // Only applies while trading; when not trading, "lsts" falls through to the generic size
         // and field handling below.
         if (field == "lsts" && isTrading()) {
            columnValues.putValue(QuoteField.TIMESTAMP, getFormattedTimestampIn("lsts", timeSource));
            timestampText = null;  // recomputed in "getTimestampText"
            return;
         }

         if (field == "dtexp") {
            columnValues.putValue(QuoteField.EXPIRATION_DATE, getDateText("dtexp"));
            if (updateListener != null)
               updateListener.onChange(this, QuoteField.CONTRACT);
            return;
         }

         // The mirror of the "lsts" case: it applies only when not trading and otherwise falls
         // through.
         if (field == "stts" && !isTrading()) {
            columnValues.putValue(QuoteField.TIMESTAMP, getFormattedTimestampIn("stts", timeSource));
            timestampText = null;  // recomputed in "getTimestampText"
            return;
         }

         if (field == "akts") {
            columnValues.putValue(QuoteField.ASK_TS, getFormattedTimestampIn("akts", timeSource));
            askTimestampText = null; // recomputed in "getTimestampText"
            return;
         }

         if (field == "bdts") {
            columnValues.putValue(QuoteField.BID_TS, getFormattedTimestampIn("bdts", timeSource));
            bidTimestampText = null; // recomputed in "getTimestampText"
            return;
         }

         if (field == "iot") {
            columnValues.putValue(QuoteField.INDICATIVE_OPEN_TS, getFormattedTimestampIn("iot", timeSource));
            return;
         }

         // Size attributes are formatted as sizes, not prices; a name with no matching column is
         // ignored.
         if (hasSize(field)) {
            QuoteField field2 = QuoteField.fromLookupCode(field);
            if (field2 == null)
               return;
            String s = null;
            // These four sizes go through QuoteStatus formatting first; getSizeText is the
            // fallback for them and the only path for the rest.
            if (field == "aksz" || field == "bdsz" || field == "lssz" || field == "iov")
               s = QuoteStatus.formatQuoteField(this, field);
            if (s == null)
               s = getSizeText(field);

            if (s != null) {
               // don't show zero implied or outright sizes
               if (field2 == QuoteField.ASK_IMPLIED_SIZE || field2 == QuoteField.BID_IMPLIED_SIZE
                     || field2 == QuoteField.ASK_OUTRIGHT_SIZE
                     || field2 == QuoteField.BID_OUTRIGHT_SIZE) {
                  // Example: an implied bid size that formats as "0" is stored as "", while a
                  // plain "0" bid size is kept as is.
                  if (s.equals("0"))
                     s = "";
               }
               columnValues.putValue(field2, s);
            } else
               columnValues.removeValue(field2);
            return;
         } else if (!hasField(field)) {
            return;
         }

         QuoteField field2 = QuoteField.fromLookupCode(field);
         String text = null;
         if (field2 != null) {
            // Generic price path: formats the attribute as a price and removes the column when
            // nothing can be formatted; the branches below then add extra handling for specific
            // keys.
            text = PriceConverter.formatQuotePrice(field, this);
            if (text != null)
               columnValues.putValue(field2, text);
            else
               columnValues.removeValue(field2);
         } else {
            // Column not for this quote model
            return;
         }

         if (field == "bd") {
            // Formula instruments show no bid unless the provisioning feature is present; the
            // column entry is removed rather than blanked.
            if (getUnderlying() instanceof FormulaInstrument
                  && !Provisioning
                  .getInstance()
                  .hasFeature(
                        3458764513820542976L))
            {
               columnValues.removeValue(field2);
            }
            else {
               // Append the size after the price
               double sz = getNumber("bdsz");
               // Example: bid text "101.25" with a bid size of 5 is stored as "101.25 ( 5 )", with
               // the size formatted by QuoteStatus; a NaN or zero size leaves the plain price.
               if (!Double.isNaN(sz) && Double.compare(sz, 0) != 0 && text.length() > 0) {
                  final String buf = text + " ( " + QuoteStatus.formatQuoteField(this, "bdsz") + " )";
                  columnValues.putValue(field2, buf);
               }
            }

            // this attribute updated, check alarms
            double bdd = getValueFor("bd");
            if (!Double.isNaN(bdd) && !Double.isNaN(sellAlarmPrice) && sellAlarmEnabled) {
               // The sell alarm fires when the bid is at or above the alarm price. Example: alarm
               // 10 @ 100.5, bid 100.75 with size 4, so minimum = min(4, 10) = 4 and the warning
               // is "6 @ 100.5". That re-arms the alarm for the remaining 6; with no warning,
               // applySellAlarm(null) clears it.
               if (Double.compare(bdd, sellAlarmPrice) >= 0) {
                  int size = getInt("bdsz");
                  int minimum = sellAlarmSize > 0 ? Math.min(size, sellAlarmSize) : 0;

                  String warningMsg = null;
                  // when the real size is less than ordered size, display the warning message on the alert column.
                  if (0<size && size<sellAlarmSize){
                     String price = getSellAlarm();
                     // Takes the price from the stored cell text, which applySellAlarm writes as
                     // "size @ price" whenever the size is positive.
                     int whereat =  price.indexOf('@');
                     if (whereat > 0){
                        String st = price.substring(whereat + 1).trim();
                        warningMsg = (sellAlarmSize - size) + " @ "+st;
                     }
                  }

                  applySellAlarm(warningMsg);
                  updateListener.onChange(this, QuoteField.AUTO_SELL);
                  // Passes the size limited by the alarm size, or 0 when the alarm had no size.
                  alarmHandler.onValueCleared(this, minimum);
               }
            }

            if (ptmmmEnabled) {
               final String pt = getPtmmmText();
               columnValues.putValue(QuoteField.PTMMM, pt);
            }
         } else if (field == "ak") {
            if (getUnderlying() instanceof FormulaInstrument
                  && !Provisioning
                  .getInstance()
                  .hasFeature(
                        3458764513820542976L))
            {
               columnValues.removeValue(field2);
            }
            else {
               // Append the size after the price
               double sz = getNumber("aksz");
               if (!Double.isNaN(sz) && Double.compare(sz, 0) != 0 && text.length() > 0) {
                  final String buf = text + " ( " + QuoteStatus.formatQuoteField(this, "aksz") + " )";
                  columnValues.putValue(field2, buf);
               }
            }

            // this attribute updated, check alarms
            double akk = getValueFor("ak");
            if (!Double.isNaN(akk) && !Double.isNaN(buyAlarmPrice) && buyAlarmEnabled) {
               // The buy alarm fires when the ask is at or below the alarm price, mirroring the
               // sell logic: a partial size re-arms the alarm for the remainder, and a full fill
               // clears it.
               if (Double.compare(akk, buyAlarmPrice) <= 0) {
                  int size = getInt("aksz");
                  int minimum = buyAlarmSize > 0 ? Math.min(size, buyAlarmSize) : 0;

                  String warningMsg = null;
                  // when the real size is less than ordered size, display the warning message on the alert column.
                  if (0<size && size<buyAlarmSize){
                     String price = getBuyAlarm();
                     int whereat =  price.indexOf('@');
                     if (whereat > 0){
                        String st = price.substring(whereat + 1).trim();
                        warningMsg = (buyAlarmSize - size) + " @ "+st;
                     }
                  }

                  applyBuyAlarm(warningMsg);
                  updateListener.onChange(this, QuoteField.AUTO_BUY);
                  alarmHandler.onValueSet(this, minimum);
               }
            }

            if (ptmmmEnabled) {
               final String pt = getPtmmmText();
               columnValues.putValue(QuoteField.PTMMM, pt);
            }
         } else if (field == "ls" || field == "st") {
            // Picks the key for the LAST column: "ls" while trading, otherwise "st", unless "st"
            // is NaN or the "ls" flag is enabled. Example: a closed market with st = 99.5 shows
            // 99.5 under LAST.
            final boolean trading = isTrading();
            String skey = trading ? "ls" : "st";
            if (!trading && (Double.isNaN(getValueFor("st")) || isFlagEnabled("ls")))
               skey = "ls";

            final String lastText = PriceConverter.formatQuotePrice(skey, this);
            columnValues.putValue(QuoteField.LAST, lastText);
            columnValues.putValue(QuoteField.NET_CHANGE, PriceConverter.formatQuotePrice("nc", this));
            columnValues.putValue(QuoteField.NET_CHANGE_PERCENT, getSizeText("pnc"));
            // Growth columns are measured against the same key that LAST shows.
            updateGrowth(skey);

            // Append the size after the price
            double sz = getNumber("lssz");
            // Example: last text "99.5" with a last size of 3 becomes "99.5 ( 3 )"; a NaN or zero
            // size leaves the price alone.
            if (!Double.isNaN(sz) && Double.compare(sz, 0) != 0 && lastText.length() > 0) {
               final String buf = lastText + " ( " + QuoteStatus.formatQuoteField(this, "lssz") + " )";
               columnValues.putValue(QuoteField.LAST, buf);
            }

            // The chart uses the value of the key that arrived, not skey, and only while trading,
            // so settlement updates after the close never reach it.
            final double lsd = getValueFor(field);
            if (chartEnabled && trading && !Double.isNaN(lsd))
               miniChartData.add(lsd);

         } else if (field == "op1" || field == "op2") {
            // Both open variants show the formatted "op" value in their own column.
            columnValues.putValue(field2, PriceConverter.formatQuotePrice("op", this));
         } else if (field == "cl1" || field == "cl2") {
            columnValues.putValue(field2, PriceConverter.formatQuotePrice("cl", this));
         } else if (field == "ps") {
            // A change to "ps" changes the net change, so both net change columns are refreshed.
            columnValues.putValue(QuoteField.NET_CHANGE, PriceConverter.formatQuotePrice("nc", this));
            columnValues.putValue(QuoteField.NET_CHANGE_PERCENT, getSizeText("pnc"));
         }

         // Settlement logic
         if (field == "ist" || field == "ps" || field == "st") {
            if (isTrading()) {
               final String v = "ist";
               if (isNumber(getValueFor(v))) {
                  final String ftext = PriceConverter.formatQuotePrice(v, this);
                  columnValues.putValue(QuoteField.SETTLEMENT, ftext + " S");
               } else {
                  final String ftext = PriceConverter.formatQuotePrice("ps", this);
                  columnValues.putValue(QuoteField.SETTLEMENT, ftext + " P");
               }
            } else {
               final String ftext = PriceConverter.formatQuotePrice("st", this);
               columnValues.putValue(QuoteField.SETTLEMENT, ftext);
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "QM: update attribute " + field
               + " for " + getUnderlying());
      }
   }

   /** Returns true for success */
   public boolean updateAlarm(final QuoteField field, final String userInput) {
      if (isReleased2())
         return false;
      String usrtext = userInput.trim();
      // Parsed with the contract's price format code, so fractional price notations follow the
      // instrument.
      double value = PriceCodec.parseValue(getFormatChar(), usrtext);
      if (value == 0)
         value = Double.NaN;  // allow empty Alarm field to delete alarm
      if (usrtext.length() != 0 && Double.isNaN(value)) {
         final MessageWindow window =
               new MessageWindow("Wrong price format.\nNothing happened.",
                     MessageWindow.errorLevel);
         window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Update Alarm Error", true);
         // The window is destroyed after showPopupTitled returns, which with the modal flag set is
         // after the user closes it.
         window.destroy();
         return false;
      }
      if (field == QuoteField.ALARM_LOW) {
         alarms.setLowAlarm(usrtext, value);
      } else if (field == QuoteField.ALARM_HIGH) {
         alarms.setHighAlarm(usrtext, value);
      }
      return true;
   }

   @Override
   public void onAddressRemoved(String text) {
      if (isReleased2() || updateListener == null)
         return;
      columnValues.putValue(QuoteField.ALARM_HIGH, text);
      try {
         updateListener.onChange(this, QuoteField.ALARM_HIGH);
      } catch (NullPointerException e) {
         ErrorReporter.report(e, getClass());
      }
   }

   @Override
   public void onAddressAdded(String text) {
      if (isReleased2() || updateListener == null)
         return;
      columnValues.putValue(QuoteField.ALARM_LOW, text);
      try {
         updateListener.onChange(this, QuoteField.ALARM_LOW);
      } catch (NullPointerException e) {
         ErrorReporter.report(e, getClass());
      }
   }

   /**
    * Compares the two objects, which are of type QuoteModel.
    *
    * @param obj
    *           Object to compare with.
    * @return True if they are equal, false otherwise.
    */
   @Override
   public boolean equals(final Object obj) {
      try {
         QuoteModel table = (QuoteModel)obj;
         if (!getUnderlying().equals(table.getUnderlying()))
            return false;
      } catch (Throwable e) {
         return false;
      }
      return true;
   }

   /**
    * Returns the hash code for the quoteModel, computed from its contract.
    *
    * @return Hash code of this quoteModel.
    */
   @Override
   public int hashCode() {
      // Built only from the underlying contract, with multiplier 31, so models that are equal also
      // share a hash code.
      int hash = 1;

      hash = hash * 31 + (getUnderlying() == null ? 0 : getUnderlying().hashCode());

      hash = hash * 31 + (getUnderlying() == null ? 0 : getUnderlying().hashCode());
      return hash;
   }

   /**
    * Throws if there is no underlying contract; toString behaves the same way.
    */
   public String getLabel() {
      return getUnderlying().toString();
   }

   /**
    * Returns display text for one column, with forEdit selecting the raw form used by cell
    * editors. Stored "N/A" and null values come back as "". The contract detail columns return the
    * fields reload() set, and SPREAD is computed live rather than stored.
    */
   public String getColumnValue(final QuoteField symbol, final boolean forEdit) {
      if (symbol == null)
         return "";
      if (symbol == QuoteField.CONTRACT) {
         return contract;
      } else if (symbol == QuoteField.CONTRACT_MONTH) {
         return contractMonth;
      } else if (symbol == QuoteField.CONTRACT_DESCRIPTION) {
         return contractDescription;
      } else if (symbol == QuoteField.QUOTED_INSTRUMENT) {
         return quotedInstrument;
      } else if (symbol == QuoteField.SHORT_INSTRUMENT) {
         return shortInstrument;
      } else if (symbol == QuoteField.STRIKE) {
         return strike;
      } else if (symbol == QuoteField.SECURITY_STATUS) {
         final TradingStatus status = getTradeInfo();
         return status == null ? null : status.getCode();
      } else if (symbol == QuoteField.BLOCK_TRADES_VOLUME) {
         String volume = (String) columnValues.get(symbol);
         if (volume == null || volume.equals("N/A"))
            volume = "";
         return volume;
      } else if (symbol == QuoteField.SETTLEMENT) {
         String text = (String) columnValues.get(symbol);
         if (text == null || text.equals("N/A"))
            text = "";
         return text;
      } else if (symbol == QuoteField.LAST) {
         String buf = "";
         String text = (String) columnValues.get(symbol);
         if (text == null || text.equals("N/A"))
            text = "";
         // With no last and no settlement but a "ps" value, LAST shows that value, with " P"
         // unless forEdit.
         if (Double.isNaN(getValueFor("ls")) && Double.isNaN(getValueFor("st"))
               && !Double.isNaN(getValueFor("ps")))
         {
            text = PriceConverter.formatQuotePrice("ps", this);
            if (!forEdit)
               text += " P";
         }
         final Contract contract = getUnderlying();
         final ContractFactory factory = ContractFactory.getInstance();
         if (factory.isFormula(contract)) {
            final FormulaInstrument formula = factory.asFormula(contract);
            // For a formula, the suffix from perpetualSuffix is appended only when the formula's
            // text differs from its description.
            if (!formula.toString().equals(formula.getDescription()) &&
                  text.indexOf("S") == -1 && text.indexOf("P") == -1) {
               if (text.equals("N/A"))
                  text = "";
               if (text.equals(""))
                  text = "";
               else {
                  buf += text + (forEdit ? "" : perpetualSuffix(formula));
                  text = buf;
               }
            }
         } else if (contract.getInstrument() == null) {
         } else {
            // For a perpetual instrument with positive lifetime, a non-empty display value gets "
            // D". Example: "101.5" becomes "101.5 D", and an empty text stays empty.
            if (text.indexOf("S") == -1 && text.indexOf("P") == -1
                  && contract.isPerpetual() && !forEdit && contract.getLifetime() > 0)
            {
               if (text.equals(""))
                  text = "";
               else
                  text += " D";
            }
         }
         return text;
      } else if (symbol == QuoteField.PRC) {
         String text = (String) columnValues.get(symbol);
         if (text == null || text.equals("N/A"))
            text = "";
         return text;
      } else if (symbol == QuoteField.SPREAD) {
         String text = "";
         // Uses the estimator-aware values, so the spread can mix estimated and real prices.
         // Example: ak 101.0 and bd 100.75 give 0.25, formatted for the contract.
         final double ak = getValueFor("ak");
         final double bd = getValueFor("bd");
         if (!Double.isNaN(ak) && !Double.isNaN(bd))
            text = PriceConverter.formatPrice(getUnderlying(), ak - bd);
         if (text == null || text.equals("N/A"))
            text = "";
         return text;
      } else if (symbol == QuoteField.PTMMM){
         String pt = (String) columnValues.get(symbol);
         if (pt == null || pt.equals("N/A"))
            pt = "";
         return pt;
      } else if (forEdit && (symbol == QuoteField.ASK_SIZE || symbol == QuoteField.BID_SIZE || symbol == QuoteField.LAST_SIZE)){
         // Editors get the current size text, with "0" and "N/A" shown as empty.
         String sizeText = getSizeText(symbol.getLookupCode());
         if (sizeText.equals("0"))
            sizeText = "";
         return sizeText.equals("N/A") ? "" : sizeText;
      } else {
         String text = (String) columnValues.get(symbol);
         return text == null ? "" : text.equals("N/A") ? "" : text;
      }
   }

   /**
    * Empty when the feature is off, when the value is NaN, or when formatting yields "N/A";
    * otherwise the value is formatted with the contract's format code.
    */
   private String getPtmmmText(){

      String pt = "";
      if (ptmmmEnabled){
         double value = MMMStringUtility.getPTMMMValue(this);
         if (!Double.isNaN(value))
            pt = ValueFormatter.formatPrice(value, getFormatChar());
         if (pt == null || pt.equals("N/A"))
            pt = "";
      }
      return pt;
   }

   @Override
   public void setFirstRow(final int row) {
      if (this.chartWidth == row)
         return;
      this.chartWidth = row;
      miniChartData.setCapacity(Math.max(row, tick + 1));
      updateListener.onChange(this, QuoteField.MINI_CHART);
   }

   @Override
   public int getRowHeight() {
      return chartWidth;
   }

   @Override
   public void setLastRow(final int row) {
      if (this.tick == row)
         return;
      this.tick = row;
      miniChartData.setCapacity(Math.max(chartWidth, row + 1));
      updateListener.onChange(this, QuoteField.TICK);
   }

   @Override
   public void setSortKey(final SweepDirection style) {
      if (this.chartStyle == style)
         return;
      this.chartStyle = style;
      updateListener.onChange(this, QuoteField.TICK);
   }

   @Override
   public SweepDirection getSortKey() {
      return chartStyle;
   }

   @Override
   public DoubleRingBuffer getFormat() {
      return miniChartData;
   }

   /**
    * Sets the show-all flag and reloads the contract details.
    *
    * @param v
    *           new show-all flag
    */
   @Override
   public void setVisible(final boolean v) {
      if (this.showAll == v)
         return;
      showAll = v;
      reload(false);
   }

   /**
    * Returns the contract name for this quoteModel.
    *
    * @return Contract name.
    */
   @Override public String toString() {
      return getUnderlying().getDisplayName();
   }

   /**
    * Returns " D" as soon as one ordered leg is perpetual; null legs are skipped, and the result
    * is "" otherwise.
    */
   private String perpetualSuffix(final FormulaInstrument formula) {
      final ObjectListView legs = formula.getOrderedLegs();
      String retVal = "";
      for (int i = 0; i < legs.size(); i++) {
         final Contract contract2 = (Contract) legs.get(i);
         if (contract2 != null && contract2.isPerpetual()) {
            retVal = " D";
            break;
         }
      }

      return retVal;
   }

   /**
    * Returns the range indicator values: high, low, open and last, where last
    * is taken from ls, st or ps in that order of preference.
    *
    * @return A new range indicator object with positioning values set.
    */
   @Override
   public RangeIndicator getAlignment() {
      double lastqp = getValueFor("ls");
      if (Double.isNaN(lastqp))
         lastqp = getValueFor("st");
      if (Double.isNaN(lastqp))
         lastqp = getValueFor("ps");
      return new RangeIndicator(getValueFor("hg"), getValueFor("lw"),
            getValueFor("op"), lastqp);
   }

   /**
    * Returns the timestamp text for this quoteModel.
    *
    * @return Timestamp text for this quoteModel.
    */
   public String getTimestampText(final QuoteField fieldKey) {
      if (fieldKey == QuoteField.TIMESTAMP) {
         String txt = timestampText;
         if (txt == null) {
            txt = formatDate(getTimestamp("ts"));
            timestampText = txt;
         }
         return txt;
      }
      if (fieldKey == QuoteField.ASK_TS) {
         String txt = askTimestampText;
         if (txt == null) {
            txt = formatDate(getTimestamp("akts"));
            askTimestampText = txt;
         }
         return txt;
      }
      if (fieldKey == QuoteField.BID_TS) {
         String txt = bidTimestampText;
         if (txt == null) {
            txt = formatDate(getTimestamp("bdts"));
            bidTimestampText = txt;
         }
         return txt;
      }
      return "";
   }
   /**
    * Returns trade date text for this quoteModel
    *
    * @return String
    */
   public String getTradeDate() {
      String date = tradeDateText;
      if (date == null) {
         DateTime dateText = getDate("dttd");
         if (dateText != null) {
            date = formatDate(dateText.getMillis());
            tradeDateText = date;
         }
         else {
            int tradeDay = getInt("td");
            if (isValidDay(tradeDay)) {
               long millis = 0;
               if (isTrading())
                  millis = adjustToDay(getTimestamp("ts"), tradeDay);
               else
                  millis = getTimestamp("stts");
               date = formatDate(millis);
               tradeDateText = date;
            }
         }
      }
      return date;
   }

   /**
    * A day-of-month range check only; it does not check the day against any month length.
    */
   private boolean isValidDay(int day) {
      return day >= 1 && day <= 31;
   }

   /**
    * Walks the server calendar forward one day at a time until the day of the month matches.
    * Example: a timestamp on the 30th with day 2 advances into the next month's 2nd. Errors leave
    * the input unchanged, and the shared calendar is always handed back.
    */
   private long adjustToDay(final long millis, final int day) {
      final CalendarClock c = CalendarClock.getServerCalendar();
      long result = millis;
      try {
         c.setTimeInMillis(millis);
         if (isValidDay(day)) {
            while (c.getField(Calendar.DAY_OF_MONTH) != day) {
               c.addToField(Calendar.DAY_OF_MONTH, 1);
            }
            result = c.getTimeInMillis();
         }
      } catch (Exception ex) {
      }
      CalendarClock.setServerCalendar(c);
      return result;
   }

   /**
    * Formats as MM/DD/YY on the shared server calendar, zero padding a single-digit month, day or
    * year. Zero means no timestamp and gives "".
    */
   private String formatDate(final long timeMillis) {
      String date = "";
      if (timeMillis == 0)
         return date;
      final CalendarClock c = CalendarClock.getServerCalendar();
      try {
         c.setTimeInMillis(timeMillis);
         final int dayOfMonth = c.getField(Calendar.DAY_OF_MONTH);
         final int month = c.getField(Calendar.MONTH) + 1;
         final int year = c.getField(Calendar.YEAR) % 100;
         // MM/DD/YY format
         if (month<10) date += "0";
         date += String.valueOf(month)+ "/";
         if (dayOfMonth<10) date += "0";
         date += String.valueOf(dayOfMonth)+ "/";
         if (year<10) date += "0";
         date += String.valueOf(year);
      } catch (Exception ex) {
      }
      CalendarClock.setServerCalendar(c);
      return date;
   }

   /**
    * Sets the time basis used to compute timestamps.
    *
    * @param timeSource the choice on how to compute timestamps
    */
   public void setTimeSource(final TimeBasis timeSource) {
      if (timeSource == null || this.timeSource == timeSource)
         return;
      this.timeSource = timeSource;
      try {
         ObjectList mods = new ObjectList();
         mods.add("lsts");
         mods.add("stts");
         mods.add("akts");
         mods.add("bdts");
         onUnderlyingUpdated(this, mods.getView());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Null or empty text gives NaN. When implied decimals are on, the text is first normalized by
    * appending or by format code, per the general settings. Example: tick 0.25 and a parsed 100.3
    * give round(401.2) = 401, times 0.25 = 100.25.
    */
   private double parsePrice2(String dp) {
      if (dp == null || dp.length() == 0)
         return Double.NaN;

      // normalize implied decimals values entered in grid input for price
      if (GeneralSettings.getInstance().isImpliedDecimalsEnabled() && dp.trim().length() > 0){
         if (GeneralSettings.getInstance().isImpliedDecimalsAppend())
            dp = PriceNormalizer.normalizePrice(getFormatChar(), dp);
         else
            dp = DecimalFormatter.formatByCode(getFormatChar(), dp);
      }

      final double precision = getUnderlying().getTickSize();
      double val = PriceCodec.parseValue(getFormatChar(), dp);
      if (!Double.isNaN(precision) && !Double.isNaN(val))
         val = Math.round(val / precision) * precision;
      return val;
   }

   /**
    * Sets auto buy alarm
    * @param text input for auto buy alarm text cell
    */
   public void setBuyAlarm(final String text) {

      applyBuyAlarm(text);

      applyUpdate("ak");     // enable alarm check
   }

   /**
    * Triggers the formation of the actual buy alarm or text warning after modification
    * @param text buy alarm string value
    */
   private void applyBuyAlarm(String text) {
      try {
         {
            // Both values are reset first, so every path, including null input, starts from no
            // alarm.
            buyAlarmPrice = Double.NaN;
            buyAlarmSize = 0;
            if (text != null) {
               int whereat = text.indexOf('@');
               if (whereat < 0) {
                  buyAlarmPrice = parsePrice2(text);
                  buyAlarmSize = 0;
                  text = Double.isNaN(buyAlarmPrice) ? null :
                        PriceCodec.formatValue(getFormatChar(), buyAlarmPrice);
               } else {
                  String pr = text.substring(whereat + 1).trim();
                  String sz = text.substring(0, whereat).trim();
                  buyAlarmPrice = parsePrice2(pr);
                  buyAlarmSize = Integer.parseInt(sz);
                  buyAlarmSize = Math.max(0, buyAlarmSize);
                  pr =  PriceCodec.formatValue(getFormatChar(), buyAlarmPrice);
                  sz = String.valueOf(buyAlarmSize);
                  text = Double.isNaN(buyAlarmPrice) ? null :
                      buyAlarmSize > 0 ? sz + " @ " + pr : pr;
               }
            }
         }
      } catch (Throwable t) {
         text = null;
         buyAlarmPrice = Double.NaN;
         buyAlarmSize = 0;
      }

      // The normalized text is what getBuyAlarm returns and what the trigger code splits at '@'.
      columnValues.putValue(QuoteField.AUTO_BUY, text != null ? text : "");

   }

   /**
    * Sets auto sell alarm
    * @param text input for auto sell alarm text cell
    */
   public void setSellAlarm(final String text){

      applySellAlarm(text);

      applyUpdate("bd");     // enable alarm check
   }

   /**
    * Triggers the formation of the actual sell alarm or text warning after modification
    * @param text sell alarm string value
    */
   private void applySellAlarm(String text) {
      try {
         {
            sellAlarmPrice = Double.NaN;
            sellAlarmSize = 0;
            if (text != null) {
               int whereat = text.indexOf('@');
               if (whereat < 0) {
                  sellAlarmPrice = parsePrice2(text);
                  sellAlarmSize = 0;
                  text = Double.isNaN(sellAlarmPrice) ? null :
                      PriceCodec.formatValue(getFormatChar(), sellAlarmPrice);
               } else {
                  String pr = text.substring(whereat + 1).trim();
                  String sz = text.substring(0, whereat).trim();
                  sellAlarmPrice = parsePrice2(pr);
                  sellAlarmSize = Integer.parseInt(sz);
                  sellAlarmSize = Math.max(0, sellAlarmSize);
                  pr =  PriceCodec.formatValue(getFormatChar(), sellAlarmPrice);
                  sz = String.valueOf(sellAlarmSize);
                  text = Double.isNaN(sellAlarmPrice) ? null :
                      sellAlarmSize > 0 ? sz + " @ " + pr : pr;
               }
            }
         }
      } catch (Throwable t) {
         text = null;
         sellAlarmPrice = Double.NaN;
         sellAlarmSize = 0;
      }

      columnValues.putValue(QuoteField.AUTO_SELL, text != null ? text : "");

   }

   /**
    * Returns the normalized alarm text written by applyBuyAlarm, or "" when no alarm is set.
    */
   public String getBuyAlarm() {
      return (String)columnValues.get(QuoteField.AUTO_BUY);
   }

   public String getSellAlarm() {
      return (String)columnValues.get(QuoteField.AUTO_SELL);
   }

   /**
    * Sets enable buy alarm
    */
   public void setBuyAlarmEnabled(final boolean v) {
      buyAlarmEnabled = v;
   }

   /**
    * Sets enable sell alarm
    */
   public void setSellAlarmEnabled(final boolean v) {
      sellAlarmEnabled = v;
   }

   public String getContractName() {
      return contract;
   }

   /**
    * Rebuilds the contract detail strings. An inactive refresher is either run now or queued on
    * the "QM" context, depending on immediately. Otherwise the contract detail, order and strike
    * columns are notified directly. A null contract blanks four of the strings and notifies
    * nobody.
    */
   private void reload(final boolean immediately) {
      final Contract contract = getUnderlying();
      if (contract == null) {
         this.contract = "";
         this.contractMonth = "";
         this.contractDescription = "";
         this.strike = "";
      } else {
         this.contract = contract.getDescription();
         this.contractMonth = ContractFactory.describeExpiry(contract);
         this.contractDescription = ContractFactory.describe(contract);
         this.quotedInstrument = QuoteFormatter.quoteText(contract);
         this.shortInstrument = InstrumentNames.shortName(contract);
         this.strike = getStrike(contract);
         QuoteRefresh refresher = new QuoteRefresh(this, contract, showAll);
         if (refresher.isInactive()) {
            if (immediately)
               refresher.run();
            else
               ContextRegistry.getOrCreateInstance().getContext("QM").execute(refresher);
         }
         else if (updateListener != null) {
            updateListener.onChange(this, QuoteField.CONTRACT);
            updateListener.onChange(this, QuoteField.CONTRACT_MONTH);
            updateListener.onChange(this, QuoteField.CONTRACT_DESCRIPTION);
            updateListener.onChange(this, QuoteField.QUOTED_INSTRUMENT);
            updateListener.onChange(this, QuoteField.SHORT_INSTRUMENT);
            updateListener.onChange(this, QuoteField.ORDER_ENTRY);
            updateListener.onChange(this, QuoteField.BUY_ORDERS);
            updateListener.onChange(this, QuoteField.SELL_ORDERS);
            updateListener.onChange(this, QuoteField.NET_POSITION);
            updateListener.onChange(this, QuoteField.STRIKE);
         }
      }
   }

   @Override
   public void setDelegate(final CVS.quotes.QuoteModel quotes) {
      super.setDelegate(quotes);
      // Refresh contract details for the new delegate
      reload(true);
   }

   @Override public LoadState getSelectedItem() {
      return loadState;
   }

   /**
    * Null is ignored. A new state redraws the CONTRACT column and is forwarded to the subscription
    * as its account type.
    */
   @Override public void setSelectedItem(final LoadState row) {
      if (row == null)
         return;
      this.loadState = row;
      if (updateListener != null)
         updateListener.onChange(this, QuoteField.CONTRACT);
      quoteSubscription.setAccountType(row);
   }

   public void enableChart(){
      chartEnabled = true;
   }

   public void disableChart(){
      chartEnabled = false;
   }

   /**
    * Lazy init blockTradeContract.
    */
   private void resolveBlockContract() {
      if (blockTradeContract != null)
         return;
      Contract c = getUnderlying();
      ContractFactory f = ContractFactory.getInstance();
      blockTradeContract = f.blockTradeContractOf(c);
   }

   @Override public void onInit(final ObjectListView trades)
   {
      updateFromBlockTrades();
   }

   /**
    * Clears the volume once if any released trade belongs to this contract.
    */
   @Override public void onReleased(final ObjectListView trades)
   {
      resolveBlockContract();
      for (int i = trades.size() - 1; i >= 0; i--) {
         BlockTrade trade = (BlockTrade)trades.get(i);
         if (trade != null && Objects.equals(trade.getContract(), blockTradeContract)) {
            updateBlockTrades((BlockTrade)null);
            break;
         }
      }
   }

   @Override public void onDeleted(final BlockTrade removed)
   {
      resolveBlockContract();
      // Only a trade for this contract's block trade contract clears the volume.
      if (Objects.equals(removed.getContract(), blockTradeContract)) {
         updateBlockTrades((BlockTrade)null);
      }
   }

   @Override public void onReplaced(final BlockTrade original, final BlockTrade copy)
   {
      resolveBlockContract();
      // The match uses the original trade's contract, but the volume shown comes from the
      // replacement copy.
      if (Objects.equals(original.getContract(), blockTradeContract))
         updateBlockTrades(copy);
   }

   @Override public void onAdded(final BlockTrade added)
   {
      resolveBlockContract();
      if (Objects.equals(added.getContract(), blockTradeContract))
         updateBlockTrades(added);
   }

   /**
    * Scans the snapshot from the end and uses the first matching trade found, so a later entry
    * wins over an earlier one. An empty snapshot returns before any contract is resolved.
    */
   private void updateFromBlockTrades() {
      final ObjectListView trades = ServiceLocator.getInstance().getTradeHandler().getSnapshot();
      if (trades.size() == 0)
         return;
      resolveBlockContract();
      for (int i = trades.size() - 1; i >= 0; i--) {
         BlockTrade trade = (BlockTrade)trades.get(i);
         if (trade != null && Objects.equals(trade.getContract(), blockTradeContract)) {
            updateBlockTrades(trade);
            break;
         }
      }
   }

   private void updateBlockTrades(final BlockTrade trade) {
      // A null trade blanks the volume column; otherwise it shows the trade size as text.
      columnValues.putValue(QuoteField.BLOCK_TRADES_VOLUME, (trade == null) ? "" : String.valueOf(trade.getSize()));
      // Still need to notify update to row as a whole.
      ObjectList mods = new ObjectList(0);
      // An empty change list still makes listeners redraw the whole row.
      notifyUpdated(mods.getView());
      mods.release();
   }

   /**
    * Only fills gaps: when the underlying text for "bd" or "ak" is null or empty and an estimate
    * exists, the estimate is shown with " E". Example: an estimated bid of 101.5 becomes "101.5 E"
    * in the contract's format.
    */
   @Override public String getText(final String key)
   {
      String text = super.getText(key);
      if (text == null || text.length() == 0) {
         final BidAskEstimator estimator = this.priceEstimator;
         if (estimator != null) {
            if (key == "bd") {
               if (estimator.hasEstimate(this, Side.BID))
                  text = formatEstimate(estimator.estimate(this, Side.BID));
            }
            else if (key == "ak") {
               if (estimator.hasEstimate(this, Side.ASK))
                  text = formatEstimate(estimator.estimate(this, Side.ASK));
            }
         }
      }
      return text;
   }

   /**
    * Unlike getText, an available estimate replaces the underlying bid or ask value. Alarm checks,
    * spread and growth all see that estimate.
    */
   @Override public double getValueFor(final String key)
   {
      double value = super.getValueFor(key);
      if (key == "bd") {
         final BidAskEstimator estimator = this.priceEstimator;
         if (estimator != null && estimator.hasEstimate(this, Side.BID))
            value = estimator.estimate(this, Side.BID);
      }
      else if (key == "ak") {
         final BidAskEstimator estimator = this.priceEstimator;
         if (estimator != null && estimator.hasEstimate(this, Side.ASK))
            value = estimator.estimate(this, Side.ASK);
      }
      return value;
   }

   /**
    * Forcefully update all available columns.
    */
   public void refreshAllColumns()
   {
      applyUpdate("ak");
      applyUpdate("best");
      applyUpdate("ncbest");
      applyUpdate("bd");
      applyUpdate("cl");
      applyUpdate("dhlmax");
      applyUpdate("dhlmin");
      applyUpdate("hg");
      applyUpdate("ls");
      applyUpdate("lw");
      applyUpdate("nc");
      applyUpdate("op");
      applyUpdate("ps");
      applyUpdate("st");
      applyUpdate("iop");
   }

   /**
    * Sets whether market depth subscription is enabled or not.
    *
    * @param enabled true to enable subscription, false to disable
    */
   public void setDepthSubscription(final boolean enabled)
   {
      if ((depthSubscription != null) == enabled)
         return;
      if (depthSubscription == null)
         depthSubscription = new PriceMonitor(this);
      else {
         depthSubscription.release();
         depthSubscription = null;
      }
      onPriceChanged();
   }

   /**
    * Determines whether market depth subscription is enabled for this quoteModel
    * @return boolean indicating depth subscription request status
    */
   public boolean hasDepthSubscription()
   {
      return depthSubscription != null;
   }

   /**
    * Change list passed to notifyUpdated by onPriceChanged.
    */
   private ObjectList pendingUpdates = new ObjectList(0);

   @Override
   public void onPriceChanged()
   {
      // PRC is blank whenever there is no depth subscription.
      columnValues.putValue(QuoteField.PRC, depthSubscription == null ? "" : depthSubscription.getValue());
      notifyUpdated(pendingUpdates.getView());
   }

   @Override public void setRenderer(final TextLayer texts) {
      this.priceSettings = texts;
      quoteSubscription.setPriceMode(texts);
   }

   @Override public TextLayer getEstimate() {
      return priceSettings;
   }

   /**
    * Non-numbers give ""; numbers are formatted with the contract's format code and suffixed " E".
    */
   private String formatEstimate(final double value) {
      return isNumber(value) ? (PriceConverter.formatValue(value, getFormatChar()) + " E") : "";
   }

   /**
    * Only a REGISTERED row accepts estimates. For BID or ASK this returns true when the real
    * underlying value, read without estimates, is not a number, so an estimate never overwrites a
    * real quote.
    */
   @Override
   public boolean hasQuote(final Side side) {
      if (loadState != LoadState.REGISTERED)
         return false;
      if (side == Side.BID) {
         if (isNumber(super.getValueFor("bd")))
            return false;
         return true;
      }
      if (side == Side.ASK) {
         if (isNumber(super.getValueFor("ak")))
            return false;
         return true;
      }
      return false;
   }

   @Override
   public void setQuote(final Side side, final double price) {
      // The listener is copied once so that a concurrent release() cannot null it between the
      // check and its use.
      FieldListener listener = updateListener;
      if (listener == null)
         return;
      try {
         String text = formatEstimate(price);
         synchronized (columnValues) {
            // Checked under the columnValues lock, so the test and the write are not split by an
            // update batch.
            if (hasQuote(side)) {
               if (side == Side.BID) {
                  columnValues.putValue(QuoteField.BID, text);
                  listener.onChange(this, QuoteField.BID);
               } else if (side == Side.ASK) {
                  columnValues.putValue(QuoteField.ASK, text);
                  listener.onChange(this, QuoteField.ASK);
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(),
               "QM - price " + (side == Side.BID ? "bid" : "ask") + " estimated to " + price);
      }
   }

   @Override
   public void onEstimatedPrice(final QuoteField key, final double value)
   {
      FieldListener listener = updateListener;
      if (listener == null)
         return;
      try {
         String text = formatEstimate(value);
         synchronized (columnValues) {
            columnValues.putValue(key, text);
            listener.onChange(this, key);
         }
      }
      catch (Throwable e) {
         ErrorReporter.report(e, getClass(),
               "QM - column " + key + " estimated to " + value);
      }
   }

   public EstimatedPriceSubscription getQuoteSubscription() {
      return quoteSubscription;
   }

   /**
    * Notifies only on a real change; it needs a listener, so call it before release().
    */
   public void setBidHighlighted(final boolean on) {
      if (on != this.bidHighlighted) {
         this.bidHighlighted = on;
         this.updateListener.onChange(this, QuoteField.BID);
      }
   }

   public boolean isBidHighlighted() {
      return this.bidHighlighted;
   }

   public void setAskHighlighted(final boolean on) {
      if (on != this.askHighlighted) {
         this.askHighlighted = on;
         this.updateListener.onChange(this, QuoteField.ASK);
      }
   }

   public boolean isAskHighlighted() {
      return this.askHighlighted;
   }

   /**
    * Returns the strike text of an option contract, or an empty string.
    */
   final String getStrike(final Contract contract) {
      String strikeKey = "";
      if (contract instanceof ContractDetails){
         try{
            ContractDetails optionInstr = (ContractDetails) contract;
            strikeKey = String.valueOf(optionInstr.getTimestamp());
         }catch(Throwable e){
            ErrorReporter.report(e, getClass(), "QM - get strike for the contract: " + contract);
         }
      }
      return strikeKey;
   }

   /**
    * Formats the growth from a base price to the current value as a percentage.
    */
   private String growthPercent(final double base, final double value) {
      String text = "0.00%";
      if (!Double.isNaN(base) && !Double.isNaN(value)) {
         double percent;
         if (MathUtil.compareAsZero(base, 0.0) == 0) {
            int sign = MathUtil.compareAsZero(value, 0.0);
            percent = sign == 0 ? 0.0 : sign > 0 ? 100.0 : -100.0;
         } else {
            percent = (value - base) * 100.0 / base;
            if (base < 0.0)
               percent *= -1.0;
         }
         if (Double.isNaN(percent))
            text = "";
         else
            text = PriceCodec.formatValue('2', percent) + "%";
      }
      return text;
   }

   /**
    * Returns the text last written by updateGrowth; the growth getters stay "" until a last or
    * settlement update with that flag on.
    */
   public String getThisMonthPriceGrowth() {
      return (String) columnValues.get(QuoteField.THIS_MONTH_PRICE_GROWTH);
   }

   public String getOneMonthPriceGrowth() {
      return (String) columnValues.get(QuoteField.ONE_MONTH_PRICE_GROWTH);
   }

   public String getThreeMonthsPriceGrowth() {
      return (String) columnValues.get(QuoteField.THREE_MONTHS_PRICE_GROWTH);
   }

   public String getSixMonthsPriceGrowth() {
      return (String) columnValues.get(QuoteField.SIX_MONTHS_PRICE_GROWTH);
   }

   public String getThisYearPriceGrowth() {
      return (String) columnValues.get(QuoteField.THIS_YEAR_PRICE_GROWTH);
   }

   public String getOneYearPriceGrowth() {
      return (String) columnValues.get(QuoteField.ONE_YEAR_PRICE_GROWTH);
   }

   /**
    * Only stores the flags; the growth columns change at the next "ls" or "st" update.
    */
   public void setGrowthFlags(final boolean thisMonth, final boolean oneMonth, final boolean threeMonths, final boolean sixMonths, final boolean thisYear, final boolean oneYear) {
      this.showThisMonthGrowth = thisMonth;
      this.showOneMonthGrowth = oneMonth;
      this.showThreeMonthsGrowth = threeMonths;
      this.showSixMonthsGrowth = sixMonths;
      this.showThisYearGrowth = thisYear;
      this.showOneYearGrowth = oneYear;
   }

   /**
    * For each enabled period, the growth API supplies the base price for the contract and
    * milestone, and the current value of lastkey is compared against it.
    */
   final void updateGrowth(final String lastkey) {
      double value = getValueFor(lastkey);
      if (showThisMonthGrowth) {
         double growth = growthCalculator.getGrowth(getUnderlying(), Milestone.THIS_MONTH);
         columnValues.putValue(QuoteField.THIS_MONTH_PRICE_GROWTH, growthPercent(growth, value));
      }
      if (showOneMonthGrowth) {
         double growth = growthCalculator.getGrowth(getUnderlying(), Milestone.ONE_MONTH);
         columnValues.putValue(QuoteField.ONE_MONTH_PRICE_GROWTH, growthPercent(growth, value));
      }
      if (showThreeMonthsGrowth) {
         double growth = growthCalculator.getGrowth(getUnderlying(), Milestone.THREE_MONTHS);
         columnValues.putValue(QuoteField.THREE_MONTHS_PRICE_GROWTH, growthPercent(growth, value));
      }
      if (showSixMonthsGrowth) {
         double growth = growthCalculator.getGrowth(getUnderlying(), Milestone.SIX_MONTHS);
         columnValues.putValue(QuoteField.SIX_MONTHS_PRICE_GROWTH, growthPercent(growth, value));
      }
      if (showThisYearGrowth) {
         double growth = growthCalculator.getGrowth(getUnderlying(), Milestone.THIS_YEAR);
         columnValues.putValue(QuoteField.THIS_YEAR_PRICE_GROWTH, growthPercent(growth, value));
      }
      if (showOneYearGrowth) {
         double growth = growthCalculator.getGrowth(getUnderlying(), Milestone.ONE_YEAR);
         columnValues.putValue(QuoteField.ONE_YEAR_PRICE_GROWTH, growthPercent(growth, value));
      }
   }

}
