/*
 * Holds the account's provisioning: which features are switched on, the numeric limits and one
 * text value, plus the news, quotes, channel, indicator and order entry provider lists read from a
 * provisioning XML tree. One shared instance, reached through getInstance and dropped by destroy,
 * is filled first by initDefaults and then by loadFromXml. After that, conclude marks it ready and
 * delivers any update notification that was held back during loading. Feature flags are packed
 * into sixteen 64-bit words, limits and the text value live in two helper stores, and a lazily
 * built cache holds each entry's label and display order. Public getters go through
 * ensureInitialized, which can block for up to five seconds until conclude has run, and
 * buildProvisioningTree shows the whole set in a dialog.
 */
package CVS;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.order.FeedSource;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderTextFormatter;
import CVS.quotes.ConnectionState;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.DoubleStrings;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;
import CVS.util.Timestamps;
import CVS.util.UrlBuilder;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Provisioning
{
  /**
   * Lifecycle phase of the data. It is IDLE after construction or reset, PREPARING and then
   * PREPARED during initDefaults, and CONCLUDING and then CONCLUDED in conclude. It is volatile
   * because ensureInitialized polls it in a sleep loop on one thread while another thread moves it
   * to CONCLUDED.
   */
  private volatile LifecycleState state;
  /**
   * Feature flags. A feature key carries a word index in its top four bits and a flag mask in its
   * low 60 bits, so the sixteen words cover every index from 0 to 15. checkFeatureBit,
   * setFeatureBit and clearFeatureBit all decode keys the same way.
   */
  private long[] featureBits;
  /**
   * News packages read from loadFromXml as NamedItem entries. Each entry takes its list position
   * as its id, and hasNewsPackage searches these entries.
   */
  private ObjectList newsPackages;
  /**
   * Quotes packages as ServerItem entries, built from the id, name and source attributes. The list
   * position becomes the entry's id.
   */
  private ObjectList quotesPackages;
  /**
   * Channel names from channel elements, stored as IdNamePair with the list position as id.
   */
  private ObjectList channels;
  /**
   * Indicator descriptions keyed by the indicator name. A repeated name replaces the earlier entry
   * instead of adding a new one.
   */
  private Hashtable indicators;
  /**
   * Set to true once loadFromXml has been given a non-null root. A null root sets it back to false
   * without clearing any other data.
   */
  private boolean loaded;

  static boolean verbose = false;
  /**
   * Built from the root's url attribute. loadFromXml clears it first, so it is null whenever the
   * latest root has no url.
   */
  private UrlBuilder serverUrl;
  /**
   * Taken from the local login settings file when that file has the attribute, otherwise from the
   * provisioning root. It may end up null.
   */
  private String recipientAddress;
  /**
   * FeedSource values of the providers whose maxConnections parsed to a non-zero number, kept in
   * XML order. A few development builds add one more entry.
   */
  private ObjectList orderEntryProviders;
  /**
   * Maps each provider's FeedSource to its maxConnections count. -1 stands for an unlimited count
   * and is shown as ∞ in the dialog.
   */
  private NullSafeHashtable providerConnections;
  /**
   * Listeners that notifyListeners calls when new provisioning data becomes visible. They are
   * released by reset.
   */
  private ObjectList updateListeners;
  /**
   * The listener created by startListening and registered through SwingUtils. Only the most recent
   * one is referenced here.
   */
  private ProvisioningStateListener connectionListener;
  /**
   * Integer limits by id, accessed only through readLimit and setLimit. A stored 0 means the limit
   * is not granted and -1 means unlimited.
   */
  private KeyHandler limitStore;
  /**
   * Text values by id. setTextValue stores "" in place of null, and getTextValue turns "" back
   * into null for callers.
   */
  private AncestorHandler textStore;
  /**
   * The singleton. It is volatile so that the double-checked locking in getInstance and destroy
   * never hands out a reference to a partly built object.
   */
  private static volatile Provisioning instance = null;

  /**
   * True when loadFromXml finished before conclude. conclude then clears it and notifies
   * listeners, so each load is announced exactly once.
   */
  private boolean pendingUpdate;
  /**
   * Lazy cache of IdNamePair descriptors, each holding a display index and a label. Long keys hold
   * feature flags; int keys hold limit ids and the text value id. ensureFeatures builds it and
   * reset drops it.
   */
  private KeyedObjectCache features;

  /**
   * Double-checked locking. The unsynchronized first test keeps later calls cheap. The second test
   * inside the lock stops two threads that both saw null from building two instances.
   */
  public static Provisioning getInstance()
  {
    if (instance == null) {
      synchronized (Provisioning.class) {
        if (instance == null) {
          instance = new Provisioning();
        }
      }
    }
    return instance;
  }

  /**
   * Resets the current instance and clears the reference under the class lock. The next
   * getInstance call then builds a fresh object that starts at IDLE with empty lists and no cache.
   */
  public static void destroy()
  {
    if (instance != null) {
      synchronized (Provisioning.class) {
        if (instance != null) {
          instance.reset();
          instance = null;
        }
      }
    }
  }

  /**
   * Creates empty containers only. The state starts at IDLE, and the Java array starts all zero,
   * so no feature is on until initDefaults or loadFromXml sets flags.
   */
  private Provisioning()
  {
    this.state = LifecycleState.IDLE;
    // One word for each of the sixteen values of the four-bit word index in a feature key.
    this.featureBits = new long[16];
    this.orderEntryProviders = new ObjectList();
    this.providerConnections = new NullSafeHashtable();

    this.loaded = false;

    this.limitStore = new KeyHandler(this);
    this.textStore = new AncestorHandler(this);

    this.newsPackages = new ObjectList();
    this.quotesPackages = new ObjectList();
    this.channels = new ObjectList();
    this.indicators = new Hashtable();
    this.pendingUpdate = false;

    // The listener list starts with a capacity hint of one; listeners are only ever read here, in
    // notifyListeners.
    this.updateListeners = new ObjectList(1);
  }

  /**
   * Tears the instance down to its starting point. It releases the listeners, clears every flag,
   * limit and list through resetAll, and drops the label cache so populateFeatures runs again with
   * the current messages. Finally it returns to IDLE, so ensureInitialized checks the connection
   * state again.
   */
  private void reset()
  {
    updateListeners.release();
    resetAll();
    // The cache may never have been built if no caller needed labels, hence the null check before
    // release.
    if (features != null) {
      features.release();
      features = null;
    }
    state = LifecycleState.IDLE;
  }

  /**
   * Builds the label cache once. It is synchronized so two threads that both find it missing
   * cannot each build and fill one; later calls find the field set and return at once.
   */
  private synchronized void ensureFeatures()
  {
    if (features == null) {
      features = new KeyedObjectCache(this);
      populateFeatures(features);
    }
  }

  /**
   * Registers a default label for every known feature key and limit id. index grows by one per
   * entry, so insertion order here becomes the display order stored in each IdNamePair: the first
   * entry gets 0, the second 1, and so on. Labels come from the General message group, with one
   * entry from OrderEntry. loadFeatureFromXml later keeps these labels but replaces the index with
   * the one from the XML.
   */
  private void populateFeatures(KeyedObjectCache cache)
  {
    int index = 0;
    // putByLongKey is used for feature flags. The int-keyed entries at the end live in the same
    // cache under separate keys, so limit ids never clash with feature keys.
    cache.putByLongKey(1L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Updates of Orders & Positions")));

    cache.putByLongKey(8L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Updates of Account Status")));

    cache.putByLongKey(32L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Charts - Daily")));

    cache.putByLongKey(64L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Charts - Weekly")));

    cache.putByLongKey(128L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Charts - Monthly")));

    cache.putByLongKey(256L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Charts - Intraday")));

    cache.putByLongKey(512L, new IdNamePair(index++, Messages.getMessage("General", "Streaming Charts - Ticks")));

    cache.putByLongKey(1152921504606846977L, new IdNamePair(index++, Messages.getMessage("General", "Order Entry Ticket Screen")));

    cache.putByLongKey(1152921505680588800L, new IdNamePair(index++, Messages.getMessage("General", "Trade Ticket Screen")));

    cache.putByLongKey(1152921504606846978L, new IdNamePair(index++, Messages.getMessage("General", "Orders & Positions Screen")));

    cache.putByLongKey(1152921504606849024L, new IdNamePair(index++, Messages.getMessage("General", "Broker Workstation Screen")));

    cache.putByLongKey(1152921504606846992L, new IdNamePair(index++, Messages.getMessage("General", "Account Status Screen")));

    cache.putByLongKey(1152921508901814272L, new IdNamePair(index++, Messages.getMessage("General", "Account Summary Screen")));

    cache.putByLongKey(1152921513196781568L, new IdNamePair(index++, Messages.getMessage("General", "Equity Derivatives Screen")));

    cache.putByLongKey(1152921521786716160L, new IdNamePair(index++, Messages.getMessage("General", "Equity Monitor Screen")));

    cache.putByLongKey(1152921538966585344L, new IdNamePair(index++, Messages.getMessage("General", "Event Based Instruments Screen")));

    cache.putByLongKey(1152921573326323712L, new IdNamePair(index++, Messages.getMessage("General", "What-If Price Changes")));

    cache.putByLongKey(1152921504606847008L, new IdNamePair(index++, Messages.getMessage("General", "Snapshot Quote Screen")));

    cache.putByLongKey(1152921504606847040L, new IdNamePair(index++, Messages.getMessage("General", "Customizable Ticker Screen")));

    cache.putByLongKey(1152921504606847104L, new IdNamePair(index++, Messages.getMessage("General", "eINFOline Audio Quotes Screen")));

    cache.putByLongKey(1152921504606848000L, new IdNamePair(index++, Messages.getMessage("General", "Time & Sales Screen")));

    cache.putByLongKey(1152921504606847488L, new IdNamePair(index++, Messages.getMessage("General", "Quote Board Screen")));

    cache.putByLongKey(1152921504606855168L, new IdNamePair(index++, Messages.getMessage("General", "News Screen")));

    cache.putByLongKey(1152921506754330624L, new IdNamePair(index++, Messages.getMessage("General", "News Cards Screen")));

    cache.putByLongKey(1152921504606863360L, new IdNamePair(index++, Messages.getMessage("General", "QST Weather Screen")));

    cache.putByLongKey(1152921504606879744L, new IdNamePair(index++, Messages.getMessage("General", "E-px Screen")));

    cache.putByLongKey(1152921504607895552L, new IdNamePair(index++, Messages.getMessage("General", "Equivalents Screen")));

    cache.putByLongKey(1152921504606978048L, new IdNamePair(index++, Messages.getMessage("General", "Tabular Trade Blotter Screen")));

    cache.putByLongKey(1152921504607371264L, new IdNamePair(index++, Messages.getMessage("General", "Display RFQ Screen")));

    cache.putByLongKey(1152921504607109120L, new IdNamePair(index++, Messages.getMessage("General", "Place RFQ Screen")));

    cache.putByLongKey(1152921504608944128L, new IdNamePair(index++, Messages.getMessage("General", "Display BT Screen")));

    cache.putByLongKey(1152921504611041280L, new IdNamePair(index++, Messages.getMessage("General", "Display UDS Screen")));

    cache.putByLongKey(1152921504615235584L, new IdNamePair(index++, Messages.getMessage("General", "Spread Matrix Screen")));

    cache.putByLongKey(1152921504623624192L, new IdNamePair(index++, Messages.getMessage("General", "Data Suite Screen")));

    cache.putByLongKey(1152921504640401408L, new IdNamePair(index++, Messages.getMessage("General", "Forward Curve Screen")));

    cache.putByLongKey(1152921504673955840L, new IdNamePair(index++, Messages.getMessage("General", "Account Risk Monitor Screen")));

    cache.putByLongKey(1152921642045800448L, new IdNamePair(index++, Messages.getMessage("General", "Positions Risk Monitor Screen")));

    cache.putByLongKey(1152921779484753920L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_client_portal_screen")));

    cache.putByLongKey(1152921505143717888L, new IdNamePair(index++, Messages.getMessage("General", "Market Making Screen")));

    cache.putByLongKey(1152921504741064704L, new IdNamePair(index++, Messages.getMessage("General", "Web Server API")));

    cache.putByLongKey(1152921504875282432L, new IdNamePair(index++, Messages.getMessage("General", "Extensions API")));

    // Three of these labels depend on the brand. Brand id 25 looks up the first message key of
    // each choice and every other brand looks up the second.
    cache.putByLongKey(8070450532247928836L, new IdNamePair(index++, Messages.getMessage("General", AppVersion.getBrandId() == 25 ? "Customer Center Screen" : "Linn Trade Client Center Screen")));

    cache.putByLongKey(8070450532247928840L, new IdNamePair(index++, Messages.getMessage("General", AppVersion.getBrandId() == 25 ? "Daily Research Screen" : "Linn Daily Market Information Screen")));

    cache.putByLongKey(8070450532247928864L, new IdNamePair(index++, Messages.getMessage("General", AppVersion.getBrandId() == 25 ? "Current Margins Screen" : "Linn Trade Current Margins Screen")));

    cache.putByLongKey(8070450532247928848L, new IdNamePair(index++, Messages.getMessage("General", "Linn Premier Market Information Screen")));

    cache.putByLongKey(1152921504606847232L, new IdNamePair(index++, Messages.getMessage("General", "Options Screen including Greeks")));

    cache.putByLongKey(1152921504606851072L, new IdNamePair(index++, Messages.getMessage("General", "Options All Months Screen")));

    cache.putByLongKey(6917529027641081857L, new IdNamePair(index++, Messages.getMessage("General", "Options Calculator")));

    cache.putByLongKey(6917529027641082368L, new IdNamePair(index++, Messages.getMessage("General", "User-defined Option Volatilities")));

    cache.putByLongKey(6917529027674636288L, new IdNamePair(index++, Messages.getMessage("General", "Advanced All Months Options")));

    cache.putByLongKey(6917529027708190720L, new IdNamePair(index++, Messages.getMessage("General", "FQP Alternate Layout")));

    cache.putByLongKey(4611686018427387905L, new IdNamePair(index++, Messages.getMessage("General", "Export to Excel File")));

    cache.putByLongKey(4611686018427387906L, new IdNamePair(index++, Messages.getMessage("General", "Live Link to Excel Spreadsheet (DDE)")));

    cache.putByLongKey(4611686018427387920L, new IdNamePair(index++, Messages.getMessage("General", "Excel XSG")));

    cache.putByLongKey(6917529027641081860L, new IdNamePair(index++, Messages.getMessage("General", "Hi/Lo Price, Time Alarms")));

    // The translated text is fetched on its own because it is joined to a fixed prefix below
    // instead of being stored as is.
    String orderEntryFromCharts = Messages.getMessage("General", "Order Entry from Charts");

    // This entry and the one below get a fixed prefix in front of the translated label. Names
    // loaded later through updateFeatureFromXml get the same character from their "&#8224;"
    // marker.
    cache.putByLongKey(3458764513820540929L, new IdNamePair(index++, "\ufffd\ufffd " + orderEntryFromCharts));

    String oneClickLast = Messages.getMessage("General", "One-click trading for last, bid & ask");

    cache.putByLongKey(3458764513820540930L, new IdNamePair(index++, "\ufffd\ufffd " + oneClickLast));

    // Entries from here on store the translated text unchanged.
    cache.putByLongKey(3458764513820540932L, new IdNamePair(index++, Messages.getMessage("General", "One-click trading for Market Depth Screens")));

    cache.putByLongKey(3458764513820541056L, new IdNamePair(index++, Messages.getMessage("General", "One-click trading for Snapshot and Fixed Quote Screens")));

    cache.putByLongKey(3458764513820540936L, new IdNamePair(index++, Messages.getMessage("General", "Live Trading for Advanced Order Entry")));

    cache.putByLongKey(3458764513820541184L, new IdNamePair(index++, Messages.getMessage("General", "Live Trading for Snapshot and Fixed Quote Screens")));

    cache.putByLongKey(3458764513820541952L, new IdNamePair(index++, Messages.getMessage("General", "Transactions Billable")));

    cache.putByLongKey(3458764513820549120L, new IdNamePair(index++, Messages.getMessage("General", "Require OE Login")));

    // A literal backslash-u escape is appended to the translated text and passed through
    // unescapeUnicode, the same call updateFeatureFromXml applies to XML labels. The stored label
    // therefore ends with the escaped character instead of the six-character escape.
    String spreadLeggerLabel = DoubleStrings.unescapeUnicode(Messages.getMessage("General", "id_spread_legger") + " \\u2122");

    cache.putByLongKey(3458764513820542976L, new IdNamePair(index++, spreadLeggerLabel));

    cache.putByLongKey(3458764513820557312L, new IdNamePair(index++, Messages.getMessage("General", "Enable External Market Data Validation")));

    cache.putByLongKey(3458764513820573696L, new IdNamePair(index++, Messages.getMessage("General", "Entire Book Order Management")));

    cache.putByLongKey(3458764513820606464L, new IdNamePair(index++, Messages.getMessage("General", "Post-trade Risk Management")));

    cache.putByLongKey(3458764513820672000L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_trading_care_orders_handler")));

    cache.putByLongKey(3458764513820803072L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_trading_care_orders_only")));

    cache.putByLongKey(3458764513821065216L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_efp")));

    cache.putByLongKey(3458764513821589504L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_enlt")));

    cache.putByLongKey(3458764513822638080L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_conditional_orders")));

    cache.putByLongKey(3458764513824735232L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_cross_orders")));

    cache.putByLongKey(3458764513828929536L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_mmm")));

    cache.putByLongKey(3458764513837318144L, new IdNamePair(index++, Messages.getMessage("General", "id_feature_enforce_order_preview")));

    cache.putByLongKey(3458764513854095360L, new IdNamePair(index++, Messages.getMessage("General", "id_multiple_account_order_preview")));

    cache.putByLongKey(3458764513887649792L, new IdNamePair(index++, Messages.getMessage("General", "id_restrict_cfd_to_mkt_orders")));

    cache.putByLongKey(3458764513954758656L, new IdNamePair(index++, Messages.getMessage("General", "id_features_care_orders")));

    // This is the only label taken from the OrderEntry message group; all the others use General.
    cache.putByLongKey(3458764514088976384L, new IdNamePair(index++, Messages.getMessage("OrderEntry", "id_orders_grid")));

    cache.putByLongKey(6917529027641082112L, new IdNamePair(index++, Messages.getMessage("General", "Real-time Snapshots")));

    cache.putByLongKey(6917529027641081888L, new IdNamePair(index++, Messages.getMessage("General", "Window-Link Template")));

    cache.putByLongKey(6917529027641081920L, new IdNamePair(index++, Messages.getMessage("General", "Tabular Data")));

    cache.putByLongKey(6917529027641083904L, new IdNamePair(index++, Messages.getMessage("General", "Overlay Charts")));

    cache.putByLongKey(6917529027641147392L, new IdNamePair(index++, Messages.getMessage("General", "Constant Tick Charts")));

    cache.putByLongKey(6917529027641212928L, new IdNamePair(index++, Messages.getMessage("General", "Volume Charts")));

    cache.putByLongKey(6917529027641344000L, new IdNamePair(index++, Messages.getMessage("General", "Price Change Charts")));

    cache.putByLongKey(6917529031936049152L, new IdNamePair(index++, Messages.getMessage("General", "Price Range Charts")));

    cache.putByLongKey(6917529027649470464L, new IdNamePair(index++, Messages.getMessage("General", "chartsTickByTickPlayer")));

    cache.putByLongKey(6917529027641606144L, new IdNamePair(index++, Messages.getMessage("General", "Charts Continuation")));

    cache.putByLongKey(6917529027641085952L, new IdNamePair(index++, Messages.getMessage("General", "Import Charts")));

    cache.putByLongKey(6917529027641090048L, new IdNamePair(index++, Messages.getMessage("General", "Snap Chart Lines")));

    cache.putByLongKey(6917529028177952768L, new IdNamePair(index++, Messages.getMessage("General", "Charts Quick Change Pad")));

    cache.putByLongKey(6917529028714823680L, new IdNamePair(index++, Messages.getMessage("General", "Charts Volume and Trades")));

    cache.putByLongKey(6917529027641098240L, new IdNamePair(index++, Messages.getMessage("General", "External Workspaces")));

    cache.putByLongKey(6917529027641114624L, new IdNamePair(index++, Messages.getMessage("General", "All Contracts")));

    cache.putByLongKey(6917530127152709632L, new IdNamePair(index++, Messages.getMessage("General", "Access to Delayed Equities Quotes")));

    cache.putByLongKey(6917531226664337408L, new IdNamePair(index++, Messages.getMessage("General", "id_prov_fx_quotes")));

    cache.putByLongKey(6917533425687592960L, new IdNamePair(index++, Messages.getMessage("General", "id_prov_rfq_mm")));

    cache.putByLongKey(6917529027642130432L, new IdNamePair(index++, Messages.getMessage("General", "Indicator Builder")));

    cache.putByLongKey(6917529027657859072L, new IdNamePair(index++, Messages.getMessage("General", "Indicator Price Alarms")));

    cache.putByLongKey(6917529027643179008L, new IdNamePair(index++, Messages.getMessage("General", "Disable Spark Instant Messaging")));

    cache.putByLongKey(6917529027645276160L, new IdNamePair(index++, Messages.getMessage("General", "Dow Jones News Plus")));

    cache.putByLongKey(6917537823734104064L, new IdNamePair(index++, Messages.getMessage("General", "Access To Hub")));

    String liveLabel = "Access to live Futuresline broadcasts";
    String archivedLabel = "Access to archived Futuresline broadcasts";
    String restrictedLabel = "Restricted access to Futuresline broadcasts";
    // Partner brands swap all three broadcast labels to different message keys. Every other brand
    // passes the English texts above as the keys.
    if (AppVersion.isPartnerBrand()) {
      liveLabel = "live_audio_system";
      archivedLabel = "archived_audio_system";
      restrictedLabel = "restricted_audio_system";
    }
    cache.putByLongKey(2305843009213693953L, new IdNamePair(index++, Messages.getMessage("General", liveLabel)));

    cache.putByLongKey(2305843009213693954L, new IdNamePair(index++, Messages.getMessage("General", archivedLabel)));

    cache.putByLongKey(2305843009213693956L, new IdNamePair(index++, Messages.getMessage("General", restrictedLabel)));

    cache.putByLongKey(2305843009213693960L, new IdNamePair(index++, Messages.getMessage("General", "QT Reports")));

    cache.putByLongKey(3458764513820540944L, new IdNamePair(index++, Messages.getMessage("General", "Live Trading from Market Depth Screens")));

    cache.putByLongKey(3458764513820540960L, new IdNamePair(index++, Messages.getMessage("General", "Multiple trading account access")));

    cache.putByLongKey(3458764513820541440L, new IdNamePair(index++, Messages.getMessage("General", "Contingent Orders")));

    cache.putByLongKey(3458764513820545024L, new IdNamePair(index++, Messages.getMessage("General", "Advanced Contingent Orders")));

    // Negative keys are valid. Their sign bit lies inside the four-bit word index, so
    // checkFeatureBit maps them to the upper words 8 to 15.
    cache.putByLongKey(-9223372036854775804L, new IdNamePair(index++, Messages.getMessage("General", "Advanced Grouping")));

    cache.putByLongKey(6917529027641081984L, new IdNamePair(index++, Messages.getMessage("General", "Hide the Ad/Upgrade Window")));

    cache.putByLongKey(-9223372036854775806L, new IdNamePair(index++, Messages.getMessage("General", "Advanced Filtering")));

    cache.putByLongKey(-9223372036854775800L, new IdNamePair(index++, Messages.getMessage("General", "Positions Export to Excel")));

    cache.putByLongKey(-9223372036854775792L, new IdNamePair(index++, Messages.getMessage("General", "Orders Import/Export to Excel")));

    cache.putByLongKey(-9223372036854775776L, new IdNamePair(index++, Messages.getMessage("General", "Group Orders")));

    cache.putByLongKey(-9223372036854775744L, new IdNamePair(index++, Messages.getMessage("General", "Group Views")));

    cache.putByLongKey(-9223372036854775680L, new IdNamePair(index++, Messages.getMessage("General", "Exercise Options")));

    cache.putByLongKey(-9223372036854775552L, new IdNamePair(index++, Messages.getMessage("General", "Open Positions Screen")));

    cache.putByLongKey(-8070450532247928831L, new IdNamePair(index++, Messages.getMessage("General", "Desktop")));

    cache.putByLongKey(-8070450532247928830L, new IdNamePair(index++, Messages.getMessage("General", "Mobile")));

    cache.putByLongKey(-8070450532247928828L, new IdNamePair(index++, Messages.getMessage("General", "Tablet")));

    cache.putByLongKey(-8070450532247928824L, new IdNamePair(index++, Messages.getMessage("General", "Browser")));

    // One map is reused for four lookups. Each put replaces the exchange value just before the
    // getMessage call that reads it, so a put and its call must stay together and in this order.
    HashMap map = new HashMap(1);

    map.put("exchange", "CME");
    cache.putByLongKey(-6917529027641081855L, new IdNamePair(index++, Messages.getMessage("General", "id_sat_exchange", map)));

    map.put("exchange", "CBOT");
    cache.putByLongKey(-6917529027641081854L, new IdNamePair(index++, Messages.getMessage("General", "id_sat_exchange", map)));

    map.put("exchange", "NYMEX");
    cache.putByLongKey(-6917529027641081852L, new IdNamePair(index++, Messages.getMessage("General", "id_sat_exchange", map)));

    map.put("exchange", "COMEX");
    cache.putByLongKey(-6917529027641081848L, new IdNamePair(index++, Messages.getMessage("General", "id_sat_exchange", map)));

    // These are the drawing tool entries. enableDrawingTools, initDefaults and
    // buildProvisioningTree each work through the same keys.
    cache.putByLongKey(5764607523034234881L, new IdNamePair(index++, Messages.getMessage("General", "Line Tool")));

    cache.putByLongKey(5764607523034234882L, new IdNamePair(index++, Messages.getMessage("General", "Channel Tool")));

    cache.putByLongKey(5764607523034234884L, new IdNamePair(index++, Messages.getMessage("General", "Fibonacci Retracement Tool")));

    cache.putByLongKey(5764607523034234888L, new IdNamePair(index++, Messages.getMessage("General", "Trendline Tool")));

    cache.putByLongKey(5764607523034234896L, new IdNamePair(index++, Messages.getMessage("General", "Label Tool")));

    cache.putByLongKey(5764607523034234912L, new IdNamePair(index++, Messages.getMessage("General", "Pointer Tool")));

    cache.putByLongKey(5764607523034234944L, new IdNamePair(index++, Messages.getMessage("General", "Rectangle Tool")));

    cache.putByLongKey(5764607523034235008L, new IdNamePair(index++, Messages.getMessage("General", "Ellipse Tool")));

    cache.putByLongKey(5764607523034235136L, new IdNamePair(index++, Messages.getMessage("General", "Andrew Pitchfork Tool")));

    cache.putByLongKey(5764607523034235392L, new IdNamePair(index++, Messages.getMessage("General", "Fibonacci Fan Tool")));

    cache.putByLongKey(5764607523034235904L, new IdNamePair(index++, Messages.getMessage("General", "Fibonacci Arc Tool")));

    cache.putByLongKey(5764607523034365952L, new IdNamePair(index++, Messages.getMessage("General", "Cyclic Arc Tool")));

    cache.putByLongKey(5764607523034497024L, new IdNamePair(index++, Messages.getMessage("General", "PL Calculator Tool")));

    cache.putByLongKey(5764607523034236928L, new IdNamePair(index++, Messages.getMessage("General", "Gann Fan Tool")));

    cache.putByLongKey(5764607523034238976L, new IdNamePair(index++, Messages.getMessage("General", "Gann Retracement Tool")));

    cache.putByLongKey(5764607523034243072L, new IdNamePair(index++, Messages.getMessage("General", "Speed Resistance Fan Tool")));

    cache.putByLongKey(5764607523034251264L, new IdNamePair(index++, Messages.getMessage("General", "Speed Resistance Arc Tool")));

    cache.putByLongKey(5764607523034267648L, new IdNamePair(index++, Messages.getMessage("General", "Fibonacci Extensions Tool")));

    cache.putByLongKey(5764607523035283456L, new IdNamePair(index++, Messages.getMessage("General", "Fibonacci Levels Tool")));

    cache.putByLongKey(5764607523034759168L, new IdNamePair(index++, Messages.getMessage("General", "Cyclic Leveled Arcs")));

    cache.putByLongKey(5764607523034300416L, new IdNamePair(index++, Messages.getMessage("General", "Charts Peak and Trough")));

    cache.putByLongKey(5764607523036332032L, new IdNamePair(index++, Messages.getMessage("General", "Trend Angle Tool")));

    cache.putByLongKey(5764607523038429184L, new IdNamePair(index++, Messages.getMessage("General", "Info Line Tool")));

    cache.putByLongKey(5764607523042623488L, new IdNamePair(index++, Messages.getMessage("General", "Ray Tool")));

    cache.putByLongKey(5764607523051012096L, new IdNamePair(index++, Messages.getMessage("General", "Vertical Line Tool")));

    cache.putByLongKey(5764607523067789312L, new IdNamePair(index++, Messages.getMessage("General", "Cross Line Tool")));

    cache.putByLongKey(5764607523101343744L, new IdNamePair(index++, Messages.getMessage("General", "Horizontal Ray Tool")));

    cache.putByLongKey(5764607523168452608L, new IdNamePair(index++, Messages.getMessage("General", "Arrow Tool")));

    cache.putByLongKey(5764607523302670336L, new IdNamePair(index++, Messages.getMessage("General", "Disjoint Channel Tool")));

    cache.putByLongKey(5764607523571105792L, new IdNamePair(index++, Messages.getMessage("General", "Flat Top Bottom Tool")));

    cache.putByLongKey(5764607524107976704L, new IdNamePair(index++, Messages.getMessage("General", "Regression Trend Tool")));

    cache.putByLongKey(5764607525181718528L, new IdNamePair(index++, Messages.getMessage("General", "Extended Tool")));

    cache.putByLongKey(5764607527329202176L, new IdNamePair(index++, Messages.getMessage("General", "Pen Tool")));

    cache.putByLongKey(5764607531624169472L, new IdNamePair(index++, Messages.getMessage("General", "Long Position Tool")));

    cache.putByLongKey(5764607540214104064L, new IdNamePair(index++, Messages.getMessage("General", "Short Position Tool")));

    cache.putByLongKey(5764607557393973248L, new IdNamePair(index++, Messages.getMessage("General", "Circle Tool")));

    cache.putByLongKey(5764607591753711616L, new IdNamePair(index++, Messages.getMessage("General", "Arc Tool")));

    cache.putByLongKey(5764607660473188352L, new IdNamePair(index++, Messages.getMessage("General", "Triangle Tool")));

    cache.putByLongKey(5764607797912141824L, new IdNamePair(index++, Messages.getMessage("General", "Date Range Tool")));

    cache.putByLongKey(5764608072790048768L, new IdNamePair(index++, Messages.getMessage("General", "Price Range Tool")));

    cache.putByLongKey(5764608622545862656L, new IdNamePair(index++, Messages.getMessage("General", "Date and Price Range Tool")));

    cache.putByLongKey(5764609722057490432L, new IdNamePair(index++, Messages.getMessage("General", "Trend-Based Fib Time Tool")));

    cache.putByLongKey(5764611921080745984L, new IdNamePair(index++, Messages.getMessage("General", "Cyclic Lines Tool")));

    cache.putByLongKey(5764616319127257088L, new IdNamePair(index++, Messages.getMessage("General", "Path Tool")));

    cache.putByLongKey(5764625115220279296L, new IdNamePair(index++, Messages.getMessage("General", "Rotated Rectangle Tool")));

    cache.putByLongKey(5764642707406323712L, new IdNamePair(index++, Messages.getMessage("General", "ABCD Pattern Tool")));

    cache.putByLongKey(5764677891778412544L, new IdNamePair(index++, Messages.getMessage("General", "Polyline Tool")));

    cache.putByLongKey(5764748260522590208L, new IdNamePair(index++, Messages.getMessage("General", "Pitchfan Tool")));

    cache.putByLongKey(5764888998010945536L, new IdNamePair(index++, Messages.getMessage("General", "Projection Tool")));

    cache.putByLongKey(5765170472987656192L, new IdNamePair(index++, Messages.getMessage("General", "Elliot Impulse Wave Tool")));

    cache.putByLongKey(5765733422941077504L, new IdNamePair(index++, Messages.getMessage("General", "Gann Box Tool")));

    // Limit ids use int keys in the same cache. The order here (0, 1, 2, 5 and so on, then 4 and
    // 3) rather than numeric order sets their display index. Id 40, the text value, gets an entry
    // only from loadFeatureValue.
    cache.putByIntKey(0, new IdNamePair(index++, Messages.getMessage("General", "Chart Frames")));

    cache.putByIntKey(1, new IdNamePair(index++, Messages.getMessage("General", "Spread Chart Frames")));

    cache.putByIntKey(2, new IdNamePair(index++, Messages.getMessage("General", "P&F Chart Frames")));

    cache.putByIntKey(5, new IdNamePair(index++, Messages.getMessage("General", "Depth Of Market Frames")));

    cache.putByIntKey(6, new IdNamePair(index++, Messages.getMessage("General", "Price Ladder Frames")));

    cache.putByIntKey(7, new IdNamePair(index++, Messages.getMessage("General", "Fixed Format Quote Page Frames")));

    cache.putByIntKey(8, new IdNamePair(index++, Messages.getMessage("General", "Snapshot Options Frames")));

    cache.putByIntKey(9, new IdNamePair(index++, Messages.getMessage("General", "QT Weather Frames")));

    cache.putByIntKey(4, new IdNamePair(index++, Messages.getMessage("General", "Quotes Monitor Frames")));

    cache.putByIntKey(3, new IdNamePair(index++, Messages.getMessage("General", "Quotes Monitor Quotes per Frame")));

    cache.putByIntKey(21, new IdNamePair(index++, Messages.getMessage("General", "Historical End-of-Day Data - Daily")));

    cache.putByIntKey(22, new IdNamePair(index++, Messages.getMessage("General", "Historical End-of-Day Data - Weekly")));

    cache.putByIntKey(23, new IdNamePair(index++, Messages.getMessage("General", "Historical End-of-Day Data - Monthly")));

    cache.putByIntKey(24, new IdNamePair(index++, Messages.getMessage("General", "Historical Intraday Data")));

    cache.putByIntKey(25, new IdNamePair(index++, Messages.getMessage("General", "Historical Tick Data")));

    cache.putByIntKey(20, new IdNamePair(index++, Messages.getMessage("General", "Historical Time&Sales Data")));

    cache.putByIntKey(30, new IdNamePair(index++, Messages.getMessage("General", "Max Depth for Futures")));

    cache.putByIntKey(31, new IdNamePair(index++, Messages.getMessage("General", "Max Depth for Options")));

    cache.putByIntKey(32, new IdNamePair(index++, Messages.getMessage("General", "Max Depth for Strategies")));

    cache.putByIntKey(33, new IdNamePair(index++, Messages.getMessage("General", "Limit OE Accounts")));
  }

  /**
   * Waits through ensureInitialized, which can take up to five seconds while loading, then tests
   * the packed flag. For example, key 32 lies in word 0 with mask 32, so it is true once
   * initDefaults set it or loadFromXml found streamingChartsDaily.
   */
  public boolean hasFeature(long feature)
  {
    ensureInitialized();
    return checkFeatureBit(feature);
  }

  /**
   * Splits the key into a mask made of its low 60 bits and a word index made of its top four bits.
   * The test needs every mask bit set, so a key with several mask bits is true only when all of
   * them are on. A key whose low 60 bits are zero always tests true. Any exception is reported and
   * the answer is false.
   */
  private boolean checkFeatureBit(long feature)
  {
    try {
      long indexMask = 15L;

      // The top four bits select the word in featureBits, the low 60 bits are the mask within it.
      long bits = feature & ~-1152921504606846976L;

      // Arithmetic shift. A key with its sign bit set becomes negative here, and the & 15 below
      // still maps it into 8 to 15, so negative keys address the upper eight words.
      feature >>= 60;

      return (this.featureBits[((int)(feature & indexMask))] & bits) == bits;
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Provisioning - check available: " + feature);
    }return false;
  }

  /**
   * Development mode grants every package. Otherwise the argument is compared with getName2 of
   * each NamedItem built by loadFromXml, and an empty list answers false without reading the
   * argument.
   */
  public boolean hasNewsPackage(String networkMask)
  {
    ensureInitialized();
    if (AppVersion.isDevelopmentMode()) {
      return true;
    }
    if ((this.newsPackages == null) || (this.newsPackages.size() == 0)) {
      return false;
    }
    for (Iterator i = this.newsPackages.iterator(); i.hasNext(); ) {
      NamedItem item = (NamedItem)i.next();
      if (networkMask.equals(item.getName2()))
        return true;
    }
    return false;
  }

  /**
   * ORs the key's low 60 bits into the word named by its top four bits and leaves the other flags
   * in that word untouched. For example, key 1 sets bit 0 and key 8 sets bit 3, both in
   * featureBits[0].
   */
  private void setFeatureBit(long feature)
  {
    this.featureBits[((int)(feature >> 60 & 0xF))] |= feature & ~-1152921504606846976L;
  }

  /**
   * Clears only this key's mask bits in its word. The & 0xF after the shift keeps negative keys
   * inside the array, as in checkFeatureBit.
   */
  private void clearFeatureBit(long feature)
  {
    this.featureBits[((int)(feature >> 60 & 0xF))] &= ~(feature & ~-1152921504606846976L);
  }

  /**
   * Returns the raw stored value: 0 means not granted, -1 means unlimited, and anything else is a
   * count. formatLimit shows the count as days for ids 20, 24 and 25 and converts it to years for
   * ids 21 to 23.
   */
  public int getLimit(int id)
  {
    ensureInitialized();
    return readLimit(id);
  }

  private int readLimit(int id)
  {
    return this.limitStore.getValue(id);
  }

  /**
   * True for any non-zero value, including -1, so an unlimited limit counts as granted.
   */
  public boolean hasLimit(int id)
  {
    ensureInitialized();
    return isLimitSet(id);
  }

  private boolean isLimitSet(int id)
  {
    return readLimit(id) != 0;
  }

  /**
   * Iterates the live key set of the indicator table. resetAll clears that table during a reload,
   * and Hashtable's key set iterator fails if the table changes while it is in use.
   */
  public Iterator getIndicatorKeys()
  {
    ensureInitialized();
    return this.indicators.keySet().iterator();
  }

  /**
   * Writes straight to the limit store with no range check; callers pass 0, -1 or a parsed XML
   * value.
   */
  private void setLimit(int id, int limit)
  {
    this.limitStore.setValue(id, limit);
  }

  /**
   * Replaces a feature's cached descriptor with the XML index attribute and the node's text,
   * cleaned up as a label. The flag bits are not touched. It writes straight into features, so the
   * cache must already exist. A null node or null text leaves the entry as it was, and an
   * unparsable index is reported and also leaves it unchanged.
   */
  private void updateFeatureFromXml(long feature, XmlNode node)
  {
    if (node == null) {
      return;
    }
    try
    {
      int order = Integer.parseInt(node.getAttribute("index"));

      String xmlName = node.getValue();
      if (xmlName == null)
      {
        return;
      }
      // Strips the sup and i tags so the stored label is plain text, and maps the "&#8224;" entity
      // to the same prefix character used in populateFeatures.
      String name = DoubleStrings.unescapeUnicode(xmlName).replaceAll("&#8224;", "\ufffd").replaceAll("<sup>", "").replaceAll("</sup>", "").replaceAll("<i>", "").replaceAll("</i>", "");

      this.features.putByLongKey(feature, new IdNamePair(order, name));
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Provisioning - update feature from XML: " + feature);
    }
  }

  /**
   * Works the same as updateFeatureFromXml, but on the int-keyed descriptor of a limit id. The
   * limit value itself is neither read nor changed.
   */
  private void updateLimitFromXml(int id, XmlNode node)
  {
    if (node == null) {
      return;
    }
    try
    {
      int order = Integer.parseInt(node.getAttribute("index"));

      String xmlName = node.getValue();
      if (xmlName == null)
      {
        return;
      }
      // Applies the same cleanup as for feature labels: the &#8224; entity becomes the shared
      // prefix character and the sup and i tags are removed.
      String name = DoubleStrings.unescapeUnicode(xmlName).replaceAll("&#8224;", "\ufffd").replaceAll("<sup>", "").replaceAll("</sup>", "").replaceAll("<i>", "").replaceAll("</i>", "");

      this.features.putByIntKey(id, new IdNamePair(order, name));
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Provisioning - update limit from XML: " + id);
    }
  }

  /**
   * The node's presence alone grants the feature. The bit is set before the try, so a missing or
   * bad index still leaves the feature on and only the descriptor update fails and is reported.
   * The descriptor keeps the populateFeatures label whenever the key has one and falls back to the
   * description attribute otherwise. The index always comes from the XML.
   */
  private void loadFeatureFromXml(long feature, XmlNode node)
  {
    if (node == null)
      return;
    setFeatureBit(feature);
    try {
      int order = Integer.parseInt(node.getAttribute("index"));
      String name = node.getAttribute("description");

      ensureFeatures();
      // Labels already in the cache are translated, so they win over the XML description.
      IdNamePair existing = this.features.getByLongKey(feature);
      if (existing != null)
      {
        name = existing.getName();
      }

      this.features.putByLongKey(feature, new IdNamePair(order, name));
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "Provisioning - load feature from XML: " + feature);
    }
  }

  /**
   * Runs two independent steps, each with its own catch. The value attribute sets the limit, and
   * the index and description update the descriptor. A missing or non-numeric value leaves the
   * limit as resetAll set it, 0 or -1 for id 33, while the descriptor is still updated.
   */
  private void loadLimitFromXml(int id, XmlNode node)
  {
    if (node == null) {
      return;
    }
    try {
      int value = Integer.parseInt(node.getAttribute("value"));

      setLimit(id, value);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass());
    }
    try
    {
      int order = Integer.parseInt(node.getAttribute("index"));
      String name = node.getAttribute("description");

      ensureFeatures();
      IdNamePair existing = this.features.getByIntKey(id);
      if (existing != null)
      {
        name = existing.getName();
      }

      this.features.putByIntKey(id, new IdNamePair(order, name));
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Provisioning - load limit from XML: " + id);
    }
  }

  /**
   * Replaces all provisioning with what the root node describes. A null root only marks the data
   * as not loaded and keeps everything else. Otherwise every flag, limit and list is cleared
   * first. Features then turn on only for child elements that exist, limits take their value
   * attribute, and repeated children build the package, channel and indicator lists. Listeners
   * hear of the change at once if conclude already ran, or at conclude otherwise.
   */
  public void loadFromXml(XmlNode root)
  {
    if (root == null) {
      this.loaded = false;
      return;
    }

    this.loaded = true;

    // Clearing first is what turns features off: loadFeatureFromXml only ever sets bits and never
    // clears one.
    resetAll();

    // Cleared so that a root without a url attribute leaves no URL from an earlier load.
    this.serverUrl = null;
    if (root.getAttribute("url") != null) {
      this.serverUrl = SwingUtils.createUserAwareUrl(root.getAttribute("url"));
    }

    // The login settings file takes precedence over this attribute; see loadRecipientAddress.
    loadRecipientAddress(root.getAttribute("recipientAddress"));

    // Each call below looks up one child by element name. A missing child is passed as null, so
    // that feature stays off.
    loadFeatureFromXml(1L, root.getChild("streamingUpdatesOrdersPositions"));

    loadFeatureFromXml(8L, root
      .getChild("streamingUpdatesAccountStatus"));

    loadFeatureFromXml(1152921504606846977L, root.getChild("orderEntryScreen"));

    loadFeatureFromXml(1152921505680588800L, root.getChild("tradeTicketScreen"));

    loadFeatureFromXml(1152921504606846978L, root
      .getChild("ordersAndPositionsScreen"));

    loadFeatureFromXml(1152921504606849024L, root
      .getChild("brokerWorkstationScreen"));

    loadFeatureFromXml(1152921504606846992L, root
      .getChild("accountStatusScreen"));

    loadFeatureFromXml(1152921508901814272L, root
      .getChild("accountSummaryScreen"));

    loadFeatureFromXml(1152921513196781568L, root
      .getChild("eqtDerivativesScreen"));

    loadFeatureFromXml(1152921521786716160L, root
      .getChild("eqtMonitorScreen"));

    loadFeatureFromXml(1152921538966585344L, root
      .getChild("eventBasedScreen"));

    loadFeatureFromXml(1152921573326323712L, root
      .getChild("wiPriceChangesScreen"));

    loadFeatureFromXml(1152921504606847008L, root
      .getChild("snapshotQuotesScreen"));

    loadFeatureFromXml(1152921504606847040L, root
      .getChild("customizableTickerScreen"));

    loadFeatureFromXml(1152921504606847104L, root
      .getChild("eInfolineAudioQuotesScreen"));

    loadFeatureFromXml(1152921504606848000L, root.getChild("timeAndSalesScreen"));

    loadFeatureFromXml(1152921504606847232L, root
      .getChild("optionsIncludingGreeksScreen"));

    loadFeatureFromXml(1152921504606851072L, root
      .getChild("optionsIncludingAllMonthsScreen"));

    loadFeatureFromXml(1152921504606847488L, root.getChild("quoteBoardScreen"));

    loadFeatureFromXml(1152921504606855168L, root.getChild("newsScreen"));

    loadFeatureFromXml(1152921506754330624L, root.getChild("newsCardScreen"));

    loadFeatureFromXml(1152921505143717888L, root
      .getChild("marketMakingScreen"));

    loadFeatureFromXml(1152921504606863360L, root
      .getChild("qstWeatherScreen"));

    loadFeatureFromXml(1152921504606879744L, root.getChild("epxScreen"));

    loadFeatureFromXml(1152921504607895552L, root.getChild("eqvScreen"));

    loadFeatureFromXml(1152921504607109120L, root.getChild("rfqPlaceScreen"));

    loadFeatureFromXml(1152921504607371264L, root.getChild("rfqDisplayScreen"));

    loadFeatureFromXml(1152921504608944128L, root.getChild("btScreen"));

    loadFeatureFromXml(1152921504611041280L, root.getChild("udsScreen"));

    loadFeatureFromXml(1152921504615235584L, root
      .getChild("mimeVoScreen"));

    loadFeatureFromXml(1152921504623624192L, root
      .getChild("dataSuiteScreen"));

    loadFeatureFromXml(1152921504640401408L, root
      .getChild("forwardCurveScreen"));

    loadFeatureFromXml(1152921504673955840L, root
      .getChild("accountRiskMonitorScreen"));

    loadFeatureFromXml(1152921642045800448L, root
      .getChild("positionsRiskMonitorScreen"));

    loadFeatureFromXml(1152921779484753920L, root.getChild("clientPortalScreen"));

    loadFeatureFromXml(3458764513821065216L, root.getChild("enableEFP"));

    loadFeatureFromXml(3458764513821589504L, root.getChild("enableENLT"));

    loadFeatureFromXml(3458764513822638080L, root
      .getChild("enableConditionalOrders"));

    loadFeatureFromXml(3458764513824735232L, root
      .getChild("enableCrossOrders"));

    loadFeatureFromXml(3458764513828929536L, root.getChild("enableMMM"));

    loadFeatureFromXml(3458764513837318144L, root
      .getChild("enforceOrderPreview"));

    loadFeatureFromXml(3458764513854095360L, root
      .getChild("multiAccountOrderPreview"));

    loadFeatureFromXml(3458764513887649792L, root
      .getChild("restrictCFDToMarketOrders"));

    loadFeatureFromXml(3458764513954758656L, root.getChild("careOrders"));

    loadFeatureFromXml(1152921504741064704L, root.getChild("webServerAPI"));

    loadFeatureFromXml(1152921504875282432L, root
      .getChild("extensionsAPIScreen"));

    loadFeatureFromXml(1152921504606978048L, root
      .getChild("tabularTradeBlotterScreen"));

    loadFeatureFromXml(8070450532247928836L, root
      .getChild("linnGroupClientCenterScreen"));

    loadFeatureFromXml(8070450532247928840L, root
      .getChild("linnGroupDailyResearchScreen"));

    loadFeatureFromXml(8070450532247928864L, root
      .getChild("linnGroupCurrentMarginsScreen"));

    loadFeatureFromXml(8070450532247928848L, root
      .getChild("linnGroupPremierResearchScreen"));

    loadFeatureFromXml(6917529027641081857L, root
      .getChild("advancedOptions"));

    loadFeatureFromXml(6917529027641082368L, root
      .getChild("usrOptionVolatilities"));

    loadFeatureFromXml(6917529027674636288L, root.getChild("advancedAMO"));

    loadFeatureFromXml(6917529027708190720L, root
      .getChild("fqpAlternateLayout"));

    // disableSaveSettings and autoLogout here, and legacyLiveLinkShortcuts and enableOTCExtension
    // further down, have keys that populateFeatures never labels. Their descriptors therefore take
    // their label from the description attribute.
    loadFeatureFromXml(6917529027775299584L, root
      .getChild("disableSaveSettings"));

    loadFeatureFromXml(6917529027909517312L, root.getChild("autoLogout"));

    loadFeatureFromXml(4611686018427387905L, root.getChild("exportToExcel"));

    loadFeatureFromXml(4611686018427387906L, root
      .getChild("liveLinkToExcel"));

    loadFeatureFromXml(4611686018427387920L, root.getChild("excelXSG"));

    loadFeatureFromXml(4611686018427387912L, root
      .getChild("legacyLiveLinkShortcuts"));

    loadFeatureFromXml(6917529027641081860L, root
      .getChild("priceTimeAlarms"));

    loadFeatureFromXml(3458764513820540929L, root
      .getChild("chartOEOverlay"));

    loadFeatureFromXml(3458764513820540930L, root
      .getChild("oneClickTradingLevel1"));

    loadFeatureFromXml(3458764513820540932L, root
      .getChild("oneClickTradingLevel2"));

    loadFeatureFromXml(3458764513820541056L, root
      .getChild("oneClickTradingSnapshot"));

    loadFeatureFromXml(3458764513820541184L, root
      .getChild("liveTradingSnapshot"));

    loadFeatureFromXml(3458764513820541952L, root
      .getChild("transactionsBillable"));

    loadFeatureFromXml(3458764513820549120L, root
      .getChild("requireOELoginAtStartup"));

    loadFeatureFromXml(3458764513820542976L, root.getChild("spreadLegger"));

    loadFeatureFromXml(3458764513820557312L, root
      .getChild("enableExternalMarketDataValidation"));

    loadFeatureFromXml(3458764513820573696L, root
      .getChild("entireBookOrderManagement"));

    loadFeatureFromXml(3458764513820606464L, root
      .getChild("postTradeRiskManagement"));

    loadFeatureFromXml(3458764513820672000L, root
      .getChild("tradingCareOrdersHandler"));

    loadFeatureFromXml(3458764513820803072L, root
      .getChild("tradingCareOrdersOnly"));

    loadFeatureFromXml(3458764513820545024L, root
      .getChild("advancedContingentOrders"));

    loadFeatureFromXml(-9223372036854775804L, root
      .getChild("advancedGrouping"));

    loadFeatureFromXml(32L, root
      .getChild("streamingChartsDaily"));

    loadFeatureFromXml(64L, root
      .getChild("streamingChartsWeekly"));

    loadFeatureFromXml(128L, root
      .getChild("streamingChartsMonthly"));

    loadFeatureFromXml(256L, root
      .getChild("streamingChartsIntraday"));

    loadFeatureFromXml(512L, root
      .getChild("streamingChartsTicks"));

    loadFeatureFromXml(6917530127152709632L, root
      .getChild("delayedUSEquities"));

    loadFeatureFromXml(6917531226664337408L, root.getChild("delayedFX"));

    loadFeatureFromXml(6917533425687592960L, root.getChild("rfqMarketMaker"));

    loadFeatureFromXml(6917529027641081888L, root
      .getChild("linkedChartsTemplate"));

    loadFeatureFromXml(6917529027641081920L, root.getChild("tabularData"));

    loadFeatureFromXml(6917529027641083904L, root.getChild("overlayCharts"));

    loadFeatureFromXml(6917529027641147392L, root.getChild("nTickCharts"));

    loadFeatureFromXml(6917529027641212928L, root.getChild("volumeCharts"));

    loadFeatureFromXml(6917529027641344000L, root.getChild("pchangeCharts"));

    loadFeatureFromXml(6917529031936049152L, root
      .getChild("prangeCharts"));

    loadFeatureFromXml(6917529027641606144L, root
      .getChild("chartsContinuation"));

    loadFeatureFromXml(6917529027641085952L, root
      .getChild("importCharts"));

    loadFeatureFromXml(6917529027649470464L, root
      .getChild("chartsTickByTickPlayback"));

    loadFeatureFromXml(6917529027641090048L, root
      .getChild("snapPrimitives"));

    loadFeatureFromXml(6917529028177952768L, root
      .getChild("chartsQuickTogglePad"));

    loadFeatureFromXml(6917529028714823680L, root
      .getChild("chartsVolumeAndTrades"));

    loadFeatureFromXml(6917529029788565504L, root
      .getChild("enableOTCExtension"));

    loadFeatureFromXml(6917529027641098240L, root
      .getChild("externalWorkspaces"));

    loadFeatureFromXml(6917529027641114624L, root.getChild("allContracts"));

    loadFeatureFromXml(6917529027641081984L, root
      .getChild("hideUpgradeWindow"));

    loadFeatureFromXml(6917529027641082112L, root
      .getChild("realTimeSnapshots"));

    loadFeatureFromXml(6917529027642130432L, root
      .getChild("indicatorBuilder"));

    loadFeatureFromXml(6917529027657859072L, root
      .getChild("indicatorAlarms"));

    loadFeatureFromXml(6917529027643179008L, root.getChild("disableSpark"));

    loadFeatureFromXml(6917529027645276160L, root.getChild("djNewsLink"));

    loadFeatureFromXml(6917537823734104064L, root.getChild("enableHub"));

    // Ids 0, 1 and 2 are each read from two element names. Both calls write the same id, so when
    // both elements are present the second one's value and index win.
    loadLimitFromXml(0, root.getChild("realTimeChartLimit"));

    loadLimitFromXml(0, root.getChild("chartFramesLimit"));

    loadLimitFromXml(1, root.getChild("spreadCharts"));

    loadLimitFromXml(1, root
      .getChild("spreadChartFramesLimit"));

    loadLimitFromXml(2, root.getChild("pfChartLimit"));

    loadLimitFromXml(2, root
      .getChild("pfChartFramesLimit"));

    loadLimitFromXml(5, root
      .getChild("depthOfMarketFramesLimit"));

    loadLimitFromXml(6, root
      .getChild("priceLadderFramesLimit"));

    loadLimitFromXml(7, root
      .getChild("quotePagesFramesLimit"));

    loadLimitFromXml(8, root
      .getChild("basicOptionsFramesLimit"));

    loadLimitFromXml(9, root
      .getChild("browserWeatherFrameLimit"));

    loadLimitFromXml(4, root
      .getChild("quotesMonitorFramesLimit"));

    loadLimitFromXml(3, root
      .getChild("quotesMonitorQuotesLimit"));

    loadLimitFromXml(21, root
      .getChild("historicalEndOfDayDataDayLimit"));

    loadLimitFromXml(22, root
      .getChild("historicalEndOfDayDataWeekLimit"));

    loadLimitFromXml(23, root
      .getChild("historicalEndOfDayDataMonthLimit"));

    loadLimitFromXml(24, root
      .getChild("historicalIntradayDataLimit"));

    loadLimitFromXml(25, root.getChild("historicalTickDataLimit"));

    loadLimitFromXml(20, root.getChild("timeAndSalesLimit"));

    loadLimitFromXml(30, root.getChild("maxDepthFutures"));

    loadLimitFromXml(31, root.getChild("maxDepthOptions"));

    loadLimitFromXml(32, root.getChild("maxDepthStrategies"));

    loadLimitFromXml(33, root.getChild("oeAccountLimit"));

    // Id 40 holds text rather than a number. loadFeatureValue stores its value attribute through
    // setTextValue, and getTextValue(40) reads it back.
    loadFeatureValue(40, root
      .getChild("weekendAutoLogoutTime"));

    loadFeatureFromXml(2305843009213693953L, root
      .getChild("liveFuturesLine"));

    loadFeatureFromXml(2305843009213693954L, root
      .getChild("archivedFuturesLine"));

    loadFeatureFromXml(2305843009213693956L, root
      .getChild("restrictedFuturesLine"));

    loadFeatureFromXml(3458764513820540936L, root
      .getChild("liveTradingForAdvancedOE"));

    loadFeatureFromXml(3458764513820540944L, root
      .getChild("liveTradingFromDoM"));

    loadFeatureFromXml(2305843009213693960L, root.getChild("qtReports"));

    loadFeatureFromXml(3458764513820540960L, root.getChild("brokerCTA"));

    loadFeatureFromXml(-9223372036854775806L, root
      .getChild("advancedFiltering"));

    loadFeatureFromXml(-9223372036854775800L, root
      .getChild("positionsToExcel"));

    loadFeatureFromXml(-9223372036854775792L, root
      .getChild("ordersToFromExcel"));

    loadFeatureFromXml(-9223372036854775776L, root
      .getChild("groupOrders"));

    loadFeatureFromXml(-9223372036854775744L, root
      .getChild("groupViews"));

    loadFeatureFromXml(-9223372036854775680L, root
      .getChild("exerciseOptions"));

    loadFeatureFromXml(-9223372036854775552L, root
      .getChild("openPositionsScreen"));

    loadFeatureFromXml(3458764513820541440L, root
      .getChild("contingentOrders"));

    loadFeatureFromXml(3458764514088976384L, root
      .getChild("ordersGrid"));

    // Prefers the *Platform element and falls back to the *Edition element when it is absent.
    // getChild is called twice for the chosen name.
    loadFeatureFromXml(-8070450532247928831L, root
      .getChild("desktopPlatform") != null ? root
      .getChild("desktopPlatform") : root
      .getChild("desktopEdition"));

    loadFeatureFromXml(-8070450532247928830L, root
      .getChild("mobilePlatform") != null ? root
      .getChild("mobilePlatform") : root
      .getChild("mobileEdition"));

    loadFeatureFromXml(-8070450532247928828L, root
      .getChild("tabletPlatform") != null ? root
      .getChild("tabletPlatform") : root
      .getChild("tabletEdition"));

    loadFeatureFromXml(-8070450532247928824L, root
      .getChild("browserPlatform") != null ? root
      .getChild("browserPlatform") : root
      .getChild("browserEdition"));

    loadFeatureFromXml(-6917529027641081855L, root.getChild("enableSATCME"));

    loadFeatureFromXml(-6917529027641081854L, root.getChild("enableSATCBOT"));

    loadFeatureFromXml(-6917529027641081852L, root
      .getChild("enableSATNYMEX"));

    loadFeatureFromXml(-6917529027641081848L, root
      .getChild("enableSATCOMEX"));

    loadFeatureFromXml(5764607523034234881L, root
      .getChild("drawingToolsLine"));

    loadFeatureFromXml(5764607523034234882L, root
      .getChild("drawingToolsChannel"));

    loadFeatureFromXml(5764607523034234884L, root
      .getChild("drawingToolsFibonacciRetracement"));

    loadFeatureFromXml(5764607523034234888L, root
      .getChild("drawingToolsTrendline"));

    loadFeatureFromXml(5764607523034234896L, root
      .getChild("drawingToolsLabel"));

    loadFeatureFromXml(5764607523034234912L, root
      .getChild("drawingToolsPointer"));

    loadFeatureFromXml(5764607523034234944L, root
      .getChild("drawingToolsRectangle"));

    loadFeatureFromXml(5764607523034235008L, root
      .getChild("drawingToolsEllipse"));

    loadFeatureFromXml(5764607523034235136L, root
      .getChild("drawingToolsAndrewsPitchfork"));

    loadFeatureFromXml(5764607523034235392L, root
      .getChild("drawingToolsFibonacciFan"));

    loadFeatureFromXml(5764607523034235904L, root
      .getChild("drawingToolsFibonacciArc"));

    loadFeatureFromXml(5764607523034365952L, root
      .getChild("drawingToolsCyclicArc"));

    loadFeatureFromXml(5764607523034759168L, root
      .getChild("drawingToolsCyclicLeveledArcs"));

    loadFeatureFromXml(5764607523034497024L, root
      .getChild("drawingToolsPLCalculator"));

    loadFeatureFromXml(5764607523034236928L, root
      .getChild("drawingToolsGannFann"));

    loadFeatureFromXml(5764607523034238976L, root
      .getChild("drawingToolsGannRetracement"));

    loadFeatureFromXml(5764607523034251264L, root
      .getChild("drawingToolsSpeedResistanceArc"));

    loadFeatureFromXml(5764607523034243072L, root
      .getChild("drawingToolsSpeedResistanceFan"));

    loadFeatureFromXml(5764607523034267648L, root
      .getChild("drawingToolsFibonacciExtensions"));

    loadFeatureFromXml(5764607523035283456L, root
      .getChild("drawingToolsFibonacciLevels"));

    loadFeatureFromXml(5764607523036332032L, root
      .getChild("drawingToolsTrendAngle"));

    loadFeatureFromXml(5764607523038429184L, root
      .getChild("drawingToolsInfoLine"));

    loadFeatureFromXml(5764607523042623488L, root.getChild("drawingToolsRay"));

    loadFeatureFromXml(5764607523051012096L, root
      .getChild("drawingToolsVerticalLine"));

    loadFeatureFromXml(5764607523067789312L, root
      .getChild("drawingToolsCrossLine"));

    loadFeatureFromXml(5764607523101343744L, root
      .getChild("drawingToolsHorizontalRay"));

    loadFeatureFromXml(5764607523168452608L, root
      .getChild("drawingToolsArrow"));

    loadFeatureFromXml(5764607523302670336L, root
      .getChild("drawingToolsDisjointChannel"));

    loadFeatureFromXml(5764607523571105792L, root
      .getChild("drawingToolsFlatTopBottom"));

    loadFeatureFromXml(5764607524107976704L, root
      .getChild("drawingToolsRegressionTrend"));

    loadFeatureFromXml(5764607523034300416L, root
      .getChild("drawingToolsPeakAndTrough"));

    loadFeatureFromXml(5764607525181718528L, root
      .getChild("drawingToolsExtended"));

    loadFeatureFromXml(5764607527329202176L, root
      .getChild("drawingToolsPen"));

    loadFeatureFromXml(5764607531624169472L, root
      .getChild("drawingToolsLongPosition"));

    loadFeatureFromXml(5764607540214104064L, root
      .getChild("drawingToolsShortPosition"));

    loadFeatureFromXml(5764607557393973248L, root
      .getChild("drawingToolsCircle"));

    loadFeatureFromXml(5764607591753711616L, root
      .getChild("drawingToolsArc"));

    loadFeatureFromXml(5764607660473188352L, root
      .getChild("drawingToolsTriangle"));

    loadFeatureFromXml(5764607797912141824L, root
      .getChild("drawingToolsDateRange"));

    loadFeatureFromXml(5764608072790048768L, root
      .getChild("drawingToolsPriceRange"));

    loadFeatureFromXml(5764608622545862656L, root
      .getChild("drawingToolsDateAndPriceRange"));

    loadFeatureFromXml(5764609722057490432L, root
      .getChild("drawingToolsTrendBasedFibTime"));

    loadFeatureFromXml(5764611921080745984L, root
      .getChild("drawingToolsCyclicLines"));

    loadFeatureFromXml(5764616319127257088L, root
      .getChild("drawingToolsPath"));

    loadFeatureFromXml(5764625115220279296L, root
      .getChild("drawingToolsRotatedRectangle"));

    loadFeatureFromXml(5764642707406323712L, root
      .getChild("drawingToolsABCDPattern"));

    loadFeatureFromXml(5764677891778412544L, root
      .getChild("drawingToolsPolyline"));

    loadFeatureFromXml(5764748260522590208L, root
      .getChild("drawingToolsPitchfan"));

    loadFeatureFromXml(5764888998010945536L, root
      .getChild("drawingToolsProjection"));

    loadFeatureFromXml(5765170472987656192L, root
      .getChild("drawingToolsElliotImpulseWave"));

    loadFeatureFromXml(5765733422941077504L, root
      .getChild("drawingToolsGannBox"));

    // Development builds of the BUILD_TYPE_ECLIPSE build type switch on every drawing tool,
    // whatever the XML says. This comes after the individual drawing tool calls, so it only adds
    // flags.
    if ((AppVersion.isDevelopmentMode()) && 
      (AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) {
      enableDrawingTools();
    }

    // Scans the direct children once for the repeatable elements. Each new entry takes the current
    // size of its list as id, so ids run 0, 1, 2 in document order within each kind.
    Vector children = root.getChildren();
    for (int i = 0; i < children.size(); i++) {
      XmlNode node = (XmlNode)children.elementAt(i);
      String code = node.getCode();
      if (code.equals("newsPackage")) {
        String name = node.getAttribute("name");
        String networkMask = node.getAttribute("newsPackageMask");
        // The NamedItem receives the mask before the name. hasNewsPackage matches its argument
        // against getName2 of these items.
        this.newsPackages.add(new NamedItem(this, this.newsPackages.size(), networkMask, name));
      }
      else if (code.equals("quotesPackage")) {
        String name = node.getAttribute("name");
        String providerId = node.getAttribute("id");
        String source = node.getAttribute("source");

        // The id, name and source attributes are passed as they are; a missing attribute arrives
        // as whatever getAttribute returns for it.
        this.quotesPackages.add(new ServerItem(this, this.quotesPackages.size(), providerId, name, source));
      }
      else
      {
        if (code.equals("channel")) {
          String xmlName = node.getAttribute("name");
          String name = xmlName;

          // Channels keep only the name attribute. The continue skips the indicator test below.
          this.channels.add(new IdNamePair(this.channels.size(), name)); continue;
        }if (code.equals("indicator")) {
          String xmlName = node.getAttribute("name");
          String name = xmlName;
          String xmlDesc = node.getAttribute("description");
          String desc = xmlDesc;

          // Keyed by name, so a second indicator with the same name replaces the first. The new
          // entry's id is the table size at that moment, which does not grow on a replace.
          this.indicators.put(name, new IdNamePair(this.indicators.size(), desc));
        }
      }
    }

    // Providers whose maxConnections is missing, not a number or 0 are skipped entirely. They
    // appear neither in the provider list nor in the connection map.
    XmlNode providers = root.getChild("orderEntryProviders");
    if (providers != null) {
      Vector nodes = providers.getChildren();
      for (int i = 0; i < nodes.size(); i++) {
        XmlNode provider = (XmlNode)nodes.elementAt(i);
        int capacity = 0;
        try {
          capacity = Integer.parseInt(provider.getAttribute("maxConnections"));
        }
        catch (Throwable ignored) {
        }
        if (capacity != 0) {
          String providerId = provider.getAttribute("id");
          // The id attribute is turned into a FeedSource by
          // OeDefaults.plainRenderer.parseOrderCancel. That same FeedSource becomes both the list
          // entry and the map key, so later lookups must use it.
          FeedSource source = OeDefaults.plainRenderer.parseOrderCancel(providerId);
          this.orderEntryProviders.add(source);
          this.providerConnections.put(source, capacity);
        }
      }
      // Development BUILD_TYPE_ECLIPSE builds for brand id 4 also get QST_FIX with a connection
      // count of -1, which the dialog shows as ∞.
      if ((AppVersion.isDevelopmentMode()) && 
        (AppVersion.getBrandId() == 4) && 
        (AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE))
      {
        this.orderEntryProviders.add(FeedSource.QST_FIX);
        this.providerConnections.put(FeedSource.QST_FIX, -1);
      }

    }

    // Before conclude the notification is held back through pendingUpdate. After conclude, the
    // listeners run here on the calling thread.
    if (this.state != LifecycleState.CONCLUDED) {
      this.pendingUpdate = true;
    }
    else {
      this.pendingUpdate = false;
      notifyListeners();
    }
  }

  /**
   * Sets the flag of every drawing tool key, the same keys loadFromXml reads from the
   * drawingTools* elements. Flags of other features are untouched.
   */
  private void enableDrawingTools()
  {
    setFeatureBit(5764607523034234881L);
    setFeatureBit(5764607523034234882L);
    setFeatureBit(5764607523034234884L);
    setFeatureBit(5764607523034234888L);
    setFeatureBit(5764607523034234896L);
    setFeatureBit(5764607523034234912L);
    setFeatureBit(5764607523034234944L);
    setFeatureBit(5764607523034235008L);
    setFeatureBit(5764607523034235136L);
    setFeatureBit(5764607523034235392L);
    setFeatureBit(5764607523034235904L);
    setFeatureBit(5764607523034365952L);
    setFeatureBit(5764607523034759168L);
    setFeatureBit(5764607523034497024L);
    setFeatureBit(5764607523034236928L);
    setFeatureBit(5764607523034238976L);
    setFeatureBit(5764607523034243072L);
    setFeatureBit(5764607523034251264L);
    setFeatureBit(5764607523034267648L);
    setFeatureBit(5764607523034300416L);
    setFeatureBit(5764607523035283456L);
    setFeatureBit(5764607523036332032L);
    setFeatureBit(5764607523038429184L);
    setFeatureBit(5764607523042623488L);
    setFeatureBit(5764607523051012096L);
    setFeatureBit(5764607523067789312L);
    setFeatureBit(5764607523101343744L);
    setFeatureBit(5764607523168452608L);
    setFeatureBit(5764607523302670336L);
    setFeatureBit(5764607523571105792L);
    setFeatureBit(5764607524107976704L);
    setFeatureBit(5764607525181718528L);
    setFeatureBit(5764607527329202176L);
    setFeatureBit(5764607531624169472L);
    setFeatureBit(5764607540214104064L);
    setFeatureBit(5764607557393973248L);
    setFeatureBit(5764607591753711616L);
    setFeatureBit(5764607660473188352L);
    setFeatureBit(5764607797912141824L);
    setFeatureBit(5764608072790048768L);
    setFeatureBit(5764608622545862656L);
    setFeatureBit(5764609722057490432L);
    setFeatureBit(5764611921080745984L);
    setFeatureBit(5764616319127257088L);
    setFeatureBit(5764625115220279296L);
    setFeatureBit(5764642707406323712L);
    setFeatureBit(5764677891778412544L);
    setFeatureBit(5764748260522590208L);
    setFeatureBit(5764888998010945536L);
    setFeatureBit(5765170472987656192L);
    setFeatureBit(5765733422941077504L);
  }

  /**
   * Waits for initialization, then creates and registers a new listener. Every call registers
   * another one, and the field keeps only the latest.
   */
  public void startListening()
  {
    ensureInitialized();
    this.connectionListener = new ProvisioningStateListener(this);

    SwingUtils.addListener(this.connectionListener);
  }

  /**
   * Returns everything to the not-provisioned baseline: all flags off and every numeric limit 0
   * except id 33, which becomes -1 (unlimited). Text value 40 becomes empty, which reads back as
   * null, and every list and map is emptied. The label cache is kept.
   */
  private void resetAll()
  {
    for (int i = 0; i < this.featureBits.length; i++) {
      this.featureBits[i] = 0L;
    }

    setLimit(0, 0);
    setLimit(1, 0);
    setLimit(2, 0);
    setLimit(5, 0);
    setLimit(6, 0);
    setLimit(7, 0);
    setLimit(8, 0);
    setLimit(9, 0);
    setLimit(3, 0);
    setLimit(4, 0);
    setLimit(21, 0);
    setLimit(22, 0);
    setLimit(23, 0);
    setLimit(24, 0);
    setLimit(25, 0);
    setLimit(20, 0);
    setLimit(30, 0);
    setLimit(31, 0);
    setLimit(32, 0);

    // Id 33 is the one limit whose cleared state is unlimited rather than 0, so hasLimit(33) is
    // true even with no provisioning loaded.
    setLimit(33, -1);

    // An empty string rather than null is stored; getTextValue turns it into null for callers.
    setTextValue(40, "");

    this.indicators.clear();

    this.newsPackages.clear();
    this.quotesPackages.clear();
    this.channels.clear();

    this.orderEntryProviders.clear();
    this.providerConnections.clear();
  }

  /**
   * Marks the instance as PREPARING, resets it and, for editions -1 and 1, grants the default set:
   * nearly every feature on and every limit -1. Any other edition keeps the cleared baseline from
   * resetAll. The state ends at PREPARED rather than CONCLUDED, so getters keep waiting until
   * conclude runs.
   */
  public void initDefaults()
  {
    this.state = LifecycleState.PREPARING;

    // Start time of the log line written at the end.
    long start = System.currentTimeMillis();

    resetAll();

    int edition = AppVersion.getEdition();
    if ((edition == -1) || (edition == 1)) {
      setFeatureBit(1L);

      setFeatureBit(8L);

      setFeatureBit(1152921504606846977L);

      setFeatureBit(1152921505680588800L);

      setFeatureBit(1152921504606846978L);

      setFeatureBit(1152921504606849024L);

      setFeatureBit(1152921504606846992L);

      setFeatureBit(1152921508901814272L);

      setFeatureBit(1152921513196781568L);

      setFeatureBit(1152921521786716160L);

      setFeatureBit(1152921538966585344L);

      setFeatureBit(1152921573326323712L);

      setFeatureBit(1152921504606847008L);

      setFeatureBit(1152921504606847040L);

      setFeatureBit(1152921504606847104L);

      setFeatureBit(1152921504606848000L);

      setFeatureBit(1152921504606847232L);

      setFeatureBit(1152921504606851072L);

      setFeatureBit(1152921504606847488L);

      setFeatureBit(1152921504606855168L);

      setFeatureBit(1152921506754330624L);

      setFeatureBit(1152921505143717888L);

      setFeatureBit(1152921504606863360L);

      setFeatureBit(1152921504606879744L);

      setFeatureBit(1152921504607895552L);

      setFeatureBit(1152921504607371264L);

      setFeatureBit(1152921504607109120L);

      setFeatureBit(1152921504608944128L);

      setFeatureBit(1152921504611041280L);

      setFeatureBit(1152921504615235584L);

      setFeatureBit(1152921504623624192L);

      setFeatureBit(1152921504640401408L);

      setFeatureBit(1152921504673955840L);

      setFeatureBit(1152921642045800448L);

      setFeatureBit(1152921779484753920L);

      setFeatureBit(3458764513821065216L);

      setFeatureBit(3458764513821589504L);

      setFeatureBit(3458764513822638080L);

      setFeatureBit(3458764513824735232L);

      setFeatureBit(3458764513828929536L);

      setFeatureBit(3458764513837318144L);

      setFeatureBit(3458764513854095360L);

      setFeatureBit(3458764513887649792L);

      setFeatureBit(3458764513954758656L);

      setFeatureBit(1152921504741064704L);

      setFeatureBit(1152921504875282432L);

      setFeatureBit(1152921504606978048L);

      setFeatureBit(6917529027641081857L);

      setFeatureBit(6917529027641082368L);

      setFeatureBit(6917529027674636288L);

      // resetAll has already cleared these keys; clearing them again only states that the default
      // set keeps them off.
      clearFeatureBit(6917529027775299584L);

      clearFeatureBit(6917529027909517312L);

      setFeatureBit(6917529027708190720L);

      setFeatureBit(4611686018427387905L);

      setFeatureBit(4611686018427387906L);

      clearFeatureBit(4611686018427387920L);

      clearFeatureBit(4611686018427387912L);

      setFeatureBit(6917529027641081860L);

      setFeatureBit(3458764513820540929L);

      setFeatureBit(3458764513820540930L);

      setFeatureBit(3458764513820540932L);

      setFeatureBit(3458764513820541056L);

      setFeatureBit(3458764513820541184L);

      setFeatureBit(3458764513820542976L);

      setFeatureBit(3458764513820557312L);

      setFeatureBit(3458764513820573696L);

      setFeatureBit(3458764513820606464L);

      setFeatureBit(3458764513820672000L);

      setFeatureBit(3458764513820803072L);

      setFeatureBit(3458764513820545024L);

      setFeatureBit(-9223372036854775804L);

      // Streaming chart flags all sit in word 0, alongside keys 1 and 8 set above.
      setFeatureBit(32L);

      setFeatureBit(64L);

      setFeatureBit(128L);

      setFeatureBit(256L);

      setFeatureBit(512L);

      setFeatureBit(6917529027641082112L);

      setFeatureBit(6917529027641081888L);

      setFeatureBit(6917529027641081920L);

      setFeatureBit(6917529027641083904L);

      setFeatureBit(6917529027641147392L);

      setFeatureBit(6917529027641212928L);

      setFeatureBit(6917529027641344000L);

      setFeatureBit(6917529031936049152L);

      setFeatureBit(6917529027641606144L);

      setFeatureBit(6917529027641085952L);

      setFeatureBit(6917529027649470464L);

      setFeatureBit(6917529027641090048L);

      setFeatureBit(6917529028177952768L);

      setFeatureBit(6917529028714823680L);

      setFeatureBit(6917529029788565504L);

      setFeatureBit(6917529027641098240L);

      setFeatureBit(6917529027641114624L);

      setFeatureBit(6917529027641081984L);

      setFeatureBit(6917530127152709632L);

      setFeatureBit(6917531226664337408L);

      setFeatureBit(6917533425687592960L);

      setFeatureBit(6917537823734104064L);

      setFeatureBit(6917529027642130432L);

      setFeatureBit(6917529027657859072L);

      // The drawing tool block sets the same keys as enableDrawingTools, in a different order; the
      // order does not matter because each call only ORs bits in.
      setFeatureBit(5764607523168452608L);

      setFeatureBit(5764607523034235136L);

      setFeatureBit(5764607523034234882L);

      setFeatureBit(5764607523067789312L);

      setFeatureBit(5764607523034365952L);

      setFeatureBit(5764607523034759168L);

      setFeatureBit(5764607523302670336L);

      setFeatureBit(5764607523034235008L);

      setFeatureBit(5764607525181718528L);

      setFeatureBit(5764607523034235904L);

      setFeatureBit(5764607523034267648L);

      setFeatureBit(5764607523034235392L);

      setFeatureBit(5764607523035283456L);

      setFeatureBit(5764607523034234884L);

      setFeatureBit(5764607523571105792L);

      setFeatureBit(5764607523034236928L);

      setFeatureBit(5764607523034238976L);

      setFeatureBit(5764607523101343744L);

      setFeatureBit(5764607523038429184L);

      setFeatureBit(5764607523034234896L);

      setFeatureBit(5764607523034234881L);

      setFeatureBit(5764607523034300416L);

      setFeatureBit(5764607523034497024L);

      setFeatureBit(5764607523034234912L);

      setFeatureBit(5764607523042623488L);

      setFeatureBit(5764607523034234944L);

      setFeatureBit(5764607524107976704L);

      setFeatureBit(5764607523034251264L);

      setFeatureBit(5764607523034243072L);

      setFeatureBit(5764607523036332032L);

      setFeatureBit(5764607523034234888L);

      setFeatureBit(5764607523051012096L);

      setFeatureBit(5764607527329202176L);

      setFeatureBit(5764607531624169472L);

      setFeatureBit(5764607540214104064L);

      setFeatureBit(5764607557393973248L);

      setFeatureBit(5764607591753711616L);

      setFeatureBit(5764607660473188352L);

      setFeatureBit(5764607797912141824L);

      setFeatureBit(5764608072790048768L);

      setFeatureBit(5764608622545862656L);

      setFeatureBit(5764609722057490432L);

      setFeatureBit(5764611921080745984L);

      setFeatureBit(5764616319127257088L);

      setFeatureBit(5764625115220279296L);

      setFeatureBit(5764642707406323712L);

      setFeatureBit(5764677891778412544L);

      setFeatureBit(5764748260522590208L);

      setFeatureBit(5764888998010945536L);

      setFeatureBit(5765170472987656192L);

      setFeatureBit(5765733422941077504L);

      setFeatureBit(2305843009213693953L);

      setFeatureBit(2305843009213693954L);

      setFeatureBit(2305843009213693956L);

      setFeatureBit(2305843009213693960L);

      setFeatureBit(3458764513820540936L);

      setFeatureBit(3458764513820540944L);

      setFeatureBit(3458764513820540960L);

      setFeatureBit(-9223372036854775806L);

      setFeatureBit(-9223372036854775800L);

      setFeatureBit(-9223372036854775792L);

      setFeatureBit(-9223372036854775776L);

      setFeatureBit(-9223372036854775744L);

      setFeatureBit(-9223372036854775680L);

      setFeatureBit(-9223372036854775552L);

      setFeatureBit(3458764513820541440L);

      setFeatureBit(3458764514088976384L);

      setFeatureBit(8070450532247928836L);

      setFeatureBit(8070450532247928840L);

      setFeatureBit(8070450532247928864L);

      // This brand-specific screen stays off in the defaults, unlike the three set just above.
      clearFeatureBit(8070450532247928848L);

      // -1 is shown as Unlimited by formatLimit and treated as granted by hasLimit.
      setLimit(0, -1);

      setLimit(1, -1);

      setLimit(2, -1);

      setLimit(5, -1);

      setLimit(6, -1);

      setLimit(7, -1);

      setLimit(8, -1);

      setLimit(9, -1);

      setLimit(3, -1);

      setLimit(4, -1);

      setLimit(21, -1);

      setLimit(22, -1);

      setLimit(23, -1);

      setLimit(24, -1);

      setLimit(25, -1);

      setLimit(20, -1);

      setLimit(30, -1);

      setLimit(31, -1);

      setLimit(32, -1);

      setLimit(33, -1);
    }

    // The logged time covers the reset and the default setup.
    long finish = System.currentTimeMillis();
    ConsoleLogger.println(Timestamps.formatTimestamp("[", finish, "]") + " - init provisioning took " + (
      finish - start) + "ms");

    // The state stops at PREPARED; only conclude unblocks callers waiting in ensureInitialized.
    this.state = LifecycleState.PREPARED;
  }

  /**
   * Marks the data ready, so ensureInitialized returns at once from now on. The CONCLUDING state
   * is passed straight through. If loadFromXml ran earlier, its held-back notification is
   * delivered here, once.
   */
  public void conclude()
  {
    this.state = LifecycleState.CONCLUDING;

    this.state = LifecycleState.CONCLUDED;
    if (this.pendingUpdate) {
      this.pendingUpdate = false;
      notifyListeners();
    }
  }

  /**
   * Reads the state without waiting, unlike the other getters.
   */
  public boolean isConcluded()
  {
    return this.state == LifecycleState.CONCLUDED;
  }

  /**
   * Waits for initialization and makes sure the cache exists, then returns the label of an
   * int-keyed entry, such as a limit id or text value id. The id must already have an entry in the
   * cache.
   */
  public String getFeatureDescription(int key)
  {
    ensureInitialized();
    ensureFeatures();
    return this.features.getByIntKey(key).getName();
  }

  /**
   * Pairs the cached descriptor for a feature key with Yes or No from the current flag. It does
   * not wait for initialization. The descriptor is null for a key the cache has no entry for.
   */
  private LabeledItem getFeatureItem(long code)
  {
    ensureFeatures();
    IdNamePair descriptor = this.features.getByLongKey(code);
    return new LabeledItem(descriptor, formatFeature(code));
  }

  /**
   * Pairs the cached descriptor for a limit id with formatLimit text such as Unlimited, 2 years or
   * 30 days.
   */
  private LabeledItem getLimitItem(int code)
  {
    ensureFeatures();
    IdNamePair descriptor = this.features.getByIntKey(code);

    return new LabeledItem(descriptor, formatLimit(code));
  }

  /**
   * Waits for initialization, builds the label cache and registers the connection listener, in
   * that order.
   */
  public void ensureStarted()
  {
    ensureInitialized();
    ensureFeatures();

    startListening();
  }

  /**
   * Builds a grouped, read-only summary of the current provisioning and shows it in a
   * FeaturesDialog. Groups are added at the top level with addDefault, or nested through add under
   * a parent name (Screen-Specific Features, Chart Tools or Data). Each row is a LabeledItem that
   * pairs a descriptor with display text. It never calls ensureInitialized, so it shows whatever
   * the state holds at that moment.
   */
  public final void buildProvisioningTree()
  {
    ContractFilter tree = new ContractFilter(this);

    ObjectList services = new ObjectList();

    services.add(getFeatureItem(1152921504606846977L));

    services.add(getFeatureItem(1152921505680588800L));

    services.add(getFeatureItem(1152921504606846978L));

    services.add(getFeatureItem(1152921504606849024L));

    services.add(getFeatureItem(1152921504606846992L));

    services.add(getFeatureItem(1152921508901814272L));

    services.add(getFeatureItem(1152921513196781568L));

    services.add(getFeatureItem(1152921521786716160L));

    services.add(getFeatureItem(1152921538966585344L));

    services.add(getFeatureItem(1152921573326323712L));

    services.add(getFeatureItem(1152921504606847008L));

    services.add(getFeatureItem(1152921504606847040L));

    services.add(getFeatureItem(1152921504606847104L));

    services.add(getFeatureItem(1152921504606848000L));

    services.add(getFeatureItem(1152921504606847232L));

    services.add(getFeatureItem(1152921504606851072L));

    services.add(getFeatureItem(1152921504606847488L));

    services.add(getFeatureItem(1152921504606855168L));

    services.add(getFeatureItem(1152921506754330624L));

    services.add(getFeatureItem(1152921505143717888L));

    services.add(getFeatureItem(1152921504606863360L));

    services.add(getFeatureItem(1152921504606879744L));

    services.add(getFeatureItem(1152921504607895552L));

    services.add(getFeatureItem(1152921504607371264L));

    services.add(getFeatureItem(1152921504607109120L));

    services.add(getFeatureItem(1152921504608944128L));

    services.add(getFeatureItem(1152921504611041280L));

    services.add(getFeatureItem(1152921504615235584L));

    services.add(getFeatureItem(1152921504623624192L));

    services.add(getFeatureItem(1152921504640401408L));

    services.add(getFeatureItem(1152921504673955840L));

    services.add(getFeatureItem(1152921642045800448L));

    services.add(getFeatureItem(1152921779484753920L));

    services.add(getFeatureItem(3458764513821065216L));

    services.add(getFeatureItem(3458764513821589504L));

    services.add(getFeatureItem(1152921504741064704L));

    services.add(getFeatureItem(1152921504875282432L));

    services.add(getFeatureItem(1152921504606978048L));

    // Limit rows for frame counts follow the screen rows, in this order rather than id order.
    services.add(getLimitItem(9));

    services.add(getLimitItem(0));

    services.add(getLimitItem(1));

    services.add(getLimitItem(2));

    services.add(getLimitItem(4));

    services.add(getLimitItem(8));

    services.add(getLimitItem(5));

    services.add(getLimitItem(6));

    services.add(getLimitItem(7));

    // The four brand-specific screens are listed only for partner or affiliate brands, and QT
    // Reports only for partner brands.
    if ((AppVersion.isPartnerBrand()) || (AppVersion.isAffiliateBrand())) {
      services.add(getFeatureItem(8070450532247928836L));

      services.add(getFeatureItem(8070450532247928840L));

      services.add(getFeatureItem(8070450532247928864L));

      services.add(getFeatureItem(8070450532247928848L));
    }

    services.add(getFeatureItem(2305843009213693956L));

    services.add(getFeatureItem(2305843009213693954L));

    services.add(getFeatureItem(2305843009213693953L));

    if (AppVersion.isPartnerBrand()) {
      services.add(getFeatureItem(2305843009213693960L));
    }

    services.add(getFeatureItem(6917529027641114624L));

    services.add(getFeatureItem(6917529027645276160L));

    // addDefault places this group at the top level; the add calls below nest each group under the
    // name in screens.
    tree.addDefault("Screens", services.getView());
    String screens = "Screen-Specific Features";

    ObjectList chartList = new ObjectList();

    chartList.add(getFeatureItem(32L));

    chartList.add(getFeatureItem(64L));

    chartList.add(getFeatureItem(128L));

    chartList.add(getFeatureItem(256L));

    chartList.add(getFeatureItem(512L));

    chartList.add(getFeatureItem(6917529027641083904L));

    chartList.add(getFeatureItem(6917529027641147392L));

    chartList.add(getFeatureItem(6917529027641212928L));

    chartList.add(getFeatureItem(6917529027641344000L));

    chartList.add(getFeatureItem(6917529031936049152L));

    chartList.add(getFeatureItem(6917529027641606144L));

    chartList.add(getFeatureItem(6917529027641085952L));

    chartList.add(getFeatureItem(6917529027641090048L));

    chartList.add(getFeatureItem(6917529028177952768L));

    chartList.add(getFeatureItem(6917529028714823680L));

    chartList.add(getFeatureItem(6917529027649470464L));

    // The three end-of-day history limits here appear in years and the intraday and tick limits in
    // days, as formatLimit converts them.
    chartList.add(getLimitItem(21));

    chartList.add(getLimitItem(22));

    chartList.add(getLimitItem(23));

    chartList.add(getLimitItem(24));

    chartList.add(getLimitItem(25));

    chartList.add(getFeatureItem(6917529027642130432L));

    chartList.add(getFeatureItem(6917529027657859072L));

    chartList.add(getFeatureItem(6917529027641081920L));

    chartList.add(getFeatureItem(6917537823734104064L));

    tree.add(screens, "Charts", chartList.getView());

    ObjectList quotes = new ObjectList();
    quotes.add(getLimitItem(3));
    quotes.add(getFeatureItem(6917529027641081860L));
    tree.add(screens, "Quote Monitor", quotes.getView());

    ObjectList tns = new ObjectList();
    tns.add(getLimitItem(20));
    tree.add(screens, "Time & Sales", tns.getView());

    ObjectList options = new ObjectList();
    options.add(getFeatureItem(6917529027641081857L));
    options.add(getFeatureItem(6917529027641082368L));
    options.add(getFeatureItem(6917529027674636288L));
    tree.add(screens, "Advanced Options", options.getView());

    // Orders & Positions combines filtering, grouping and export flags with the streaming order
    // updates key 1.
    ObjectList screensGroup4 = new ObjectList();

    screensGroup4.add(getFeatureItem(-9223372036854775806L));

    screensGroup4.add(getFeatureItem(-9223372036854775800L));

    screensGroup4.add(getFeatureItem(-9223372036854775792L));

    screensGroup4.add(getFeatureItem(-9223372036854775804L));

    screensGroup4.add(getFeatureItem(1L));

    tree.add(screens, "Orders & Positions", screensGroup4.getView());

    ObjectList accountStatus = new ObjectList();

    accountStatus.add(getFeatureItem(8L));

    tree.add(screens, "Account Status", accountStatus.getView());

    ObjectList rfq = new ObjectList();

    rfq.add(getFeatureItem(6917533425687592960L));

    tree.add(screens, "RFQ", rfq.getView());

    // The order entry group mixes one-click, live trading and order type flags with the four
    // exchange-specific entries at the end.
    ObjectList orderEntry = new ObjectList();
    orderEntry.add(getFeatureItem(3458764513820540929L));

    orderEntry.add(getFeatureItem(3458764513820540930L));

    orderEntry.add(getFeatureItem(3458764513820540932L));

    orderEntry.add(getFeatureItem(3458764513820541056L));

    orderEntry.add(getFeatureItem(3458764513820540936L));

    orderEntry.add(getFeatureItem(3458764513820540944L));

    orderEntry.add(getFeatureItem(3458764513820541184L));

    orderEntry.add(getFeatureItem(3458764513820542976L));

    orderEntry.add(getFeatureItem(3458764513820540960L));

    orderEntry.add(getFeatureItem(3458764513820541440L));

    orderEntry.add(getFeatureItem(3458764513820545024L));

    orderEntry.add(getFeatureItem(-9223372036854775776L));

    orderEntry.add(getFeatureItem(-9223372036854775744L));

    orderEntry.add(getFeatureItem(-9223372036854775680L));

    orderEntry.add(getFeatureItem(-9223372036854775552L));

    orderEntry.add(getFeatureItem(3458764513820549120L));

    orderEntry.add(getFeatureItem(3458764513820541952L));

    orderEntry.add(getFeatureItem(3458764513820573696L));

    orderEntry.add(getFeatureItem(3458764513820606464L));

    orderEntry.add(getFeatureItem(3458764513820672000L));

    orderEntry.add(getFeatureItem(3458764513820803072L));

    orderEntry.add(getFeatureItem(3458764513822638080L));

    orderEntry.add(getFeatureItem(3458764513824735232L));

    orderEntry.add(getFeatureItem(3458764513828929536L));

    orderEntry.add(getFeatureItem(3458764513837318144L));

    orderEntry.add(getFeatureItem(3458764513854095360L));

    orderEntry.add(getFeatureItem(3458764513887649792L));

    orderEntry.add(getFeatureItem(3458764513954758656L));

    orderEntry.add(getFeatureItem(3458764514088976384L));

    orderEntry.add(getFeatureItem(-6917529027641081855L));

    orderEntry.add(getFeatureItem(-6917529027641081854L));

    orderEntry.add(getFeatureItem(-6917529027641081852L));

    orderEntry.add(getFeatureItem(-6917529027641081848L));

    tree.addDefault("Order Entry", orderEntry.getView());

    ObjectList orders = new ObjectList();

    // Providers keep their list order. Each row's id is its position and its text is the
    // connection count, with -1 or anything above 1000 shown as ∞. For example, 5 shows as 5, 2000
    // as ∞, and a provider with no map entry as 0.
    for (int i = 0; i < this.orderEntryProviders.size(); i++) {
      FeedSource source = (FeedSource)this.orderEntryProviders.get(i);
      IdNamePair name = new IdNamePair(i, OrderTextFormatter.describeAdapterName(source));

      int limit = getProviderLimit(source);

      String text = ((limit == -1) || (limit > 1000)) ? "∞" : String.valueOf(limit);

      orders.add(new LabeledItem(name, text));
    }
    tree.addDefault("Order Entry Providers", orders.getView());

    // The global group mixes flags with the three depth limits 30 to 32.
    ObjectList global = new ObjectList();

    global.add(getFeatureItem(6917529027641081888L));

    global.add(getFeatureItem(6917529027641081984L));

    global.add(getFeatureItem(6917529027641082112L));

    global.add(getFeatureItem(6917529027641098240L));

    global.add(getFeatureItem(6917529027643179008L));

    global.add(getLimitItem(30));

    global.add(getLimitItem(31));

    global.add(getLimitItem(32));

    global.add(getFeatureItem(6917530127152709632L));

    global.add(getFeatureItem(6917531226664337408L));

    global.add(getFeatureItem(3458764513820557312L));

    global.add(getFeatureItem(4611686018427387905L));

    global.add(getFeatureItem(4611686018427387906L));

    global.add(getFeatureItem(4611686018427387920L));

    tree.addDefault("Global Application Features", global.getView());

    // One row per platform key, using the labels Desktop, Mobile, Tablet and Browser from
    // populateFeatures.
    ObjectList versions = new ObjectList();

    versions.add(getFeatureItem(-8070450532247928831L));

    versions.add(getFeatureItem(-8070450532247928830L));

    versions.add(getFeatureItem(-8070450532247928828L));

    versions.add(getFeatureItem(-8070450532247928824L));

    tree.addDefault("Platform Entitlements", versions.getView());

    String drawing = "Chart Tools";

    // Same drawing tool keys as enableDrawingTools, listed in the same order.
    ObjectList children = new ObjectList();

    children.add(getFeatureItem(5764607523034234881L));

    children.add(getFeatureItem(5764607523034234882L));

    children.add(getFeatureItem(5764607523034234884L));

    children.add(getFeatureItem(5764607523034234888L));

    children.add(getFeatureItem(5764607523034234896L));

    children.add(getFeatureItem(5764607523034234912L));

    children.add(getFeatureItem(5764607523034234944L));

    children.add(getFeatureItem(5764607523034235008L));

    children.add(getFeatureItem(5764607523034235136L));

    children.add(getFeatureItem(5764607523034235392L));

    children.add(getFeatureItem(5764607523034235904L));

    children.add(getFeatureItem(5764607523034365952L));

    children.add(getFeatureItem(5764607523034759168L));

    children.add(getFeatureItem(5764607523034497024L));

    children.add(getFeatureItem(5764607523034236928L));

    children.add(getFeatureItem(5764607523034238976L));

    children.add(getFeatureItem(5764607523034243072L));

    children.add(getFeatureItem(5764607523034251264L));

    children.add(getFeatureItem(5764607523034267648L));

    children.add(getFeatureItem(5764607523034300416L));

    children.add(getFeatureItem(5764607523035283456L));

    children.add(getFeatureItem(5764607523036332032L));

    children.add(getFeatureItem(5764607523038429184L));

    children.add(getFeatureItem(5764607523042623488L));

    children.add(getFeatureItem(5764607523051012096L));

    children.add(getFeatureItem(5764607523067789312L));

    children.add(getFeatureItem(5764607523101343744L));

    children.add(getFeatureItem(5764607523168452608L));

    children.add(getFeatureItem(5764607523302670336L));

    children.add(getFeatureItem(5764607523571105792L));

    children.add(getFeatureItem(5764607524107976704L));

    children.add(getFeatureItem(5764607525181718528L));

    children.add(getFeatureItem(5764607527329202176L));

    children.add(getFeatureItem(5764607531624169472L));

    children.add(getFeatureItem(5764607540214104064L));

    children.add(getFeatureItem(5764607557393973248L));

    children.add(getFeatureItem(5764607591753711616L));

    children.add(getFeatureItem(5764607660473188352L));

    children.add(getFeatureItem(5764607797912141824L));

    children.add(getFeatureItem(5764608072790048768L));

    children.add(getFeatureItem(5764608622545862656L));

    children.add(getFeatureItem(5764609722057490432L));

    children.add(getFeatureItem(5764611921080745984L));

    children.add(getFeatureItem(5764616319127257088L));

    children.add(getFeatureItem(5764625115220279296L));

    children.add(getFeatureItem(5764642707406323712L));

    children.add(getFeatureItem(5764677891778412544L));

    children.add(getFeatureItem(5764748260522590208L));

    children.add(getFeatureItem(5764888998010945536L));

    children.add(getFeatureItem(5765170472987656192L));

    children.add(getFeatureItem(5765733422941077504L));
    tree.add(drawing, "Drawing Tools", children.getView());

    ObjectList studies = new ObjectList();
    // Indicator rows reuse the id given in loadFromXml and show the description with a Study
    // prefix. Hashtable values come in no fixed order, so row order can vary.
    for (Iterator i = this.indicators.values().iterator(); i.hasNext(); ) {
      IdNamePair item = (IdNamePair)i.next();
      studies.add(new LabeledItem(new IdNamePair(item.getId(), "Study " + item.getName()), "Yes"));
    }
    tree.add(drawing, "Study", studies.getView());

    String data = "Data";

    // Each listed package is granted, so every row simply reads Yes.
    ObjectList newsPackages = new ObjectList();
    for (Iterator i = this.newsPackages.iterator(); i.hasNext(); ) {
      NamedItem item = (NamedItem)i.next();
      newsPackages.add(new LabeledItem(new IdNamePair(item.getId(), item.getName()), "Yes"));
    }
    tree.add(data, "News", newsPackages.getView());

    ObjectList quotesPackages = new ObjectList();
    for (Iterator i = this.quotesPackages.iterator(); i.hasNext(); ) {
      ServerItem item = (ServerItem)i.next();

      // Quotes rows are prefixed with Quotes; the source attribute of each ServerItem is not
      // shown.
      quotesPackages.add(new LabeledItem(new IdNamePair(item.getId(), "Quotes " + item.getName()), "Yes"));
    }
    tree.add(data, "Quotes", quotesPackages.getView());

    ObjectList channelsPackages = new ObjectList();
    for (Iterator i = this.channels.iterator(); i.hasNext(); ) {
      IdNamePair item = (IdNamePair)i.next();
      channelsPackages.add(new LabeledItem(new IdNamePair(item.getId(), item.getName()), "Yes"));
    }
    tree.add(data, "Channels", channelsPackages.getView());

    // The dialog is shown with the application's active window passed to showPopupOnTop, and
    // release runs once that call returns.
    FeaturesDialog dialog = new FeaturesDialog(tree);
    dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);

    dialog.release();
  }

  /**
   * Refreshes the cached labels and display order from the text of the same elements that
   * loadFromXml reads. Its update calls change only descriptors, never flags or limits. Unlike
   * loadFromXml, it has no entry for the text value id 40.
   */
  private void applyDefaults(XmlNode root)
  {
    updateFeatureFromXml(1L, root
      .getChild("streamingUpdatesOrdersPositions"));

    updateFeatureFromXml(8L, root
      .getChild("streamingUpdatesAccountStatus"));

    updateFeatureFromXml(1152921504606846977L, root.getChild("orderEntryScreen"));

    updateFeatureFromXml(1152921505680588800L, root.getChild("tradeTicketScreen"));

    updateFeatureFromXml(1152921504606846978L, root
      .getChild("ordersAndPositionsScreen"));

    updateFeatureFromXml(1152921504606849024L, root
      .getChild("brokerWorkstationScreen"));

    updateFeatureFromXml(1152921504606846992L, root
      .getChild("accountStatusScreen"));

    updateFeatureFromXml(1152921508901814272L, root
      .getChild("accountSummaryScreen"));

    updateFeatureFromXml(1152921513196781568L, root
      .getChild("eqtDerivativesScreen"));

    updateFeatureFromXml(1152921521786716160L, root
      .getChild("eqtMonitorScreen"));

    updateFeatureFromXml(1152921538966585344L, root
      .getChild("eventBasedScreen"));

    updateFeatureFromXml(1152921573326323712L, root
      .getChild("wiPriceChangesScreen"));

    updateFeatureFromXml(1152921504606847008L, root
      .getChild("snapshotQuotesScreen"));

    updateFeatureFromXml(1152921504606847040L, root
      .getChild("customizableTickerScreen"));

    updateFeatureFromXml(1152921504606847104L, root
      .getChild("eInfolineAudioQuotesScreen"));

    updateFeatureFromXml(1152921504606848000L, root.getChild("timeAndSalesScreen"));

    updateFeatureFromXml(1152921504606847232L, root
      .getChild("optionsIncludingGreeksScreen"));

    updateFeatureFromXml(1152921504606851072L, root
      .getChild("optionsIncludingAllMonthsScreen"));

    updateFeatureFromXml(1152921504606847488L, root.getChild("quoteBoardScreen"));

    updateFeatureFromXml(1152921504606855168L, root.getChild("newsScreen"));

    updateFeatureFromXml(1152921506754330624L, root.getChild("newsCardScreen"));

    updateFeatureFromXml(1152921505143717888L, root
      .getChild("marketMakingScreen"));

    updateFeatureFromXml(1152921504606863360L, root
      .getChild("qstWeatherScreen"));

    updateFeatureFromXml(1152921504606879744L, root.getChild("epxScreen"));

    updateFeatureFromXml(1152921504607895552L, root.getChild("eqvScreen"));

    updateFeatureFromXml(1152921504607109120L, root.getChild("rfqPlaceScreen"));

    updateFeatureFromXml(1152921504607371264L, root.getChild("rfqDisplayScreen"));

    updateFeatureFromXml(1152921504608944128L, root.getChild("btScreen"));

    updateFeatureFromXml(1152921504611041280L, root.getChild("udsScreen"));

    updateFeatureFromXml(1152921504615235584L, root
      .getChild("mimeVoScreen"));

    updateFeatureFromXml(1152921504623624192L, root
      .getChild("dataSuiteScreen"));

    updateFeatureFromXml(1152921504640401408L, root
      .getChild("forwardCurveScreen"));

    updateFeatureFromXml(1152921504673955840L, root
      .getChild("accountRiskMonitorScreen"));

    updateFeatureFromXml(1152921642045800448L, root
      .getChild("positionsRiskMonitorScreen"));

    updateFeatureFromXml(1152921779484753920L, root.getChild("clientPortalScreen"));

    updateFeatureFromXml(3458764513821065216L, root.getChild("enableEFP"));

    updateFeatureFromXml(3458764513821589504L, root.getChild("enableENLT"));

    updateFeatureFromXml(3458764513822638080L, root
      .getChild("enableConditionalOrders"));

    updateFeatureFromXml(3458764513824735232L, root
      .getChild("enableCrossOrders"));

    updateFeatureFromXml(3458764513828929536L, root.getChild("enableMMM"));

    updateFeatureFromXml(3458764513837318144L, root
      .getChild("enforceOrderPreview"));

    updateFeatureFromXml(3458764513854095360L, root
      .getChild("multiAccountOrderPreview"));

    updateFeatureFromXml(3458764513887649792L, root
      .getChild("restrictCFDToMarketOrders"));

    updateFeatureFromXml(3458764513954758656L, root.getChild("careOrders"));

    updateFeatureFromXml(1152921504741064704L, root.getChild("webServerAPI"));

    updateFeatureFromXml(1152921504875282432L, root
      .getChild("extensionsAPIScreen"));

    updateFeatureFromXml(1152921504606978048L, root
      .getChild("tabularTradeBlotterScreen"));

    updateFeatureFromXml(8070450532247928836L, root
      .getChild("linnGroupClientCenterScreen"));

    updateFeatureFromXml(8070450532247928840L, root
      .getChild("linnGroupDailyResearchScreen"));

    updateFeatureFromXml(8070450532247928864L, root
      .getChild("linnGroupCurrentMarginsScreen"));

    updateFeatureFromXml(8070450532247928848L, root
      .getChild("linnGroupPremierResearchScreen"));

    updateFeatureFromXml(6917529027641081857L, root
      .getChild("advancedOptions"));

    updateFeatureFromXml(6917529027641082368L, root
      .getChild("usrOptionVolatilities"));

    updateFeatureFromXml(6917529027674636288L, root
      .getChild("advancedAMO"));

    updateFeatureFromXml(6917529027708190720L, root
      .getChild("fqpAlternateLayout"));

    updateFeatureFromXml(4611686018427387905L, root
      .getChild("exportToExcel"));

    updateFeatureFromXml(4611686018427387906L, root
      .getChild("liveLinkToExcel"));

    updateFeatureFromXml(4611686018427387920L, root
      .getChild("excelXSG"));

    updateFeatureFromXml(6917529027641081860L, root
      .getChild("priceTimeAlarms"));

    updateFeatureFromXml(3458764513820540929L, root
      .getChild("chartOEOverlay"));

    updateFeatureFromXml(3458764513820540930L, root
      .getChild("oneClickTradingLevel1"));

    updateFeatureFromXml(3458764513820540932L, root
      .getChild("oneClickTradingLevel2"));

    updateFeatureFromXml(3458764513820541056L, root
      .getChild("oneClickTradingSnapshot"));

    updateFeatureFromXml(3458764513820541184L, root
      .getChild("liveTradingSnapshot"));

    updateFeatureFromXml(3458764513820541952L, root
      .getChild("transactionsBillable"));

    updateFeatureFromXml(3458764513820549120L, root
      .getChild("requireOELoginAtStartup"));

    updateFeatureFromXml(3458764513820542976L, root
      .getChild("spreadLegger"));

    updateFeatureFromXml(3458764513820557312L, root
      .getChild("enableExternalMarketDataValidation"));

    updateFeatureFromXml(3458764513820573696L, root
      .getChild("entireBookOrderManagement"));

    updateFeatureFromXml(3458764513820606464L, root
      .getChild("postTradeRiskManagement"));

    updateFeatureFromXml(3458764513820672000L, root
      .getChild("tradingCareOrdersHandler"));

    updateFeatureFromXml(3458764513820803072L, root
      .getChild("tradingCareOrdersOnly"));

    updateFeatureFromXml(3458764513820545024L, root
      .getChild("advancedContingentOrders"));

    updateFeatureFromXml(-9223372036854775804L, root
      .getChild("advancedGrouping"));

    updateFeatureFromXml(32L, root
      .getChild("streamingChartsDaily"));

    updateFeatureFromXml(64L, root
      .getChild("streamingChartsWeekly"));

    updateFeatureFromXml(128L, root
      .getChild("streamingChartsMonthly"));

    updateFeatureFromXml(256L, root
      .getChild("streamingChartsIntraday"));

    updateFeatureFromXml(512L, root
      .getChild("streamingChartsTicks"));

    updateFeatureFromXml(6917530127152709632L, root
      .getChild("delayedUSEquities"));

    updateFeatureFromXml(6917531226664337408L, root.getChild("delayedFX"));

    updateFeatureFromXml(6917533425687592960L, root.getChild("rfqMarketMaker"));

    updateFeatureFromXml(6917529027641081888L, root
      .getChild("linkedChartsTemplate"));

    updateFeatureFromXml(6917529027641081920L, root.getChild("tabularData"));

    updateFeatureFromXml(6917529027641083904L, root.getChild("overlayCharts"));

    updateFeatureFromXml(6917529027641147392L, root.getChild("nTickCharts"));

    updateFeatureFromXml(6917529027641212928L, root.getChild("volumeCharts"));

    updateFeatureFromXml(6917529027641344000L, root.getChild("pchangeCharts"));

    updateFeatureFromXml(6917529031936049152L, root
      .getChild("prangeCharts"));

    updateFeatureFromXml(6917529027641606144L, root
      .getChild("chartsContinuation"));

    updateFeatureFromXml(6917529027649470464L, root
      .getChild("chartsTickByTickPlayback"));

    updateFeatureFromXml(6917529027641085952L, root
      .getChild("importCharts"));

    updateFeatureFromXml(6917529027641090048L, root
      .getChild("snapPrimitives"));

    updateFeatureFromXml(6917529028177952768L, root
      .getChild("chartsQuickTogglePad"));

    updateFeatureFromXml(6917529028714823680L, root
      .getChild("chartsVolumeAndTrades"));

    updateFeatureFromXml(6917529029788565504L, root
      .getChild("enableOTCExtension"));

    updateFeatureFromXml(6917529027641098240L, root
      .getChild("externalWorkspaces"));

    updateFeatureFromXml(6917529027641114624L, root.getChild("allContracts"));

    updateFeatureFromXml(6917529027641081984L, root
      .getChild("hideUpgradeWindow"));

    updateFeatureFromXml(6917529027641082112L, root
      .getChild("realTimeSnapshots"));

    updateFeatureFromXml(6917529027642130432L, root
      .getChild("indicatorBuilder"));

    updateFeatureFromXml(6917529027657859072L, root
      .getChild("indicatorAlarms"));

    updateFeatureFromXml(6917529027643179008L, root.getChild("disableSpark"));

    updateFeatureFromXml(6917529027645276160L, root.getChild("djNewsLink"));

    updateFeatureFromXml(6917537823734104064L, root.getChild("enableHub"));

    // As in loadFromXml, ids 0, 1 and 2 are fed from two elements each, so when both elements
    // exist the later one's text and index win.
    updateLimitFromXml(0, root.getChild("realTimeChartLimit"));

    updateLimitFromXml(0, root.getChild("chartFramesLimit"));

    updateLimitFromXml(1, root.getChild("spreadCharts"));

    updateLimitFromXml(1, root
      .getChild("spreadChartFramesLimit"));

    updateLimitFromXml(2, root.getChild("pfChartLimit"));

    updateLimitFromXml(2, root
      .getChild("pfChartFramesLimit"));

    updateLimitFromXml(5, root
      .getChild("depthOfMarketFramesLimit"));

    updateLimitFromXml(6, root
      .getChild("priceLadderFramesLimit"));

    updateLimitFromXml(7, root
      .getChild("quotePagesFramesLimit"));

    updateLimitFromXml(8, root
      .getChild("basicOptionsFramesLimit"));

    updateLimitFromXml(9, root
      .getChild("browserWeatherFrameLimit"));

    updateLimitFromXml(4, root
      .getChild("quotesMonitorFramesLimit"));

    updateLimitFromXml(3, root
      .getChild("quotesMonitorQuotesLimit"));

    updateLimitFromXml(21, root
      .getChild("historicalEndOfDayDataDayLimit"));

    updateLimitFromXml(22, root
      .getChild("historicalEndOfDayDataWeekLimit"));

    updateLimitFromXml(23, root
      .getChild("historicalEndOfDayDataMonthLimit"));

    updateLimitFromXml(24, root
      .getChild("historicalIntradayDataLimit"));

    updateLimitFromXml(25, root.getChild("historicalTickDataLimit"));

    updateLimitFromXml(20, root.getChild("timeAndSalesLimit"));

    updateLimitFromXml(30, root.getChild("maxDepthFutures"));

    updateLimitFromXml(31, root.getChild("maxDepthOptions"));

    updateLimitFromXml(32, root.getChild("maxDepthStrategies"));

    updateLimitFromXml(33, root.getChild("oeAccountLimit"));

    updateFeatureFromXml(2305843009213693953L, root
      .getChild("liveFuturesLine"));

    updateFeatureFromXml(2305843009213693954L, root
      .getChild("archivedFuturesLine"));

    updateFeatureFromXml(2305843009213693956L, root
      .getChild("restrictedFuturesLine"));

    updateFeatureFromXml(3458764513820540936L, root
      .getChild("liveTradingForAdvancedOE"));

    updateFeatureFromXml(3458764513820540944L, root
      .getChild("liveTradingFromDoM"));

    updateFeatureFromXml(2305843009213693960L, root.getChild("qtReports"));

    updateFeatureFromXml(3458764513820540960L, root.getChild("brokerCTA"));

    updateFeatureFromXml(-9223372036854775806L, root
      .getChild("advancedFiltering"));

    updateFeatureFromXml(-9223372036854775800L, root
      .getChild("positionsToExcel"));

    updateFeatureFromXml(-9223372036854775792L, root
      .getChild("ordersToFromExcel"));

    updateFeatureFromXml(-9223372036854775776L, root
      .getChild("groupOrders"));

    updateFeatureFromXml(-9223372036854775744L, root
      .getChild("groupViews"));

    updateFeatureFromXml(-9223372036854775680L, root
      .getChild("exerciseOptions"));

    updateFeatureFromXml(-9223372036854775552L, root
      .getChild("openPositionsScreen"));

    updateFeatureFromXml(3458764513820541440L, root
      .getChild("contingentOrders"));

    updateFeatureFromXml(3458764514088976384L, root
      .getChild("ordersGrid"));

    // Only the desktop entry falls back to its *Edition element here; mobile, tablet and browser
    // read the *Platform name alone.
    updateFeatureFromXml(-8070450532247928831L, root
      .getChild("desktopPlatform") != null ? root
      .getChild("desktopPlatform") : root
      .getChild("desktopEdition"));

    updateFeatureFromXml(-8070450532247928830L, root
      .getChild("mobilePlatform"));

    updateFeatureFromXml(-8070450532247928828L, root
      .getChild("tabletPlatform"));

    updateFeatureFromXml(-8070450532247928824L, root
      .getChild("browserPlatform"));

    updateFeatureFromXml(-6917529027641081855L, root.getChild("enableSATCME"));

    updateFeatureFromXml(-6917529027641081854L, root.getChild("enableSATCBOT"));

    updateFeatureFromXml(-6917529027641081852L, root
      .getChild("enableSATNYMEX"));

    updateFeatureFromXml(-6917529027641081848L, root
      .getChild("enableSATCOMEX"));

    updateFeatureFromXml(5764607523034234881L, root
      .getChild("drawingToolsLine"));

    updateFeatureFromXml(5764607523034234882L, root
      .getChild("drawingToolsChannel"));

    updateFeatureFromXml(5764607523034234884L, root
      .getChild("drawingToolsFibonacciRetracement"));

    updateFeatureFromXml(5764607523034234888L, root
      .getChild("drawingToolsTrendline"));

    updateFeatureFromXml(5764607523034234896L, root
      .getChild("drawingToolsLabel"));

    updateFeatureFromXml(5764607523034234912L, root
      .getChild("drawingToolsPointer"));

    updateFeatureFromXml(5764607523034234944L, root
      .getChild("drawingToolsRectangle"));

    updateFeatureFromXml(5764607523034235008L, root
      .getChild("drawingToolsEllipse"));

    updateFeatureFromXml(5764607523034235136L, root
      .getChild("drawingToolsAndrewsPitchfork"));

    updateFeatureFromXml(5764607523034235392L, root
      .getChild("drawingToolsFibonacciFan"));

    updateFeatureFromXml(5764607523034235904L, root
      .getChild("drawingToolsFibonacciArc"));

    updateFeatureFromXml(5764607523034365952L, root
      .getChild("drawingToolsCyclicArc"));

    updateFeatureFromXml(5764607523034759168L, root
      .getChild("drawingToolsCyclicLeveledArcs"));

    updateFeatureFromXml(5764607523034497024L, root
      .getChild("drawingToolsPLCalculator"));

    updateFeatureFromXml(5764607523034236928L, root
      .getChild("drawingToolsGannFann"));

    updateFeatureFromXml(5764607523034238976L, root
      .getChild("drawingToolsGannRetracement"));

    updateFeatureFromXml(5764607523034251264L, root
      .getChild("drawingToolsSpeedResistanceArc"));

    updateFeatureFromXml(5764607523034243072L, root
      .getChild("drawingToolsSpeedResistanceFan"));

    updateFeatureFromXml(5764607523034267648L, root
      .getChild("drawingToolsFibonacciExtensions"));

    updateFeatureFromXml(5764607523034300416L, root
      .getChild("drawingToolsPeakAndTrough"));

    updateFeatureFromXml(5764607523035283456L, root
      .getChild("drawingToolsFibonacciLevels"));

    updateFeatureFromXml(5764607523036332032L, root
      .getChild("drawingToolsTrendAngle"));

    updateFeatureFromXml(5764607523038429184L, root
      .getChild("drawingToolsInfoLine"));

    updateFeatureFromXml(5764607523042623488L, root
      .getChild("drawingToolsRay"));

    updateFeatureFromXml(5764607523051012096L, root
      .getChild("drawingToolsVerticalLine"));

    updateFeatureFromXml(5764607523067789312L, root
      .getChild("drawingToolsCrossLine"));

    updateFeatureFromXml(5764607523101343744L, root
      .getChild("drawingToolsHorizontalRay"));

    updateFeatureFromXml(5764607523168452608L, root
      .getChild("drawingToolsArrow"));

    updateFeatureFromXml(5764607523302670336L, root
      .getChild("drawingToolsDisjointChannel"));

    updateFeatureFromXml(5764607523571105792L, root
      .getChild("drawingToolsFlatTopBottom"));

    updateFeatureFromXml(5764607524107976704L, root
      .getChild("drawingToolsRegressionTrend"));

    updateFeatureFromXml(5764607525181718528L, root
      .getChild("drawingToolsExtended"));

    updateFeatureFromXml(5764607527329202176L, root
      .getChild("drawingToolsPen"));

    updateFeatureFromXml(5764607531624169472L, root
      .getChild("drawingToolsLongPosition"));

    updateFeatureFromXml(5764607540214104064L, root
      .getChild("drawingToolsShortPosition"));

    updateFeatureFromXml(5764607557393973248L, root
      .getChild("drawingToolsCircle"));

    updateFeatureFromXml(5764607591753711616L, root
      .getChild("drawingToolsArc"));

    updateFeatureFromXml(5764607660473188352L, root
      .getChild("drawingToolsTriangle"));

    updateFeatureFromXml(5764607797912141824L, root
      .getChild("drawingToolsDateRange"));

    updateFeatureFromXml(5764608072790048768L, root
      .getChild("drawingToolsPriceRange"));

    updateFeatureFromXml(5764608622545862656L, root
      .getChild("drawingToolsDateAndPriceRange"));

    updateFeatureFromXml(5764609722057490432L, root
      .getChild("drawingToolsTrendBasedFibTime"));

    updateFeatureFromXml(5764611921080745984L, root
      .getChild("drawingToolsCyclicLines"));

    updateFeatureFromXml(5764616319127257088L, root
      .getChild("drawingToolsPath"));

    updateFeatureFromXml(5764625115220279296L, root
      .getChild("drawingToolsRotatedRectangle"));

    updateFeatureFromXml(5764642707406323712L, root
      .getChild("drawingToolsABCDPattern"));

    updateFeatureFromXml(5764677891778412544L, root
      .getChild("drawingToolsPolyline"));

    updateFeatureFromXml(5764748260522590208L, root
      .getChild("drawingToolsPitchfan"));

    updateFeatureFromXml(5764888998010945536L, root
      .getChild("drawingToolsProjection"));

    updateFeatureFromXml(5765170472987656192L, root
      .getChild("drawingToolsElliotImpulseWave"));

    loadFeatureFromXml(5765733422941077504L, root
      .getChild("drawingToolsGannBox"));
  }

  /**
   * Turns a stored limit into display text. For every id, 0 gives "0" and -1 gives "Unlimited".
   * Ids 21 to 23 hold days and show rounded years: 730 gives 2 years, 547 gives 1 year, and 182
   * gives 0 years. Ids 24, 25 and 20 get a day or days suffix, such as 1 day or 30 days. Any other
   * id shows the bare number.
   */
  private String formatLimit(int id)
  {
    int limit = readLimit(id);
    if (limit == 0) {
      return "0";
    }

    if (limit == -1) {
      return "Unlimited";
    }

    if ((id == 21) || (id == 22) || (id == 23))
    {
      // Dividing by 365.0 makes this floating-point division followed by rounding. For 548 that
      // gives 1.501, which rounds to 2, where integer division would give 1.
      long years = Math.round(limit / 365.0D);
      if (years == 1L) {
        return "1 year";
      }
      return String.valueOf(years) + " years";
    }

    String text = String.valueOf(limit);
    if ((id == 24) || (id == 25) || (id == 20)) {
      if (limit == 1)
        text = text + " day";
      else {
        text = text + " days";
      }
    }
    return text;
  }

  /**
   * Reads the flag directly, without waiting for initialization.
   */
  private String formatFeature(long id)
  {
    return checkFeatureBit(id) ? "Yes" : "No";
  }

  /**
   * May block in ensureInitialized. It is true only after a non-null root has been loaded.
   */
  public boolean isLoaded()
  {
    ensureInitialized();
    return this.loaded;
  }

  /**
   * Null until a loaded root had a url attribute.
   */
  public UrlBuilder getUrl() {
    ensureInitialized();
    return this.serverUrl;
  }

  /**
   * The "My Subscriptions" page; the same as getUrl.
   */
  public UrlBuilder getSubscriptionsLink() {
    return getUrl();
  }

  /**
   * The news packages subscribed to; the same as getNewsView.
   */
  public ObjectListView getSubscriptions() {
    return getNewsView();
  }

  /**
   * The same as hasFeature.
   */
  public boolean isAllowed(long feature) {
    return hasFeature(feature);
  }

  /**
   * The same list object is kept across reloads: resetAll empties it and loadFromXml refills it.
   */
  public ObjectListView getNewsView() {
    ensureInitialized();
    return this.newsPackages.getView();
  }

  /**
   * Waits, then returns a view of the quotes packages in XML order.
   */
  public ObjectListView getQuotesView()
  {
    ensureInitialized();
    return this.quotesPackages.getView();
  }

  /**
   * A recipientAddress attribute in the login.cvs settings file under the working folder overrides
   * the value from the provisioning XML. When the file, its root or the attribute is absent, the
   * XML value is kept, even if it is null.
   */
  private void loadRecipientAddress(String defaultValue)
  {
    String filePath = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "login.cvs";

    XmlFile file = new XmlFile(filePath, true);
    if (file != null) {
      XmlNode root = file.load();
      if (root != null) {
        String temp = root.getAttribute("recipientAddress");
        if (temp != null) {
          defaultValue = temp;
        }
      }
    }
    this.recipientAddress = defaultValue;
  }

  /**
   * May return null when neither source supplied an address.
   */
  public String getRecipientAddress() {
    ensureInitialized();
    return this.recipientAddress;
  }

  /**
   * Calls each registered listener on the calling thread. An exception from one listener is
   * reported and the remaining listeners still run.
   */
  void notifyListeners()
  {
    for (SimpleListener listener : (Iterable<SimpleListener>) this.updateListeners)
      try {
        listener.onEvent();
      }
      catch (Exception ex) {
        ErrorReporter.report(ex, getClass(), "CVSProvisioningFeatures - updated");
      }
  }

  /**
   * Providers in XML order, limited to those with a non-zero maxConnections.
   */
  public ObjectListView getOrderEntryProviders()
  {
    ensureInitialized();
    return this.orderEntryProviders.getView();
  }

  /**
   * Waits, then returns the stored count: 0 for a source with no entry, -1 for unlimited.
   */
  public int getProviderConnections(FeedSource source) {
    ensureInitialized();
    return getProviderLimit(source);
  }

  /**
   * Never waits. The Integer is unboxed only when present, so an unknown source gives 0 instead of
   * failing.
   */
  private int getProviderLimit(FeedSource source) {
    Integer limit = (Integer)this.providerConnections.get(source);
    if (limit != null) {
      return limit.intValue();
    }
    return 0;
  }

  public boolean hasNonPtsProvider()
  {
    ensureInitialized();
    return scanNonPtsProvider();
  }

  /**
   * True as soon as any listed provider is not PTS. An empty list, or a list of only PTS entries,
   * gives false. The list is locked while it is scanned.
   */
  private boolean scanNonPtsProvider()
  {
    synchronized (this.orderEntryProviders) {
      for (int i = 0; i < this.orderEntryProviders.size(); i++) {
        FeedSource source = (FeedSource)this.orderEntryProviders.get(i);
        if (source != FeedSource.PTS) {
          return true;
        }
      }
      return false;
    }
  }

  public boolean hasPts()
  {
    ensureInitialized();
    return checkPts();
  }

  /**
   * True when PTS appears anywhere in the provider list.
   */
  private boolean checkPts()
  {
    return this.orderEntryProviders.indexOf(FeedSource.PTS) >= 0;
  }

  /**
   * Stored empty text is reported as null, so after resetAll id 40 reads as null until loadFromXml
   * supplies a value attribute.
   */
  public String getTextValue(int id)
  {
    ensureInitialized();
    String value = this.textStore.getText(id);
    if ("".equals(value)) {
      value = null;
    }
    return value;
  }

  /**
   * null is stored as "", which getTextValue reads back as null.
   */
  private void setTextValue(int id, String value)
  {
    if (value == null) {
      value = "";
    }
    this.textStore.setText(id, value);
  }

  /**
   * Stores the value attribute as text, where a missing attribute becomes "". Only when a
   * description is present does it also update the descriptor: the cached label wins over the
   * description, and the index is used when given, otherwise IdNamePair(name) is built without
   * one. A bad index is reported after the text was already stored.
   */
  private void loadFeatureValue(int id, XmlNode node)
  {
    if (node == null) {
      return;
    }
    try {
      String value = node.getAttribute("value");
      setTextValue(id, value);

      String temp = node.getAttribute("index");
      String name = node.getAttribute("description");
      if (name != null) {
        ensureFeatures();

        IdNamePair existing = this.features.getByIntKey(id);
        if (existing != null)
        {
          name = existing.getName();
        }
        IdNamePair descriptor;
        if (temp != null) {
          int index = Integer.parseInt(temp);

          descriptor = new IdNamePair(index, name);
        }
        else {
          descriptor = new IdNamePair(name);
        }

        this.features.putByIntKey(id, descriptor);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "PROV - load feature value: " + id);
    }
  }

  /**
   * Gate for the public getters. It returns at once for console-only versions, once concluded, and
   * while still IDLE with a connection that is idle, unable to connect or log in, logged out,
   * disconnecting or disconnected; callers then see the empty data. In every other case it polls
   * every millisecond until conclude sets CONCLUDED or five seconds pass. On a timeout the failure
   * is reported and the caller continues with the data as it stands.
   */
  private void ensureInitialized()
  {
    if (AppVersion.getVersionType() == VersionType.VERSION_TYPE_CONSOLE_ONLY)
    {
      return;
    }
    if (this.state == LifecycleState.CONCLUDED)
    {
      return;
    }
    if (this.state == LifecycleState.IDLE) {
      // The connection state is checked only while IDLE. Once initDefaults has moved the state to
      // PREPARING or PREPARED, this method always waits, even if the connection drops.
      ConnectionState connState = ServerAPI.getInstance().getState();
      if (connState == ConnectionState.IDLE)
      {
        return;
      }
      if (connState == ConnectionState.UNABLE_TO_CONNECT)
      {
        return;
      }
      if (connState == ConnectionState.UNABLE_TO_LOGIN)
      {
        return;
      }
      if (connState == ConnectionState.LOGGED_OUT)
      {
        return;
      }
      if ((connState == ConnectionState.DISCONNECTING) || (connState == ConnectionState.DISCONNECTED))
      {
        return;
      }
    }

    boolean ended = false;

    // The deadline is five seconds from now. A thread that must itself call conclude later would
    // wait out the whole deadline here.
    long p = System.currentTimeMillis();
    p += 5000L;
    while (this.state != LifecycleState.CONCLUDED) {
      try {
        Thread.sleep(1L);
      }
      catch (Throwable t) {
        // An interrupted or failed sleep ends the wait at once, with no timeout report.
        break;
      }
      if (System.currentTimeMillis() >= p) {
        ended = true;
        break;
      }
    }
    if (ended)
      try {
        // The exception is thrown and caught right away so that ErrorReporter receives a Throwable
        // describing the timeout.
        throw new Exception("Provisioning - wait to init");
      }
      catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "Provisioning - timeout while waiting to init");
      }
  }
}
