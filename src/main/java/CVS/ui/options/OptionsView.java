/*
 * Shows an options chain as three linked Swing tables: calls, the strike list in the middle, and
 * puts, filled from quote models fetched through ServerAPI. loadContracts fetches the quotes for a
 * set of contract keys under dataLock and groups them by strike into a call map and a put map. It
 * also builds a sorted strike vector, chooses the pricing model and interest rate, computes greeks
 * into a shared GreeksCache, and pushes the visible strikes into the three table models. Later
 * field updates on each option record arrive through onUnderlyingUpdated and recompute greeks for
 * that one strike. Vertical scrolling is mirrored across all three scroll models, and horizontal
 * scrolling can be paired between calls and puts. dispose tears down the timers, listeners and
 * data, and the export methods write the same tables to a spreadsheet through Apache POI.
 */
package CVS.ui.options;

import CVS.CVSApplication;
import CVS.EmailSender;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.SimpleEmailMessage;
import CVS.WrappedException;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.cache.ContractCode;
import CVS.cache.TextLayer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionType;
import CVS.contract.YearCode;
import CVS.i18n.Messages;
import CVS.print.Printer;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.print.PageRenderer;
import CVS.quotes.QuoteModel;
import CVS.quotes.RoiCalculator;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.properties.PropertyContainer;
import CVS.tabs.CommandListener;
import CVS.whatif.PageListener;
import CVS.whatif.PositionResolver;
import CVS.whatif.WhatIfController;
import CVS.whatif.WhatIfPage;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.uds.ui.UdsBuilder;
import CVS.util.BrowserHelper;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.ImageTools;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.G.greeks.ModelFactory;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Acts as the quote listener for every loaded option record, the button listener for the toolbar,
 * the selection listener for the strikes table, the mouse-wheel listener for all three tables, and
 * the what-if page listener and position resolver.
 */
public class OptionsView
    extends ComponentPanel
    implements SyntheticQuoteListener,
    StringActionListener,
    CommandListener,
    PriceSource,
    PositionResolver,
    PageListener,
    MouseWheelListener,
    ListSelectionListener
{
   /**
    * Fixed at construction; when true, loadContracts and releaseData print the full list of
    * registered or unregistered contract keys to the console.
    */
   boolean debugEnabled = CVSApplication.isGuiMode();

    /**
     * The three vertical scroll models are kept so onScrollModelChanged can tell, by identity,
     * which one moved and copy its value to the others.
     */
    BoundedRangeModel callsScrollModel;
    BoundedRangeModel putsScrollModel;
    BoundedRangeModel strikesScrollModel;
    /**
     * Holds Refreshable2 listeners that are told to refresh when a "vl" field changes; set to null
     * in dispose, after which add and remove do nothing.
     */
    private ObjectList listenerList;
    StrikesTable strikesTable = null;
    OptionsTable callsTable = null;

    OptionsTable putsTable = null;
    /**
     * All three tables are registered here as they are created, so they can reach one another
     * through this broadcaster.
     */
    private ViewBroadcaster tableLinker;
    /**
     * The keys registered with the quote handler at currentLevel; releaseData and setGreekSideFlag
     * unregister them at that level.
     */
    private ObjectListView pendingContracts;
    private JPanel callsPanel = new JPanel();
    JPanel callsTitlePanel = new JPanel();
    JPanel putsTitlePanel = new JPanel();

    private Component callsSpacer;

    private JPanel tablesPanel;
    private Component putsSpacer;
    private JPanel putsPanel = new JPanel();
    private StyledScrollPane strikesScrollPane = null;
    private StyledScrollPane callsScrollPane = null;
    private StyledScrollPane putsScrollPane = null;
    private JPanel toolbarPanel = new JPanel();
    private AutoSizeLabel callsLabel;
    private AutoSizeLabel putsLabel;
    private Component callsGlue;
    private Component putsGlue;
    private IconButton pageDownButton;
    private IconButton unitDownButton;
    private IconButton recenterButton;
    private IconButton pageUpButton;
    private IconButton unitUpButton;
    ServerAPI engine;

    StrikesTableModel strikesModel = null;
    OptionsTableModel callsModel = null;
    OptionsTableModel putsModel = null;
    TablesManager viewConfig;
    /**
     * Both maps are keyed by the same ContractCode objects held in strikes, so a call and a put at
     * one strike share a key.
     */
    private Hashtable callContracts;
    private Hashtable putContracts;
    /**
     * Sorted with StrikeComparator after each load; each strike number appears once because
     * loadContracts reuses an existing code with the same number.
     */
    private Vector strikes;
    /**
     * Greeks per strike and side; its update listener refreshes the tables, and
     * refreshGreekHistory switches its settlement mode on or off.
     */
    private GreeksCache greekHistory;
    QuoteModel underlying;
    private OptionKey futureSeries;
    /**
     * Stays false until the first load finishes; updateTables and refreshIfForeground return
     * without doing anything until then.
     */
    private boolean dataLoaded = false;
    /**
     * Price symbol of the last loaded record, falling back to the underlying's symbol when the
     * record's is blank.
     */
    private char decimalChar;
    /**
     * Set once by dispose; most public entry points check it so that no work is done after
     * teardown.
     */
    boolean disposed = false;
    /**
     * Starts true; while paused, resumeUpdates only sets refreshPending, and
     * setUpdatesPaused(false) then runs the deferred greeks update.
     */
    private boolean updatesPaused;
    private boolean refreshPending;
    private boolean bidAskOptionsGreeks;
    private boolean bidAskFuturesGreeks;
    private AbstractContentPane frameHost;
    QuoteListener dropContext;

    /**
     * Serialises loadContracts, so a second load cannot rebuild the maps while the first is still
     * filling them.
     */
    private Object dataLock = new Object();

    boolean mirrorColumns;
    private boolean calendarDayGreeks;
    private boolean dynamicTimeDecay;
    private boolean ignoreSuspendResume;

    private boolean showSide;
    private boolean showPuts;
    private boolean showCalls;

    private String viewName;
    /**
     * Replaced during each load by the model ModelFactory gives for the reference contract; it is
     * the fallback whenever the chosen pricingModel is null.
     */
    private PricingModel defaultModel = PricingModel.BLACK76;
    /**
     * Rate from the perpetual mapper for the underlying's currency and expiry; getPrice returns it
     * unless roiSource holds a non-default rate.
     */
    private float roi;
    private PricingModel pricingModel = defaultModel;
    private Font headerFont;
    boolean ready = false;

    private OrderEntryAPI whatIfRegistry;
    private UdsBuilder viewContext;
    private InterestRateSettings roiSource;
    private WhatIfController whatIfFactory;
    private WhatIfPage whatIfPage;
    private ContractRowIndex optionLookup;
    private JLabel putsTitleLabel;
    private JLabel callsTitleLabel;

    /**
     * Starts at FORE; refreshIfForeground recenters on the ATM row only while this is FORE.
     */
    private TextLayer greekSide;

    private OptionsSelectionListener whatIfListener;
    /**
     * Created only when an account is active at construction, so it can be null; every use outside
     * dispose checks for null.
     */
    PendingUpdateTask quoteRefresher;
    private RefreshPanelTask greeksRefresher;

    /**
     * Attached to the calls and puts horizontal scroll bars; syncScrollPositions pairs them as
     * peers or unpairs them.
     */
    private ScrollBarSyncListener callsScrollListener;
    private ScrollBarSyncListener putsScrollListener;
    private DragHandler callsDragHandler;
    private DragHandler putsDragHandler;
    KeyNavigationListener keyHandler = new KeyNavigationListener(this);
    private TableRefreshListener greekHistoryListener;
    private MouseFocusListener tableMouseListener;
    private ScrollModelListener scrollSyncListener;
    private OptionsViewModel greeksUpdater;
    JTable spareTable;

    /**
     * Order matters: buildLayout must run before greeksUpdater is created, and before the drop
     * targets, key listeners and column widths are set, because it is what creates the three
     * tables and models.
     */
    public OptionsView(
        AbstractContentPane frameHost,
        QuoteListener dropContext,
        TablesManager viewConfig,
        OptionKey futureSeries,
        String viewName,
        InterestRateSettings roiSource,
        WhatIfController whatIfFactory,
        UdsBuilder viewContext) {

        this.tableLinker = new ViewBroadcaster();
        this.frameHost = frameHost;
        this.dropContext = dropContext;
        this.viewConfig = viewConfig;
        this.futureSeries = futureSeries;
        this.roiSource = roiSource;
        this.whatIfFactory = whatIfFactory;

        this.viewContext = viewContext;
        // Updates start paused, so greeks requested before the host first unpauses are deferred
        // rather than computed.
        updatesPaused = true;
        refreshPending = false;
        engine = ServerAPI.getInstance();
        greekHistory =
            new GreeksCache(
                viewConfig.getProperties(),
                frameHost.getFrameName());

        // The listener is kept in a field so dispose can remove it from greekHistory before
        // releasing the cache.
        greekHistoryListener = new TableRefreshListener(this);
        greekHistory.addUpdateListener(greekHistoryListener);
        this.viewName = viewName;
        greekSide = TextLayer.FORE;

        bidAskFuturesGreeks =
            viewConfig.getProperties().getBoolean(
                "greeks_bid_ask_futures");
        bidAskOptionsGreeks =
            viewConfig.getProperties().getBoolean(
                "greeks_bid_ask_options");
        calendarDayGreeks =
            viewConfig.getProperties().getBoolean(
                "Greeks_using_calendar_days");

        dynamicTimeDecay = viewConfig.getProperties().getBoolean( "Use dynamic time decay");
        ignoreSuspendResume = viewConfig.getProperties().getBoolean( "Ignore suspend-resume period");

        this.headerFont = FontFactory.deriveFontBySize(
            FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 11.0F);

        greeksRefresher = new RefreshPanelTask(this);

        // Starts at once and repeats on the default timer group; dispose cancels it.
        TimerRegistry
            .getInstance()
            .getDefaultGroup()
            .attachRepeating(greeksRefresher, 0L, 1800000L);

        // The order-entry listeners and the pending-quote refresher exist only with an active
        // account; dispose repeats this check to undo exactly what was set up.
        if (FeatureGate.hasActiveAccount()) {

            whatIfListener = new OptionsSelectionListener(this);
            whatIfRegistry = OrderEntryAPI.getInstance();
            whatIfRegistry.addListener(whatIfListener);
            OrderEntryController
                .getInstance()
                .addListener(whatIfListener);

            quoteRefresher = new PendingUpdateTask(this);

            // Runs on the "OPT" timer group with equal first delay and period.
            TimerRegistry
                .getInstance()
                .getGroup("OPT")
                .attachRepeating(quoteRefresher, 500L, 500L);
        }

        // The two struts sit between the side panels and the strikes panel and act as drag
        // handles; each gets its own DragHandler, with opposite sign for the calls and puts sides.
        callsSpacer = Box.createHorizontalStrut(3);
        putsSpacer = Box.createHorizontalStrut(3);
        callsDragHandler = new DragHandler(this, this, callsSpacer, -1);
        callsSpacer.addMouseListener(callsDragHandler);
        callsSpacer.addMouseMotionListener(callsDragHandler);
        putsDragHandler = new DragHandler(this, this, putsSpacer, 1);
        putsSpacer.addMouseListener(putsDragHandler);
        putsSpacer.addMouseMotionListener(putsDragHandler);

        // These three flags decide which panels setDisplayMode shows; showCalls is also read by
        // buildPutsPanel during buildLayout to decide where the toolbar goes.
        showSide = viewConfig.getProperties().getBoolean( "Show_Side");
        showPuts = viewConfig.getProperties().getBoolean( "Show_Puts");
        showCalls = viewConfig.getProperties().getBoolean( "Show_Calls");

        listenerList = new ObjectList(1);

        buildLayout();

        // Built only after buildLayout, because it needs the strikes, calls and puts models that
        // buildLayout creates.
        greeksUpdater = new OptionsViewModel(this, greekHistory, strikesModel, callsModel, putsModel);

        // The labels and glue stay hidden until setDisplayMode shows them for the chosen layout.
        callsLabel.setVisible(false);
        putsLabel.setVisible(false);
        callsGlue.setVisible(false);
        putsGlue.setVisible(false);

        // Mouse events on the empty areas of each scroll pane go to the host frame's listener.
        strikesScrollPane.addMouseListener(frameHost.getMouseListener());
        putsScrollPane.addMouseListener(frameHost.getMouseListener());
        callsScrollPane.addMouseListener(frameHost.getMouseListener());

        // Each table gets its own drop handler class, all sharing the same drop context.
        callsTable.setDropTarget(
            new ContractDropListener(this, dropContext));
        putsTable.setDropTarget(
            new OptionsContractDropHandler(this, dropContext));
        strikesTable.setDropTarget(
            new OptionsContractDropHandlerAlt(this, dropContext));

        // One key handler is shared by all three tables, and dispose removes it from each of them.
        putsTable.addKeyListener(keyHandler);
        callsTable.addKeyListener(keyHandler);
        strikesTable.addKeyListener(keyHandler);

        applyColumnWidths();
    }

    public QuoteModel getUnderlying() {
        return underlying;
    }

    /**
     * For each configured column entry, every strike column whose kind equals the entry's
     * getParent gets the entry's getIndex as its preferred width. For example, an entry with
     * parent K and index 80 sets every K column to 80 wide. An index error is reported and ends
     * the pass, leaving the remaining entries unapplied.
     */
    private void applyColumnWidths() {
        Vector columns = viewConfig.getProperties().getStrikesCallsColumns();
        try {
            for (int bindingIndex = 0; bindingIndex < columns.size(); bindingIndex++) {
                ItemRef col = (ItemRef) columns.elementAt(bindingIndex);
                for (int columnIndex = 0; columnIndex < strikesModel.getColumnCount(); columnIndex++) {
                    StrikeColumn column =
                        (StrikeColumn) strikesModel
                            .getColumnModel()
                            .getColumn(
                            columnIndex);
                    if (column.getKind() == col.getParent()) {
                        column.setPreferredWidth(col.getIndex());
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Replaces the whole chain with the quotes for keys at the given level. Null keys or a
     * disposed view return at once. Otherwise the old data is released, the new quotes are
     * fetched, grouped by strike and sorted, and greeks are computed before the tables are
     * refreshed. Any failure is reported, and the greeks updater is still re-enabled afterwards.
     */
    public void loadContracts(
        ObjectListView keys,
        QuoteModel underlying,
        BidAskMode level) {
        if (keys == null)
            return;
        if (disposed)
            return;
        PropertyContainer props = viewConfig.getProperties().getPropertyStore();
        if (debugEnabled) {
            StringBuilder log = StringBuilderPool.borrow();
            log.append("[.]AO:@" + level + " register contracts:");
            for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++) {
                if (keyIndex > 0) {
                    log.append(", ");
                }
                log.append(keys.get(keyIndex));
            }
            ConsoleLogger.println(log.toString());
            StringBuilderPool.recycle(log);
        }

        // Stops the greeks updater from running against the maps while they are cleared and
        // rebuilt; it is turned back on after the catch, so a failed load does not leave it off.
        greeksUpdater.setEnabled(false);

        try {
            QuoteModel item = null;
            synchronized (dataLock) {
                // Must come before pendingContracts is overwritten, so the previous keys are
                // unregistered at the previous currentLevel and their quote listeners are removed.
                releaseData();
                pendingContracts = keys;
                this.underlying = underlying;
                callContracts = new Hashtable(20);
                putContracts = new Hashtable(20);
                strikes = new Vector(20);

                // The quote handler returns the records to load for the requested keys at this
                // level.
                ObjectListView buffer =
                    engine.getQuoteHandler().fetchQuotes( keys, level);
                if (debugEnabled) {
                    ConsoleLogger.println("[.]AO:@" + level + " build strikes");
                }
                if (buffer.size() > 0) {
                    try {

                        // The middle record is the reference for the model and rate; with 7
                        // records it is index 3, and with 1 record it is index 0.
                        item = (QuoteModel) buffer.get(buffer.size() / 2);
                        ContractDetails underlyingSrc =
                            (ContractDetails) item.getUnderlying();

                        defaultModel =
                            ModelFactory
                                .getInstance()
                                .createModel(underlyingSrc);

                        // When "Default Model" is set, the model comes from the greeks settings
                        // for the price tracker's leg-source name. A missing tracker or leg source
                        // leaves the name null, with the NullPointerException swallowed, and an
                        // unknown name falls back to defaultModel. When the flag is off,
                        // pricingModel is left unchanged here.
                        if ((Boolean) viewConfig
                            .getProperties()
                            .getPropertyStore()
                            .getProperty(
                            "Default Model").getValue()) {
                            String tracker = null;
                            try {
                                tracker =
                                    viewConfig.getPriceTracker().getLegSource().getName();
                            } catch (NullPointerException e) {
                            }
                            PricingModel modelType =
                                PricingModel.fromName(
                                    viewConfig
                                        .getConfigSource()
                                        .getGreeksSettings()
                                        .getModel(
                                        tracker));
                            if (modelType != null) {
                                pricingModel = modelType;
                            } else {
                                pricingModel = defaultModel;
                            }
                        }
                        // Walks backwards from the reference record towards index 0 until a record
                        // has an expiry. With 5 records, where index 2 and index 1 have none,
                        // index 0 is used; records after the middle are not searched.
                        DateTime expiry = item.getExpiry();
                        if (expiry == null) {
                            int refIndex = buffer.indexOf(item);
                            while ((expiry == null) && (refIndex > 0)) {
                                refIndex--;
                                item = (QuoteModel)
                                buffer.get(refIndex);
                                expiry = item.getExpiry();
                            }
                        }

                        // No expiry anywhere below the middle gives the current time, so getRoi
                        // always gets a date.
                        if (expiry == null) {
                            expiry = new DateTime();
                        }
                        RoiCalculator roiCalculator =
                            ServerAPI
                                .getInstance()
                                .getContractsHandler()
                                .getPerpetualMapper()
                                .getHelper();
                        // The rate is only looked up when a rate source exists, and it is then
                        // pushed into that source; without one, roi keeps its earlier value.
                        if (roiSource != null) {
                            roi =
                                    roiCalculator.getRoi(
                                    item.getUnderlying().getCurrency().getCurrency().getCode(),
                                    expiry);
                            roiSource.setRate(roi);
                        }

                    } catch (Throwable t) {
                        // A failure in choosing the model or rate is reported, but it does not
                        // stop the strikes from being built below.
                        ErrorReporter.report(t, getClass(), "AO: set the default model and roi");
                    }
                }
                for (int itemIndex = 0; itemIndex < buffer.size(); itemIndex++) {
                    item = (QuoteModel) buffer.get(itemIndex);
                    ContractDetails itemSrc =
                        (ContractDetails) item.getUnderlying();
                    // A blank price symbol on the record falls back to the underlying's symbol,
                    // which is also handed to the strikes model.
                    decimalChar = item.getUnderlying().getPriceSymbol();
                    if (decimalChar == ' ')
                    {
                        decimalChar = this.underlying.getUnderlying().getPriceSymbol();
                        strikesModel.setPendingKey(decimalChar);
                    }
                    ContractCode code = null;
                    // A strike is identified by the contract's getTimestamp value compared with
                    // ContractCode.getNumber. The backward linear search makes each load quadratic
                    // in the number of records, but it guarantees one code per strike number.
                    long strike = itemSrc.getTimestamp();
                    // getStrikes copies the vector under this same lock, so it never sees a
                    // half-added element.
                    synchronized (strikes) {
                        for (int strikeIndex = strikes.size() - 1;
                        strikeIndex >= 0;
                        strikeIndex--) {
                            ContractCode ref = (ContractCode) strikes.elementAt(strikeIndex);
                            if (ref.getNumber() == strike) {
                                code = ref;
                                break;
                            }
                        }
                    }
                    if (code == null) {
                        code = new ContractCode(decimalChar,itemSrc.getTimestamp());
                        strikes.addElement(code);
                    }
                    // Any option type other than PUT is stored on the call side.
                    boolean put =
                        (itemSrc.getOptionType()
                            == OptionType.PUT);
                    if (put)

                    {
                        putContracts.put(code, item);
                    }
                    else
                    {
                        callContracts.put(code, item);
                    }
                    // Makes sure each strike and side has a greeks entry; a null pricingModel
                    // falls back to BLACK76.
                    OptionGreeks greek = greekHistory.getGreeks(code, put);
                    if (pricingModel != null) {
                        greek.setModel(pricingModel);
                    } else {
                        greek.setModel(PricingModel.BLACK76);
                    }
                }
                // Recorded here so the next releaseData unregisters these keys at the level they
                // were registered with.
                this.currentLevel = level;
                StrikeComparator comp = new StrikeComparator(this);
                Sorter.sort(strikes, comp);

                // With the default-model flag on, the "Greeks Model" property is set to the
                // literal "Default Model" value, so the settings show which mode was used.
                if ((Boolean) props
                    .getProperty("Default Model")
                    .getValue()) {
                    props
                        .getProperty("Greeks Model")
                        .setValue("Default Model");
                }
                if (debugEnabled) {
                    ConsoleLogger.println("[.]AO:@" + level + " update greeks");
                }
                // Greeks are computed before quote listeners are attached, so no update arrives
                // for a strike before its first calculation.
                updateGreeks(true);
                attachContractListeners();
                // Must be set before refreshViews, because updateTables and refreshIfForeground
                // return early while it is false.
                dataLoaded = true;
                if (debugEnabled) {
                    ConsoleLogger.println("[.]AO:@" + level + " display data");
                }
                refreshViews();
                refreshTables();
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - open view - set data");
        }
        greeksUpdater.setEnabled(true);

        // A reload is queued on the event thread after the lock is released, whether or not the
        // load succeeded.
        SwingUtils.invokeLater(
            new ReloadDataAction(this));
    }

    public void refreshViews() {
        updateTables();
        refreshIfForeground();
    }

    /**
     * Builds the subset of strikes to show: the price-centred window when a strike limit is
     * configured, otherwise a copy of every strike. It then keeps only the call and put records
     * for those strikes. A strike with only one side simply has no entry in the other map. Finally
     * it asks the pending-quote refresher to reset.
     */
    void updateTables() {
        if (disposed) {
            return;
        }
        if (!dataLoaded) {
            return;
        }

        Vector strikes;
        if (viewConfig.getStrikesNrLimit() > 0)
        {
            strikes = getStrikeWindow();
        } else
        {
            strikes = new Vector(this.strikes);
        }

        Hashtable calls = new Hashtable(0);
        Hashtable puts = new Hashtable(0);

        for (int strikePos = 0; strikePos < strikes.size(); strikePos++) {
            ContractCode code = (ContractCode) strikes.elementAt(strikePos);

            QuoteModel optionEntry = (QuoteModel) callContracts.get(code);
            if (optionEntry != null) {
                calls.put(code, optionEntry);
            }

            optionEntry = (QuoteModel) putContracts.get(code);
            if (optionEntry != null) {
                puts.put(code, optionEntry);
            }
        }

        // The strikes model gets both maps and the greeks cache; each side table gets only its own
        // map.
        strikesModel.load( getFutureKey(), strikes, calls, puts, greekHistory);
        callsModel.refreshData( calls, greekHistory);
        putsModel.refreshData( puts, greekHistory);
        if (quoteRefresher != null)
        {
            quoteRefresher.requestReset();
        }
    }

    /**
     * Recenters on the ATM row only while greekSide is FORE. When called off the event thread it
     * blocks in invokeAndWait until the recenter has run there.
     */
    void refreshIfForeground() {
        if (disposed) {
            return;
        }
        if (!dataLoaded) {
            return;
        }

        if (greekSide == TextLayer.FORE) {
            if (SwingUtils.isOnEventThread()) {
                this.centerOnFuturesLastRow();
            } else {
                SwingUtils.invokeAndWait(
                    new ReloadDataAltAction(this));
            }
        }
    }

    // strikes around the current price, limited to the configured number of strikes
    private Vector getStrikeWindow() {

        // The reference price is the "ls" field while the underlying is trading, otherwise the
        // "st" field.
        double ls;
        if (underlying.isTrading()) {
            ls = underlying.getValueFor("ls");
        } else {
            ls = underlying.getValueFor("st");
        }
        // Works on an array snapshot, so the loop below is not affected by changes to the vector.
        Object[] strikeCodes = strikes.toArray();

        double price = 0.0;
        int strikePos;
        int f;
        int e;
        // Finds the first strike whose price is not below the reference. If every strike is lower,
        // strikePos ends at the array length; a NaN reference makes the test fail at once, so
        // strikePos is 0.
        for (strikePos = 0; strikePos < strikeCodes.length; strikePos++) {
            price = ((ContractCode) strikeCodes[strikePos]).getPrice();
            if (!(price < ls)) {
                break;
            }
        }

        // Takes limit/2 strikes on each side of strikePos. With limit 5 and strikePos 10, the
        // window is 8..12. For an even limit, one end is trimmed: with limit 4 and an exact match
        // at index 10, the window is 9..12; otherwise it is 8..11.
        int limit = viewConfig.getStrikesNrLimit();
        f = strikePos - limit / 2;
        e = strikePos + limit / 2;
        if ((limit % 2) == 0) {
            if (price == ls) {
                f = f + 1;
            } else {
                e = e - 1;
            }
        }
        // Clamping at either end shortens the window rather than shifting it. An empty strike list
        // clamps e to -1, so the result is empty.
        if (f < 0) {
            f = 0;
        }

        if (e >= strikeCodes.length) {
            e = strikeCodes.length - 1;
        }

        Vector modelCodes = new Vector();
        for (int codeIndex = f; codeIndex <= e; codeIndex++) {
            modelCodes.addElement((ContractCode) strikeCodes[codeIndex]);
        }

        return modelCodes;
    }

    /**
     * Reports whether the ATM row no longer matches the row nearest the current price. The price
     * is "ls" or "st", as in getStrikeWindow, with "ps" used when that value is not a number.
     * Missing models or underlying, or any error, give false.
     */
    public boolean needsDataRebuild() {
        if ((strikesModel == null) || (underlying == null)) {
            return false;
        }

        try {
            int atmRow = strikesModel.getAtmRow();
            double ls;
            if (underlying.isTrading()) {
                ls = underlying.getValueFor("ls");
            } else {
                ls = underlying.getValueFor("st");
            }
            if (!underlying.isNumber(ls)) {
                ls = underlying.getValueFor("ps");
            }
            int nearestRow = strikesModel.findNearestRow(ls);
            return nearestRow != atmRow;
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "OptionsView - isOptionsTablesDataPreparationNeeded()");
            return false;
        }
    }

    public void applyFontWithSize(Font font, int size) {
        callsTable.applyFont(font, size);
        strikesTable.setStrikesFont(font, size);
        putsTable.applyFont(font, size);
    }

    public void applyFont(Font font) {

        if (font == null) {
            return;
        }

        callsTable.setOptionsFont(font);
        strikesTable.applyFont4(font);
        putsTable.setOptionsFont(font);

    }

    public int getRowHeight() {
        return strikesTable.getFontSize();
    }

    /**
     * With force, copies the calls horizontal position to puts and pairs the two scroll listeners.
     * When mirrored, the position is reflected: with min 0, max 500, visible 100 and calls at 50,
     * puts goes to 350; unmirrored, it goes to 50. Without force the pairing is removed. The
     * mirror flag is read from the properties on every call.
     */
    public void syncScrollPositions(boolean force) {
        if (force) {
            JScrollBar callsHScroll =
                callsScrollPane
                    .getHorizontalScrollBar();
            JScrollBar putsHScroll =
                putsScrollPane
                    .getHorizontalScrollBar();
            int move =
                callsHScroll.getValue();
            int min =
                callsHScroll.getMinimum();
            int max =
                callsHScroll.getMaximum();
            int ext =
                callsHScroll.getVisibleAmount();
            mirrorColumns =
                viewConfig.getProperties().getBoolean("Mirror Columns Calls and Puts");
            if (!mirrorColumns) {
                putsHScroll.setValue(min + move);
            } else {
                putsHScroll.setValue((max - ext) - min - move);
            }

            callsScrollListener.setPeer(putsScrollListener);
            putsScrollListener.setPeer(callsScrollListener);

        } else {
            callsScrollListener.setPeer(null);
            putsScrollListener.setPeer(null);
        }

    }

    public TablesManager getSettings() {
        return viewConfig;
    }

    public StrikesTableModel getStrikesModel() {
        return strikesModel;
    }

    public OptionsTableModel getCallsModel() {
        return callsModel;
    }

    public OptionsTableModel getPutsModel() {
        return putsModel;
    }

    /**
     * Detaches quote listeners while the maps still hold the records, and unregisters the keys at
     * currentLevel before that level is cleared. It then empties the maps, the strikes and the
     * three models. It needs the models to exist, so it must not run before buildLayout.
     */
    public void releaseData() {
        detachContractListeners();

        // Dropping the page means the next getWhatIfPage call builds a fresh one.
        if( whatIfPage != null){
            whatIfPage.removeListener(this);
            whatIfPage = null;
        }

        if ((pendingContracts != null) && (currentLevel != null)) {
           if (debugEnabled) {
                StringBuilder log = StringBuilderPool.borrow();
                log.append("[.]AO:@" + currentLevel + " unregister contracts:");
                for (int keyIndex = 0; keyIndex < pendingContracts.size(); keyIndex++) {
                    if (keyIndex > 0) {
                        log.append(", ");
                    }
                    log.append(pendingContracts.get(keyIndex));
                }
                ConsoleLogger.println(log.toString());
                StringBuilderPool.recycle(log);
            }
            engine.getQuoteHandler().unregisterQuotes(pendingContracts,currentLevel);
        }
        if ((callContracts != null) && (callContracts.size() > 0)) {
            callContracts.clear();
        }
        if ((putContracts != null) && (putContracts.size() > 0)) {
            putContracts.clear();
        }
        if ((strikes != null) && (strikes.size() > 0)) {
            strikes.clear();
        }
        strikesModel.clear();
        callsModel.clearData();
        putsModel.clearData();

        greekHistory.clear();
        // Cleared last so a later setGreekSideFlag with a level takes the first-load path through
        // WaitAndLoadTask.
        currentLevel = null;
    }

    /**
     * Runs once; the disposed flag makes later calls return. Data is released first, then timers,
     * listeners and buttons. The host references are dropped last, and isWhatIfDisabled then
     * becomes true.
     */
    @Override
    public void dispose() {
        if (disposed)
        {
            return;
        }
        disposed = true;
        releaseData();

        greeksUpdater.release();

        greeksRefresher.cancel();
        greeksRefresher.cancelSafely();

        // The what-if index exists only if getOptionQuotesForWhatIf or getOptionForWhatIf was
        // called.
        if( optionLookup != null ){
            optionLookup.release();
            optionLookup = null;
        }

        callsSpacer.removeMouseListener(callsDragHandler);
        callsSpacer.removeMouseMotionListener(callsDragHandler);
        putsSpacer.removeMouseListener(putsDragHandler);
        putsSpacer.removeMouseMotionListener(putsDragHandler);

        if (scrollSyncListener != null) {
            strikesScrollModel.removeChangeListener(scrollSyncListener);
            callsScrollModel.removeChangeListener(scrollSyncListener);
            putsScrollModel.removeChangeListener(scrollSyncListener);
            scrollSyncListener = null;
        }

        // Repeats the constructor's check, so the refresher and registry are only touched when
        // they were created; this relies on the check giving the same answer as at construction.
        if (FeatureGate.hasActiveAccount()) {
            quoteRefresher.cancel();
            quoteRefresher.cancelSafely();
            whatIfRegistry.removeListener(whatIfListener);
            OrderEntryController.getInstance()
                .removeListener(whatIfListener);
        }
        strikesTable.removeKeyListener(keyHandler);

        callsTable.removeKeyListener(keyHandler);
        putsTable.removeKeyListener(keyHandler);

        strikesModel.dispose();
        callsModel.dispose();
        putsModel.dispose();

        unitUpButton.removeFireListener(this);
        pageUpButton.removeFireListener(this);
        unitDownButton.removeFireListener(this);
        pageDownButton.removeFireListener(this);
        recenterButton.removeFireListener(this);

        recenterButton.dispose();
        unitUpButton.dispose();
        pageUpButton.dispose();
        unitDownButton.dispose();
        pageDownButton.dispose();

        if (listenerList != null) {
            listenerList.release();
            listenerList = null;
        }
        // The listener is removed before the cache is released, so no refresh can reach this view
        // during release.
        greekHistory.removeUpdateListener(greekHistoryListener);
        greekHistoryListener = null;
        greekHistory.release();
        roiSource = null;
        whatIfFactory = null;
        viewContext = null;
        frameHost = null;
        dropContext = null;
    }

    /**
     * Uses the custom volatility and greeks series of the view's future series and the CALL type,
     * or the default ones when there is no series. Columns are not created from the model, because
     * the column layout is managed by the table. There is no vertical bar, since vertical
     * scrolling follows the shared scroll models.
     */
    private void createCallsTable() {
        ContractVolatility callsVol = null;
        GreeksSeries series = null;
        OptionKey key = getFutureSeries();
        if (key != null) {
            callsVol =
                CustomVolatilityManager
                    .getInstance()
                    .getVolatility(
                    key.getUnderlying(),
                    key.toString(),
                    OptionType.CALL);
            series =
                GreeksRegistry
                    .getInstance()
                    .getSeries( key.getUnderlying(), key.toString(), OptionType.CALL);
        } else {
            callsVol =
                CustomVolatilityManager
                    .getInstance()
                    .getDefaultVolatility();
            series =
                GreeksRegistry
                    .getInstance()
                    .getDefaultSeries();
        }
        callsModel =
            new OptionsTableModel(
                SeriesKind.Call,
                this,
                callsVol,
                series);

        callsTable =
            new OptionsTable( frameHost, callsModel, this, tableLinker, viewContext);

        // Registering with the broadcaster links this table with the strikes and puts tables.
        tableLinker.addView(callsTable);

        tableMouseListener = new MouseFocusListener(this);
        callsTable.addMouseListener(tableMouseListener);
        callsTable.addMouseWheelListener(this);
        callsTable.setAutoCreateColumnsFromModel(false);

        callsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        callsScrollPane = new StyledScrollPane(callsTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        JScrollBar callsHScroll = callsScrollPane.getHorizontalScrollBar();
        // The horizontal bar's listener is what syncScrollPositions pairs with the puts side.
        callsScrollListener = new ScrollBarSyncListener(this, callsHScroll);
        callsHScroll.addAdjustmentListener(callsScrollListener);

    }

    /**
     * With a future series, each side gets its own PUT and CALL volatility and series; without
     * one, both sides share the same default objects. Selection changes here drive valueChanged,
     * which mirrors the selected row into the side tables.
     */
    private void createStrikesTable() {

        ContractVolatility strikesPutsVol = null;
        ContractVolatility strikesCallsVol = null;
        GreeksSeries putsSeries = null;
        GreeksSeries callsSeries = null;
        OptionKey key = this.getFutureSeries();
        if (key != null) {
            strikesPutsVol =
                CustomVolatilityManager
                    .getInstance()
                    .getVolatility(
                    key.getUnderlying(),
                    key.toString(),
                    OptionType.PUT);
            strikesCallsVol =
                CustomVolatilityManager
                    .getInstance()
                    .getVolatility(
                    key.getUnderlying(),
                    key.toString(),
                    OptionType.CALL);
            putsSeries =
                GreeksRegistry
                    .getInstance()
                    .getSeries( key.getUnderlying(), key.toString(), OptionType.PUT);
            callsSeries =
                GreeksRegistry
                    .getInstance()
                    .getSeries( key.getUnderlying(), key.toString(), OptionType.CALL);
        } else {
            strikesPutsVol =
                CustomVolatilityManager
                    .getInstance()
                    .getDefaultVolatility();
            // Both sides share one default object, so a change through either side affects the
            // other.
            strikesCallsVol = strikesPutsVol;
            putsSeries =
                GreeksRegistry
                    .getInstance()
                    .getDefaultSeries();
            callsSeries = putsSeries;
        }

        strikesModel =
            new StrikesTableModel(
                viewConfig,
                this,
                strikesPutsVol,
                strikesCallsVol,
                putsSeries,
                callsSeries,
                key != null ? key.toString() : null);
        strikesTable =
            new StrikesTable(
                frameHost,
                viewConfig.getContext(),
                strikesModel,
                this,
                tableLinker,
                viewContext);
        tableLinker.addView(strikesTable);

        tableMouseListener = new MouseFocusListener(this);
        strikesTable.addMouseListener(tableMouseListener);
        strikesTable.addMouseWheelListener(this);
        strikesTable.getSelectionModel().addListSelectionListener(this);
        // Resizing a strikes column takes space from the next column, keeping the total width
        // fixed to what sizeStrikesTable sets.
        strikesTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        strikesScrollPane = new StyledScrollPane(strikesTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        sizeStrikesTable();

    }

    /**
     * Fixes the strikes scroll pane at 100 pixels per column with zero height; for example, 6
     * columns give a fixed width of 600.
     */
    private void sizeStrikesTable() {
        int len = strikesModel.getColumnModel().getColumnCount() * 100;
        Dimension size = new Dimension(len, 0);
        strikesScrollPane.setMinimumSize(size);
        strikesScrollPane.setMaximumSize(size);
        strikesScrollPane.setPreferredSize(size);
    }

    private void createPutsTable() {
        ContractVolatility vol = null;
        GreeksSeries series = null;
        OptionKey key = this.getFutureSeries();
        if (key != null) {
            vol =
                CustomVolatilityManager
                    .getInstance()
                    .getVolatility(
                    key.getUnderlying(),
                    key.toString(),
                    OptionType.PUT);
            series =
                GreeksRegistry
                    .getInstance()
                    .getSeries( key.getUnderlying(), key.toString(), OptionType.PUT);
        } else {
            vol =
                CustomVolatilityManager
                    .getInstance()
                    .getDefaultVolatility();
            series =
                GreeksRegistry
                    .getInstance()
                    .getDefaultSeries();
        }

        putsModel =
            new OptionsTableModel(
                SeriesKind.Put,
                this,
                vol,
                series);

        putsTable =
            new OptionsTable( frameHost, putsModel, this, tableLinker, viewContext);

        tableLinker.addView(putsTable);

        tableMouseListener = new MouseFocusListener(this);
        putsTable.addMouseListener(tableMouseListener);
        putsTable.addMouseWheelListener(this);
        putsTable.setAutoCreateColumnsFromModel(false);
        putsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        putsScrollPane = new StyledScrollPane(putsTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        JScrollBar putsHScroll = putsScrollPane.getHorizontalScrollBar();
        putsScrollListener = new ScrollBarSyncListener(this, putsHScroll);
        putsHScroll.addAdjustmentListener(putsScrollListener);

    }

    /**
     * Creates the strikes table first, then the toolbar and the side tables, then the shared
     * scroll models, and lays out calls, spacer, strikes, spacer and puts from left to right. A
     * Swing component has only one parent, so each later add of toolbarPanel moves it: first into
     * tablesPanel, then into the calls title, then into the puts title when calls are hidden.
     */
    private void buildLayout() {
        tablesPanel = new JPanel();

        createStrikesTable();

        callsLabel =
            new AutoSizeLabel(
                Messages.getMessage("Options", "Calls"));
        callsLabel.setAlignmentX(LEFT_ALIGNMENT);
        callsLabel.setFont(headerFont);
        callsLabel.setFixedWidth(100);
        callsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        callsGlue = Box.createHorizontalGlue();

        putsLabel =
            new AutoSizeLabel(
                Messages.getMessage("Options", "Puts"));
        putsLabel.setAlignmentX(LEFT_ALIGNMENT);
        putsLabel.setFont(headerFont);
        putsLabel.setFixedWidth(100);
        putsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        putsGlue = Box.createHorizontalGlue();

        pageDownButton = new IconButton("Page Down", IconLoader.loadIcon("w"));
        pageDownButton.moveBy(20, 15);
        pageDownButton.setBorderPainted(false);
        pageDownButton.setToolTipText(
            Messages.getMessage("Options", "scroll_down_one_page"));
        pageDownButton.addFireListener(this);
        pageDownButton.setFocusable(true);
        pageDownButton.setFireOnPress(true);

        unitDownButton = new IconButton("Unit Down", IconLoader.loadIcon("v"));
        unitDownButton.moveBy(20, 15);
        unitDownButton.setBorderPainted(false);
        unitDownButton.setToolTipText(
            Messages.getMessage("Options", "scroll_down_one_line"));
        unitDownButton.addFireListener(this);
        unitDownButton.setFocusable(true);
        unitDownButton.setFireOnPress(true);

        ImageIcon icon =
            ImageTools.colorizeIcon(
                IconLoader.loadIconScaled("gray_dot", 5.0F),
                Color.BLACK);

        recenterButton = new IconButton("recenter manually to strike", icon);
        recenterButton.moveBy(20, 15);
        recenterButton.setBorderPainted(false);
        String toolTip = Messages.getMessage("General", "id_recenter_strikes");
        recenterButton.setToolTipText(toolTip);
        recenterButton.addFireListener(this);
        recenterButton.setFocusable(true);
        recenterButton.setFireOnPress(true);

        JLabel help = new JLabel("Help");
        help.setHorizontalAlignment(JLabel.CENTER);
        help.setOpaque(true);
        help.setBackground(Color.RED);
        help.setForeground(Color.WHITE);
        help.setFont(FontFactory.deriveFontByStyle(help.getFont(), FontStyle.STYLE_BOLD));
        help.addMouseListener(new HelpLabelMouseListener(this, help));
        help.setBorder(BorderFactory.createEtchedBorder());
        help.setToolTipText("Trigger usage help");

        Dimension labelSize = new Dimension(50, 15);
        help.setMinimumSize(labelSize);
        help.setMaximumSize(labelSize);
        help.setPreferredSize(labelSize);

        unitUpButton = new IconButton("Unit Up", IconLoader.loadIcon("^"));
        unitUpButton.moveBy(20, 15);
        unitUpButton.setBorderPainted(false);
        unitUpButton.setToolTipText(Messages.getMessage("Options", "scroll_up_one_line"));
        unitUpButton.addFireListener(this);
        unitUpButton.setFocusable(true);
        unitUpButton.setFireOnPress(true);

        pageUpButton = new IconButton("Page Up", IconLoader.loadIcon("m"));
        pageUpButton.moveBy(20, 15);
        pageUpButton.setBorderPainted(false);
        pageUpButton.setToolTipText(Messages.getMessage("Options", "scroll_up_one_page"));
        pageUpButton.addFireListener(this);
        pageUpButton.setFocusable(true);
        pageUpButton.setFireOnPress(true);

        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));

        toolbarPanel.add(Box.createHorizontalStrut(10));
        toolbarPanel.add(callsLabel);
        toolbarPanel.add(callsGlue);
        toolbarPanel.add(pageDownButton);
        toolbarPanel.add(Box.createHorizontalStrut(3));
        toolbarPanel.add(unitDownButton);
        toolbarPanel.add(Box.createHorizontalStrut(3));
        toolbarPanel.add(recenterButton);
        toolbarPanel.add(Box.createHorizontalStrut(3));
        if( ProductConfig.isQtBased()){
            toolbarPanel.add(help);
            toolbarPanel.add(Box.createHorizontalStrut(3));
        }
        toolbarPanel.add(unitUpButton);
        toolbarPanel.add(Box.createHorizontalStrut(3));
        toolbarPanel.add(pageUpButton);
        toolbarPanel.add(putsGlue);
        toolbarPanel.add(putsLabel);
        toolbarPanel.add(Box.createHorizontalStrut(10));

        tablesPanel.setLayout(new BorderLayout());
        tablesPanel.add(toolbarPanel, BorderLayout.NORTH);
        tablesPanel.add(strikesScrollPane, BorderLayout.CENTER);
        createCallsTable();
        callsPanel = buildCallsPanel();
        createPutsTable();
        putsPanel = buildPutsPanel();

        // Must follow buildCallsPanel and buildPutsPanel, because applyHeaderFont sets fonts on
        // the title labels they create.
        setFontSize(getRowHeight());

        // Each bar's model is kept in a field so onScrollModelChanged can compare the changed
        // model with each of them by identity.
        strikesScrollModel =
            strikesScrollPane
                .getVerticalScrollBar()
                .getModel();

        strikesScrollPane
            .getVerticalScrollBar()
            .setModel( this.strikesScrollModel);
        ((ScrollTrackingTable)strikesTable).setScrollPane(strikesScrollPane);

        callsScrollModel =
            callsScrollPane
                .getVerticalScrollBar()
                .getModel();

        callsScrollPane
            .getVerticalScrollBar()
            .setModel( this.callsScrollModel);
        ((ScrollTrackingTable)callsTable).setScrollPane(callsScrollPane);

        putsScrollModel =
            putsScrollPane
                .getVerticalScrollBar()
                .getModel();

        putsScrollPane.getVerticalScrollBar().setModel(
            this.putsScrollModel);
        ((ScrollTrackingTable)putsTable).setScrollPane(putsScrollPane);

        // One listener watches all three models and passes the changed model on to
        // onScrollModelChanged.
        scrollSyncListener =
            new ScrollModelListener(this);

        strikesScrollModel.addChangeListener(scrollSyncListener);
        callsScrollModel.addChangeListener(scrollSyncListener);
        putsScrollModel.addChangeListener(scrollSyncListener);

        // The struts are zero wide; only the two 3-pixel spacers add gaps between the panels.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        ComponentPanel innerPanel = new ComponentPanel();

        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(Box.createHorizontalStrut(0));
        innerPanel.add(callsPanel);
        innerPanel.add(Box.createHorizontalStrut(0));
        innerPanel.add(callsSpacer);
        innerPanel.add(Box.createHorizontalStrut(0));
        innerPanel.add(tablesPanel);
        innerPanel.add(Box.createHorizontalStrut(0));
        innerPanel.add(putsSpacer);
        innerPanel.add(Box.createHorizontalStrut(0));
        innerPanel.add(putsPanel);
        innerPanel.add(Box.createHorizontalStrut(0));
        this.add(innerPanel);

    }

    /**
     * Prints a PcrTablePanel built over this view, in landscape.
     */
    public void printView() {
        PageRenderer componentToPrint = new PcrTablePanel(this);
        Printer.getInstance().printDefault(componentToPrint, Printer.landscape);
    }

    /**
     * Only "Help" has an effect; it opens a fixed help page in the active window's browser.
     * "Calls" and "Puts" are accepted and ignored.
     */
    @Override
    public void handle(Object cmd) {
        String s = cmd.toString();
        if (s.equals("Calls")) {

        } else if (s.equals("Puts")) {

        } else if (s.equals("Help")) {
            FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
            descriptor.enableBrowserControls(true);
            descriptor.setUrlString("http://203.0.113.10/pages/optionhelp.html");
            BrowserHelper.showBrowserInActiveWindow(descriptor);
        }
    }

    /**
     * The width has a floor of 15 pixels per strike column: with 6 columns, a request of 50
     * becomes 90. Minimum, maximum and preferred width are all set, so the layout keeps exactly
     * this width.
     */
    public void setTablesWidth(int width) {
        int setWidth = Math.max(width, (strikesModel.getColumnCount() * 15));
        tablesPanel.setMinimumSize(new Dimension(setWidth, tablesPanel.getMinimumSize().height));
        tablesPanel.setMaximumSize(new Dimension(setWidth, tablesPanel.getMaximumSize().height));
        tablesPanel.setPreferredSize(new Dimension(setWidth, tablesPanel.getPreferredSize().height));
        tablesPanel.revalidate();
    }

    public int getPreferredWidth() {
        Dimension dimension = tablesPanel.getPreferredSize();
        return (int) dimension.getWidth();
    }

    /**
     * The new width is passed to the other panes only when it actually changed. A drag that hits
     * the floor leaves the width unchanged, so nothing is propagated.
     */
    void adjustWidth(int delta) {
        int width =
            (int) tablesPanel.getPreferredSize().getWidth();

        setTablesWidth(width + delta);

        int newWidth = (int) tablesPanel.getPreferredSize().getWidth();
        if (newWidth != width) {
            viewConfig.propagatePaneWidth(newWidth, this);
        }
    }

    /*
     *   Implement Button Interface
     */
    @Override
    public void actionPerformed(String parameter) {
        // Matches the button names given in buildLayout and queues the matching action on the
        // event thread. The recenter name is checked separately and runs at once on the caller's
        // thread. mouseWheelMoved reuses the "Unit Down" and "Unit Up" names.
        if (parameter.equals("Unit Down")) {
            SwingUtils.invokeLater(
                new ScrollUpAction(this));
        } else if (parameter.equals("Page Down")) {
        	SwingUtils.invokeLater(new PageDownAction(this));
        } else if (parameter.equals("Page Up")) {
        	SwingUtils.invokeLater(
                new PageUpAction(this));
        } else if (parameter.equals("Unit Up")) {
            unitUpButton.setFireOnPress(true);
            SwingUtils.invokeLater(
                new ResetRowHeightsAction(this));
        }
        if (parameter.equals("recenter manually to strike")) {
            centerOnFuturesLastRow();
        }
    }

    /**
     * Uses the strikes scroll state, or the calls state when the strikes panel is hidden. Down is
     * enabled while value plus visible height is below the maximum, and up while value is above
     * the minimum. For example, value 0, height 300 and max 800 enable only down. Recenter is
     * enabled if either direction is.
     */
    public void updateScrollButtons() {
        int value = strikesScrollModel.getValue();
        int height = strikesTable.getVisibleRect().height;
        int minY = strikesScrollModel.getMinimum();
        int maxY = strikesScrollModel.getMaximum();
        if (!showSide) {
            value = callsScrollModel.getValue();
            height = callsTable.getVisibleRect().height;
            minY = callsScrollModel.getMinimum();
            maxY = callsScrollModel.getMaximum();
        }
        boolean canScrollDown = (value + height) < maxY;
        unitDownButton.setEnabled(canScrollDown);
        pageDownButton.setEnabled(canScrollDown);
        boolean canScrollUp = value > minY;
        pageUpButton.setEnabled(canScrollUp);
        unitUpButton.setEnabled(canScrollUp);
        recenterButton.setEnabled((canScrollDown || canScrollUp));
    }

    /*
     *   End Implement Button Interface
     */
    void onScrollModelChanged(BoundedRangeModel model) {
        // Copies the changed value to every other model, skipping the source and any hidden side,
        // so all visible tables show the same rows. Errors are reported rather than thrown, so a
        // listener failure does not break the scroll.
        try {
            int value = model.getValue();
            if (strikesScrollModel != model) {
                strikesScrollModel.setValue(value);
            }
            if (callsScrollModel != model && isShowCalls()) {
                callsScrollModel.setValue(value);
            }
            if (putsScrollModel != model && isShowPuts()) {
                putsScrollModel.setValue(value);
            }
            updateScrollButtons();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - table scroll synchronization");
        }
    }

    @Override
    protected void onRightClick() {
        updateScrollButtons();
    }

    /*
     *   Implement List Selection Listener Interface
     */
    @Override
    public void valueChanged( ListSelectionEvent e) {
        // Copies the strikes selection into both side tables at the same row index; the range
        // check is against the strikes table's row count.
        int selectedRow = strikesTable.getSelectedRow();
        if ((selectedRow >= 0) && (selectedRow < strikesTable.getRowCount())) {
            callsTable.setRowSelectionInterval(selectedRow,selectedRow);
            putsTable.setRowSelectionInterval(selectedRow,selectedRow);
        }
    }

    /**
     * While paused this only records that a refresh is owed; setUpdatesPaused(false) later pays
     * it.
     */
    public void resumeUpdates() {
        if (updatesPaused)
        {
            refreshPending = true;
        } else
        {
            updateGreeks(false);
            strikesModel.resume();
        }
    }

    /**
     * Recomputes greeks at once, ignoring the pause state.
     */
    public void forceGreeksUpdate() {
        updateGreeks(true);
    }

    /**
     * Collects the contract names of the selection in the focused table. In the strikes table, a
     * column left of the strike column gives the call and a column right of it gives the put.
     * Column 0 or the strike column itself gives both, when present. With no table focused, it
     * uses the strikes row for both sides. Any error is swallowed, so the list may be partial or
     * empty.
     */
    public ObjectListView getOptionQuotes() {
        ObjectList ref
            = new ObjectList();
        try {
            if (callsTable.isFocusOwner()) {
                ref.add(callsModel
                        .getOptionQuote(callsTable.getSelectedRow())
                        .getUnderlying()
                        .toString());
            } else if (putsTable.isFocusOwner()) {
                ref.add(putsModel
                        .getOptionQuote(putsTable.getSelectedRow())
                        .getUnderlying()
                        .toString());
            } else if (strikesTable.isFocusOwner()) {
                int row = strikesTable.getSelectedRow();
                int col = strikesTable.getSelectedColumn();
                int strikeCol =
                    strikesTable.getColumnModel().getColumnIndex(
                    OptionColumn.STRIKE_COLUMN.getLocalizedName());
                // For example, with the strike column at index 3, column 1 returns the call and
                // column 5 the put.
                if ((col > 0) && (col < strikeCol)) {
                    ref.add(callsModel
                            .getOptionQuote(row)
                            .getUnderlying()
                            .toString());
                } else if ((col > 0) && (col > strikeCol)) {
                    ref.add(putsModel
                            .getOptionQuote(row)
                            .getUnderlying()
                            .toString());
                } else {
                    QuoteModel quote;
                    quote = callsModel.getOptionQuote(row);
                    if (quote != null) {
                        ref.add(quote.getUnderlying().
                                toString());
                    }
                    quote = putsModel.getOptionQuote(row);
                    if (quote != null) {
                        ref.add(quote.getUnderlying().
                                toString());
                    }
                }
            } else {
                ref.add(callsModel
                        .getOptionQuote(strikesTable.getSelectedRow())
                        .getUnderlying()
                        .toString());
                ref.add(putsModel
                        .getOptionQuote(strikesTable.getSelectedRow())
                        .getUnderlying()
                        .toString());
            }
        } catch (Throwable pr) {
        }
        return ref.getView();
    }

    /**
     * Returns the call and put at the selected row, keyed by OptionType. The row falls back to 0
     * when nothing is selected. When the strikes table is focused, the row is read
     * from the calls table. Errors leave the map partly filled.
     */
    public Hashtable getSelectedContractsByType() {
        Hashtable ref = new Hashtable(2);
        int row = 0;
        try {
            if (callsTable.isFocusOwner()) {
                row = callsTable.getSelectedRow();
            } else if (putsTable.isFocusOwner()) {
                row = putsTable.getSelectedRow();
            } else if (strikesTable.isFocusOwner()) {
                row = callsTable.getSelectedRow();
            } else if (callsTable.getSelectedRow() >= 0) {
                row = callsTable.getSelectedRow();
            } else if (strikesTable.getSelectedRow() >= 0) {
                row = strikesTable.getSelectedRow();
            } else if (putsTable.getSelectedRow() >= 0) {
                row = putsTable.getSelectedRow();
            }
            if (row < 0) {
                row = 0;
            }
            QuoteModel quote;
            quote = callsModel.getOptionQuote(row);
            if (quote != null) {
                ref.put(OptionType.CALL, quote);
            }
            quote = putsModel.getOptionQuote(row);
            if (quote != null) {
                ref.put(OptionType.PUT, quote);
            }
        } catch (Throwable e) {}
        return ref;
    }

    /**
     * The focused side wins; otherwise the side with a selection, calls first. An empty string
     * means no side is selected.
     */
    public String getSelectedSideName() {

        if (callsTable.isFocusOwner()) {
            return OptionType.CALL.toString();
        } else if (putsTable.isFocusOwner()) {
            return OptionType.PUT.toString();
        } else if (callsTable.getSelectedRow() >= 0) {
            return OptionType.CALL.toString();
        } else if (putsTable.getSelectedRow() >= 0) {
            return OptionType.PUT.toString();
        } else {
            return "";
        }
    }

    /**
     * Show and hide notifications need no work in this view.
     */
    public void onShown( boolean maximized) {}

    public void onHidden( boolean minimized) {}

    /**
     * When an active what-if page exists, greeks come from its recalculated positions; otherwise
     * every strike is recomputed from the underlying and both maps. Errors are reported, so
     * callers such as recalculateGreeksQuietly always get control back.
     */
    private void updateGreeks(boolean force) {
        if (disposed) {
            return;
        }

        try {
            if (underlying == null) {
                return;
            }
            if ((whatIfPage != null) && whatIfPage.isActive()) {
                whatIfPage.recalculate();
                greeksUpdater.updateFromWhatIf(whatIfPage);
            } else {
                greeksUpdater.updateAllStrikes(underlying, putContracts, callContracts);

            }

        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "update greeks");
        }
    }

    public PricingModel getPricingModel() {
        return pricingModel;
    }

    public PricingModel getDefaultModel() {
        return defaultModel;
    }

    /**
     * Returns the loaded rate, unless the rate source holds a rate that is not its default, in
     * which case that rate wins.
     */
    @Override
    public double getPrice() {
        double result = roi;
        try {
            InterestRateSettings settings = this.roiSource;
            if ((settings != null) && (!settings.isDefaultRate())) {
                result = settings.getRate();
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "AO - option view - roi");
        }
        return result;
    }

    public float getRoi() {
        return roi;
    }

    /**
     * Recomputes the rate from the first record that has an expiry, calls first. Hashtable gives
     * no fixed iteration order, so which record is used is not defined. Empty maps return at once.
     * An unchanged or NaN rate leaves everything as it was. A new rate recalculates greeks only
     * while updates are not paused, and unlike loadContracts it is not pushed into roiSource.
     */
    public void updateDefaultRoi() {
        try {
            int callsNr =
                (callContracts == null) ? 0 : callContracts.size();
            int putsNr = (putContracts == null) ? 0 : putContracts.size();
            if ((callsNr == 0) && (putsNr == 0)) {
                return;
            }

            float oldRoi = this.roi;
            Iterator recs =
                (callsNr > 0) ?
                    callContracts.values().iterator() :
                    putContracts
                        .values()
                        .iterator();
            DateTime expiry = null;

            while ((expiry == null) && recs.hasNext()) {
                expiry =
                    ((QuoteModel) recs.next()).getExpiry();
            }

            if (expiry == null) {
                expiry = new DateTime();
            }

            float newRoi =
                ServerAPI
                    .getInstance()
                    .getContractsHandler()
                    .getPerpetualMapper()
                    .getHelper()
                    .getRoi(
                    underlying
                        .getUnderlying()
                        
                        .getCurrency()
                        .getCurrency()
                        .getCode(),
                    expiry);
            if (Float.compare(oldRoi, newRoi) == 0) {
                return;
            }

            if (Float.isNaN(newRoi)) {
                return;
            }

            this.roi = newRoi;
            if (!updatesPaused) {
                updateGreeks(true);
            }

        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "AO: update default ROI in view");
        }
    }

    public void setDisplayMode(boolean parity, boolean percents) {
        strikesModel.cloneVolatilities(parity, percents);
    }

    public void refreshStrikesModel() {
        strikesModel.clearVolatilities();
    }

    public void setGreekColumns(boolean parity) {
        strikesModel.cloneDte(parity);
    }

    /**
     * Reacts only when the update carries the "ak", "bd" or "st" keys. It finds the strike by
     * number with a linear search and recomputes greeks for that strike alone. A record whose
     * strike is not loaded is ignored. Every error is swallowed, so a bad update never reaches the
     * quote source.
     */
    @Override
    public void onUnderlyingUpdated( QuoteModel entry,
            ObjectListView update) {
        try {
            boolean ask =
                (update.indexOf("ak") >= 0);
            boolean bid = (update.indexOf("bd") >= 0);
            boolean last = (update.indexOf("st") >= 0);
            if (!ask && !bid && !last)
            {
                return;
            }
            ContractDetails optionData =
                (ContractDetails) entry.getUnderlying();
            int iterPos;
            ContractCode code = null;
            for (iterPos = 0; iterPos < strikes.size(); iterPos++) {
                ContractCode iter = (ContractCode) strikes.elementAt(iterPos);
                if (iter.getNumber() == optionData.getTimestamp()) {
                    code = iter;
                    break;
                }
            }
            if(code == null)
            {
            	return;
            }
            greeksUpdater.updateStrike(underlying, entry, code);
            if (quoteRefresher != null)
            {
                quoteRefresher.addContract(entry.getUnderlying());
            }
            // Only changes that include the "vl" key notify the registered refresh listeners.
            if( hasListeners() && update.indexOf("vl") >= 0){
                notifyListeners();
            }
        } catch (Throwable err) {
        }
    }

    /**
     * The per-field callbacks are not used by this view; it works from the key list in
     * onUnderlyingUpdated.
     */
    @Override
    public void onFieldReplaced( QuoteModel entry,String keyName, double oldValue, double newValue,
            long time, int type) {
    }

    @Override
    public void onFieldDeleted( QuoteModel entry, String keyName, double value,  long time, int type) {
    }

    @Override
    public void onFieldInserted( QuoteModel entry, String keyName, double value, long time,
            int type) {
    }

    /**
     * Both sides use one quote listener, this view, for every record.
     */
    private void attachContractListeners() {
        attachListeners(callContracts);
        attachListeners(putContracts);
    }

    private void detachContractListeners() {
        detachListeners(callContracts);
        detachListeners(putContracts);
    }

    private void attachListeners(Hashtable contracts) {
        if (contracts == null) {
            return;
        }

        // Iterates over an array copy of the values, so the map is not walked while listeners are
        // added or removed.
        Object[] values = contracts.values().toArray();
        for (Object value : values) {
            ((QuoteModel) value).addListener(this);
        }
    }

    private void detachListeners(Hashtable contracts) {
        if (contracts == null)
        {
            return;
        }

        Object[] values = contracts.values().toArray();
        for (Object value : values) {
            ((QuoteModel) value).removeListener(this);
        }
    }

    /**
     * With "Default Model" off, the model is the one set in the properties. With it on, the model
     * is mapped from the tracker's leg-source name; when there is no tracker name, the model is
     * left as it was. A null result always falls back to defaultModel, even after an error.
     */
    private void updatePricingModelFromProperties() {
        try {
            String track = null;
            if (viewConfig != null) {
                OrderBook tracker;
                tracker = viewConfig.getPriceTracker();
                if (tracker != null) {
                    LegSource src = tracker.getLegSource();
                    if (src != null)
                    {
                        track =
                            src.getName();
                    }
                }

                if (!(Boolean) viewConfig
                    .getProperties()
                    .getPropertyStore()
                    .getProperty(
                    "Default Model").getValue()) {
                    pricingModel =
                        viewConfig.getProperties().getGreeksModel();
                } else if (track != null) {
                    pricingModel =
                        PricingModel.fromName(viewConfig
                            .getConfigSource()
                            .getGreeksSettings()
                            .getModel(track));
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report( e, getClass(), "AO - update pricing model from properties");
        }
        if (pricingModel == null) {
            pricingModel = defaultModel;
        }
    }

    /**
     * Reapplies the settings in order: the model first, then the table settings and strike width,
     * then the greeks flags. The flags are handed to the greeks updater, and the greeks history is
     * refreshed last. A disposed view returns, and errors are reported.
     */
    public void refreshProperties() {
        try {
            if (disposed) {
                return;
            }
            updatePricingModelFromProperties();

            callsTable.enableMultiSelect();
            strikesTable.reloadSettings();
            putsTable.enableMultiSelect();

            sizeStrikesTable();
            // Runs at once on the event thread, or is queued there from any other thread.
            SwingUtils.invokeNowOrLater(new RefreshAction(this));

            TableProperties props = viewConfig.getProperties();
            bidAskFuturesGreeks = props.getBoolean( "greeks_bid_ask_futures");
            bidAskOptionsGreeks = props.getBoolean( "greeks_bid_ask_options");
            calendarDayGreeks = props.getBoolean( "Greeks_using_calendar_days");
            dynamicTimeDecay = props.getBoolean("Use dynamic time decay");
            ignoreSuspendResume = props.getBoolean("Ignore suspend-resume period");
            greeksUpdater.configure( viewConfig.getConfigSource().getGreeksSettings(),
                    new ValueSelector(dynamicTimeDecay,calendarDayGreeks,ignoreSuspendResume));

            refreshGreekHistory();

        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "AO - refresh properties in view");
        }
    }

    final void refreshGreekHistory() {
        // Off the event thread the work is queued, because it reads the table column models.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new RefreshSecondAction(this));
        } else {
            try {
                boolean enable = false;
                // Settlement mode is enabled when the volatility minichart column is shown
                // anywhere: on either side of the strikes table, or in either side table.
                enable = (strikesModel.indexOfColumnInSide(OptionColumn.VOLATILITY_MINICHART_COLUMN,false) >= 0) || (strikesModel.indexOfColumnInSide(OptionColumn.VOLATILITY_MINICHART_COLUMN,true) >= 0) || (callsModel.getColumnIndex(OptionColumn.VOLATILITY_MINICHART_COLUMN) >= 0) || (putsModel.getColumnIndex(OptionColumn.VOLATILITY_MINICHART_COLUMN) >= 0);

                greekHistory.setSettlementMode(enable);

            } catch (Throwable err) {
                ErrorReporter.report(err, getClass(), "AO - refresh greek history in view");
            }
        }
    }

    public StrikesTable getStrikesTable() {
        return strikesTable;
    }

    public OptionsTable getCallsTable() {
        return callsTable;
    }

    public OptionsTable getPutsTable() {
        return putsTable;
    }

    /**
     * Scrolls so the ATM row is near the middle of the visible rows. With ATM row 20, row height
     * 16 and a 160-pixel window, 10 rows fit, the top row becomes 15, and all models move to min
     * plus 240. Nothing scrolls when every row fits or the window is not yet laid out.
     */
    final void centerOnFuturesLastRow() {
        if (this.disposed) {
            return;
        }

        try {
            int row = strikesModel.getAtmRow();
            int rh = strikesTable.getRowHeight();
            int tableWindow;
            tableWindow =
                    (int) strikesTable.getVisibleRect().getHeight();
            // With the strikes panel hidden, the window height is taken from the visible side
            // table, calls first.
            if (!showSide) {
                if (isShowCalls()) {
                    tableWindow =
                        (int) callsScrollPane
                            .getVisibleRect()
                            .getHeight();
                } else {
                    tableWindow =
                        (int) putsScrollPane
                            .getVisibleRect()
                            .getHeight();
                }
            }

            if (tableWindow == 0) {
                return;
            }

            int limit = strikesModel.getRowCount();
            int maxRows = tableWindow / rh;
            int newLoc;
            if (maxRows < limit) {
                newLoc = row - (maxRows >> 1);
                if (newLoc < 0) {
                    newLoc = 0;
                }

                int amt = strikesScrollModel.getMinimum() + (newLoc * rh);
                strikesScrollModel.setValue(amt);
                callsScrollModel.setValue(amt);
                putsScrollModel.setValue(amt);
            }
            updateScrollButtons();

        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "center on futures last row");
        }
    }

    @Override
    protected void onFirstPaint() {
        super.onFirstPaint();
        // The first paint queues a refresh, so the tables are filled once the view is on screen.
        SwingUtils.invokeLater(new RefreshAltAction(this));
    }

    /**
     * Rebuilds the panel layout for the chosen sides. With the strikes panel shown, the sides sit
     * left and right of it, with the toolbar above the strikes. Without it, calls and puts are
     * stacked vertically, and column mirroring is switched off. Visibility of the side panels is
     * set last, then the layout is revalidated.
     */
    public void setDisplayMode(boolean showPuts, boolean showCalls, boolean showSide) {
        this.showPuts = showPuts;
        this.showCalls = showCalls;
        this.showSide = showSide;

        // Reapplies the greek side so hidden sides switch to BACK before the layout changes.
        setGreekSide(greekSide);

        // With no side shown, the strikes panel may grow to any width; when both side panels were
        // hidden before, its width is reset to the configured strikes pane width.
        if (!showPuts && !showCalls) {
            tablesPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, tablesPanel.getMaximumSize().height));
        } else if (!putsPanel.isVisible() && !callsPanel.isVisible()) {
            int strikePanelWidth = viewConfig.getStrikesPaneWidth();
            tablesPanel.setMinimumSize(new Dimension(strikePanelWidth, tablesPanel.getMinimumSize().height));
            tablesPanel.setMaximumSize(new Dimension(strikePanelWidth, tablesPanel.getMaximumSize().height));
            tablesPanel.setPreferredSize(new Dimension(strikePanelWidth, tablesPanel.getPreferredSize().height));
        }

        if (showSide) {
            callsDragHandler.setActive(showCalls);
            putsDragHandler.setActive(showPuts);
            callsLabel.setVisible(!showCalls && !showPuts);
            putsLabel.setVisible(!showCalls && !showPuts);
            callsGlue.setVisible(showCalls || (!showCalls && !showPuts));
            putsGlue.setVisible(showPuts || (!showCalls && !showPuts));
            strikesTable.refreshStrikes(showPuts, showCalls);
            // Puts the toolbar back above the strikes, since buildLayout left it in a side title
            // panel.
            tablesPanel.add(toolbarPanel, BorderLayout.NORTH);

            // Everything is removed and re-added in the new order; refreshProperties runs between
            // these steps so the tables match the new settings.
            removeAll();
            refreshProperties();

            if (!showPuts && !showCalls) {
                this.setLayout(new BorderLayout());
                add(tablesPanel, BorderLayout.CENTER);
            } else {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                ComponentPanel innerPanel = new ComponentPanel();
                innerPanel.setLayout(
                    new BoxLayout(innerPanel, BoxLayout.X_AXIS));

                if (showCalls) {
                    innerPanel.add(callsPanel);
                    innerPanel.add(callsSpacer);
                }

                innerPanel.add(tablesPanel);

                if (showPuts) {
                    innerPanel.add(putsSpacer);
                    innerPanel.add(putsPanel);
                }

                add(innerPanel);
            }
        } else {
            callsLabel.setVisible(false);
            putsLabel.setVisible(false);
            removeAll();
            // Mirrored columns are switched off in the properties when the strikes panel is
            // hidden, before refreshProperties reads them again.
            viewConfig
                .getProperties()
                .getPropertyStore()
                .getProperty("Mirror Columns Calls and Puts")
                .setValue(Boolean.valueOf(false));
            refreshProperties();

            if (!showPuts && !showCalls)

            {
                this.setLayout(new BorderLayout());
                this.repaint();
            } else {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                ComponentPanel innerPanel = new ComponentPanel();
                innerPanel.setLayout(
                    new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
                // Rebuilding the title panels places the toolbar by the current showCalls flag.
                buildCallsPanel();
                buildPutsPanel();
                innerPanel.add(callsPanel);
                innerPanel.add(callsSpacer);
                innerPanel.add(putsSpacer);
                innerPanel.add(putsPanel);
                add(innerPanel);
            }
        }

        putsPanel.setVisible(showPuts);

        callsPanel.setVisible(showCalls);

        revalidate();

    }

    /**
     * Returns the enabled scroll buttons and the visible horizontal scroll bars of both side
     * tables, in a fixed order.
     */
    public ObjectListView getSelectedContracts() {
        ObjectList ref;
        ref = new ObjectList();
        if (pageDownButton.isEnabled()) {
            ref.add(pageDownButton);
        }
        if (unitDownButton.isEnabled()) {
            ref.add(unitDownButton);
        }
        if (unitUpButton.isEnabled()) {
            ref.add(unitUpButton);
        }
        if (pageUpButton.isEnabled()) {
            ref.add(pageUpButton);
        }
        if (recenterButton.isEnabled()) {
            ref.add(recenterButton);
        }
        JScrollBar bar =
            callsScrollPane.getHorizontalScrollBar();
        if (bar.isVisible()) {
            ref.add(bar);
        }
        bar = putsScrollPane.getHorizontalScrollBar();
        if (bar.isVisible()) {
            ref.add(bar);
        }
        return ref.getView();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A zero rotation counts as downward.
        if (e.getWheelRotation() >= 0) {
            actionPerformed("Unit Down");
        } else {
            actionPerformed("Unit Up");
        }
    }

    /**
     * Runs the export on a CopyMatrixTask rather than on the caller's thread.
     */
    public void exportToExcelAsync(boolean all, boolean appending) {
        CopyMatrixTask task = new CopyMatrixTask(this, "AO - link to Excel", all, appending);
        task.start();
    }

    /**
     * Returns when there is no future series. Otherwise it writes an .xls file into the working
     * folder, named after the series with spaces turned into underscores, and emails it. A send
     * error is reported with its context, not thrown.
     */
    public void emailAdvancedOptions() {
        OptionKey key =
            getFutureSeries();
        if (key == null)
        {
            return;
        }

        String futTitle = key.toString().replace(" ", "_");
        String subject = "Advanced Options (" + futTitle + ")";
        String fileName = CVSApplication.getWorkingFolder() + futTitle + ".xls";
        // Always uses the binary .xls format, and suppresses the exported-file message.
        exportToFile(fileName, true, false);

        SimpleEmailMessage message = new SimpleEmailMessage(subject, fileName, true);

        try{
            EmailSender.sendEmail(message);
        }
        catch(WrappedException we){
            ErrorReporter.report( we, EmailSender.class, "OptionsView - send_e_mail() - " + we.getContext());
        }
    }

    /**
     * Exports with the message shown on success.
     */
    public void exportToExcel(String filePath, boolean useHSSF)
    {
        exportToFile(filePath, useHSSF,true);
    }

    /**
     * The exported message is sent only if writing succeeded; saveWorkbook shows a write error
     * itself and does not throw.
     */
    public void exportToFile(String filePath, boolean useHSSF, boolean messageAppears)
    {
        Workbook workbook = createWorkbook(useHSSF);
        populateWorkbook(workbook);

        if (saveWorkbook(filePath, workbook) && messageAppears) {
            notifyExported(filePath);
        }
    }

    private Workbook createWorkbook(boolean useHSSF)
    {
        // HSSFWorkbook writes the binary .xls format and XSSFWorkbook the .xlsx format.
        return useHSSF ? new HSSFWorkbook() : new XSSFWorkbook();
    }

    /**
     * Creates one sheet: rows 0 and 1 hold the title, row 4 the side headers, row 5 the column
     * names, and the table data starts at row 6.
     */
    public void populateWorkbook(Workbook workbook)
    {
        Sheet sheet = workbook.createSheet("Advanced Options");
        CellStyle headerStyle = createHeaderStyle(workbook);
        CellStyle dataStyle = createDataStyle(workbook);

        writeTitleRows(sheet, dataStyle);
        writeTableHeaders(sheet, headerStyle, dataStyle);
    }

    private CellStyle createHeaderStyle(Workbook workbook)
    {
        org.apache.poi.ss.usermodel.Font font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 10);
        font.setBold(true);
        font.setUnderline(FontUnderline.NONE.getByteValue());

        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        return style;
    }

    private CellStyle createDataStyle(Workbook workbook)
    {
        org.apache.poi.ss.usermodel.Font font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 10);
        font.setBold(false);
        font.setUnderline(FontUnderline.NONE.getByteValue());
        // The data style has white text on a solid 50 percent grey fill; it is used for the title
        // labels and column names as well.
        font.setColor(IndexedColors.WHITE.getIndex());

        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        style.setFillForegroundColor(
                IndexedColors.GREY_50_PERCENT.getIndex());
        style.setFillPattern(
                FillPatternType.SOLID_FOREGROUND);
        return style;
    }

    /**
     * Needs futureSeries and underlying to be set; it writes the labels in row 0 and their values
     * as plain text in row 1.
     */
    private void writeTitleRows(Sheet sheet, CellStyle style)
    {
        OptionKey key = getFutureSeries();

        Row headerRow = sheet.createRow(0);
        writeStyledCell(headerRow, 0, "Future", style);
        writeStyledCell(headerRow, 1, "Last", style);
        writeStyledCell(headerRow, 2, "Month", style);
        writeStyledCell(headerRow, 3, "Time", style);

        Row dataRow = sheet.createRow(1);
        writeCell(dataRow, 0, key.getUnderlying().toString());
        writeCell(dataRow, 1, String.valueOf(underlying.getValueFor("ls")));
        writeCell(dataRow, 2, key.toString());
        writeCell(dataRow, 3, underlying.getFormattedTimestamp("lsts"));
    }

    private void writeStyledCell(Row row, int column, String value, CellStyle style)
    {
        Cell cell = row.createCell(column);
        cell.setCellValue(value);
        cell.setCellStyle(style);
    }

    private void writeCell(Row row, int column, String value)
    {
        row.createCell(column).setCellValue(value);
    }

    /**
     * Lays the tables side by side with one blank column between them. With 5 call columns and 3
     * strike columns, calls take 0 to 4, strikes 6 to 8, and puts start at 10. Side visibility is
     * read from viewConfig, not from this view's showCalls and showPuts flags.
     */
    private void writeTableHeaders(Sheet sheet, CellStyle headerStyle, CellStyle dataStyle)
    {
        int headerRowIndex = 4;
        int columnNumbersRowIndex = 5;

        Row headerRow = sheet.createRow(headerRowIndex);
        Row columnNumbersRow = sheet.createRow(columnNumbersRowIndex);

        int columnOffset = 0;

        if (viewConfig.isShowCalls())
        {
            writeSideHeader(callsModel, "CALLS", headerRow, headerStyle, 0);
            writeColumnNames(callsModel, columnNumbersRow, dataStyle, 0);
            // The extra 1 leaves the blank separator column.
            columnOffset += callsModel.getColumnCount() + 1;
        }

        writeColumnNames(strikesModel, columnNumbersRow, dataStyle, columnOffset);
        columnOffset += strikesModel.getColumnCount() + 1;

        if (viewConfig.isShowPuts())
        {
            writeSideHeader(putsModel, "PUTS", headerRow, headerStyle, columnOffset);
            writeColumnNames(putsModel, columnNumbersRow, dataStyle, columnOffset);
        }

        writeTableData(sheet, columnNumbersRowIndex + 1, viewConfig.isShowCalls(), viewConfig.isShowPuts());
    }

    private void writeSideHeader(OptionsTableModel model, String title, Row row, CellStyle style, int columnOffset)
    {
        // Centres the title over the side: with 5 columns at offset 10, it goes in column 12.
        Cell cell = row.createCell(columnOffset + model.getColumnCount() / 2);
        cell.setCellValue(title);
        cell.setCellStyle(style);
    }

    private void writeColumnNames(IndexedSelection model, Row row, CellStyle style, int columnOffset)
    {
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            String name = model.getColumnName(i);
            Cell cell = row.createCell(i + columnOffset);
            cell.setCellValue(name);
            cell.setCellStyle(style);
        }
    }

    /**
     * One sheet row per entry in the strikes model's quote list, each laid out with the same
     * offsets as the headers.
     */
    private void writeTableData(Sheet sheet, int startRow, boolean showCalls, boolean showPuts)
    {
        ObjectListView strikes = ((StrikesTableModel) strikesTable.getModel()).getQuotes();

        for (int i = 0; i < strikes.size(); i++)
        {
            Row row = sheet.createRow(startRow + i);
            int columnOffset = 0;

            if (showCalls) {
                writeRowValues(callsModel, row, i, columnOffset);
                columnOffset += callsModel.getColumnCount() + 1;
            }

            writeRowValues(strikesModel, row, i, columnOffset);
            columnOffset += strikesModel.getColumnCount() + 1;

            if (showPuts) {
                writeRowValues(putsModel, row, i, columnOffset);
            }
        }
    }

    private void writeRowValues(IndexedSelection model, Row row, int rowIndex, int columnOffset)
    {
        for (int j = 0; j < model.getColumnCount(); j++)
        {
            Object value = model.getValueAt(rowIndex, j);
            // A null cell becomes an empty string; every value is written as text, numbers
            // included.
            String cellValue = String.valueOf(value != null ? value : "");

            row.createCell(j + columnOffset).setCellValue(cellValue);
        }
    }

    /**
     * The workbook is closed even after a failed write. Write and close errors are reported, not
     * thrown; a write error is also shown, and false is returned.
     */
    private boolean saveWorkbook(String filePath, Workbook workbook)
    {
        // Opening the file can fail as well, and that is handled as a write error. The stream is
        // closed before the finally block closes the workbook.
        try (FileOutputStream fileOut = new FileOutputStream(filePath))
        {
            workbook.write(fileOut);
            return true;
        }
        catch (IOException e)
        {
            logExportError("Exception at write", e);
            notifyExportFailed(e);
            return false;
        }
        finally
        {
            closeWorkbook(workbook);
        }
    }

    private void notifyExported(String filePath)
    {
        // The success notice is shown later, on the event thread.
        SwingUtils.invokeLater(new ClosePageAction(this, filePath));
    }

    private void notifyExportFailed(IOException e)
    {
        // The error popup is built, shown and destroyed on the event thread.
        SwingUtils.invokeLater(() -> {
            MessageWindow message = new MessageWindow("Export failed: " + e.getLocalizedMessage(), MessageWindow.errorLevel);
            message.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), getViewTitle(), true);
            message.destroy();
        });
    }

    private void logExportError(String message, Exception e)
    {
        ErrorReporter.report(e, getClass(), "Export to Excel - " + message);
    }

    private void closeWorkbook(Workbook workbook)
    {
        try
        {
            workbook.close();
        } catch (IOException e)
        {
            logExportError("Exception at closing the workbook", e);
        }
    }

    /**
     * True only when sorting is enabled on all three tables; clearAllSelections uses this as its
     * ready check.
     */
    boolean isFullyLoaded() {
        return callsTable.isSortEnabled() && putsTable.isSortEnabled() && strikesTable.isSortEnabled();
    }

    public void resetTablesSorting() {
        callsTable.resetSorting();
        putsTable.resetSorting();
        strikesTable.resetSorting();
    }

    /**
     * Only a real change has an effect. Unpausing with a refresh owed recomputes greeks with the
     * strikes model suspended, so it is not updated row by row. The owed flag is cleared on every
     * change.
     */
    public void setUpdatesPaused(boolean paused) {
        if (updatesPaused != paused) {
            if (!paused && refreshPending) {
                strikesModel.suspend();
                updateGreeks(false);
                strikesModel.resume();
            }

            refreshPending = false;

            updatesPaused = paused;
        }
    }

    public String getViewName() {
        return viewName;
    }

    public String getViewTitle() {
        return viewName;
    }

    /**
     * Makes isReady false while recalculateGreeksQuietly runs. updateGreeks catches all errors, so
     * the flag is always cleared again.
     */
    private boolean suppressRefresh = false;
    /**
     * The quote level the current keys are registered at; it is null before the first load and
     * after releaseData.
     */
    BidAskMode currentLevel;

    /**
     * Ready only while the settings are refreshing and no quiet recalculation is running.
     */
    @Override
    public boolean isReady() {
        boolean ref = (this.viewConfig.isRefreshing());
        ref = ref && (!suppressRefresh);
        return ref;
    }

    public void recalculateGreeksQuietly() {
        suppressRefresh = true;
        updateGreeks(true);
        suppressRefresh = false;
    }

    /**
     * Switches the quote level. The same level does nothing. Null unregisters the keys at the old
     * level. Starting from no level runs WaitAndLoadTask. Any other change hands both levels to
     * ResetLevelTask, and currentLevel is updated before the task runs. On the event thread the
     * task is started; elsewhere it runs inline.
     */
    public void setGreekSideFlag( BidAskMode level) {
        if (disposed) {
            return;
        }

        if (currentLevel == level) {
            return;
        }

        if (level == null) {
            if (pendingContracts != null) {
                engine.getQuoteHandler().unregisterQuotes(pendingContracts, currentLevel);
            }
            currentLevel = level;
            return;
        }

        if (currentLevel == null) {
            WaitAndLoadTask task = new WaitAndLoadTask( this, "AO - OptionsView: wait for level to init", level);
            if (SwingUtils.isOnEventThread()) {
                task.start();
            } else {
                task.run();
            }
            return;
        }

        ResetLevelTask clearRates = new ResetLevelTask(this, callContracts, putContracts, currentLevel, level);
        currentLevel = level;
        if (SwingUtils.isOnEventThread()) {
            clearRates.start();
        } else {
            clearRates.run();
        }

    }

    public BidAskMode getLevel() {
        return currentLevel;
    }

    /**
     * Opens a batch update on all three models; endTablesUpdate closes it in the same order.
     */
    final void beginTablesUpdate() {
        putsModel.beginUpdate();
        callsModel.beginUpdate();
        strikesModel.beginUpdate();
    }

    final void endTablesUpdate() {
        putsModel.endUpdate();
        callsModel.endUpdate();
        strikesModel.endUpdate();
    }

    public boolean isCalendarDayGreeks() {
        return calendarDayGreeks;
    }

    public boolean isDynamicTimeDecay() {
        return dynamicTimeDecay;
    }

    public boolean isIgnoreSuspendResume() {
        return ignoreSuspendResume;
    }

    public OptionKey getFutureSeries() {
        return futureSeries;
    }

    /**
     * Null when the view has no future series.
     */
    public Contract getFutureKey() {
        return (futureSeries == null) ? null : futureSeries.getUnderlying();
    }

    public boolean isShowPuts() {
        return showPuts;
    }

    public boolean isShowCalls() {
        return showCalls;
    }

    public void refreshRows() {
        strikesTable.refreshRows();
        putsTable.refreshRows();
        callsTable.refreshRows();
    }

    /**
     * Clears the selection in the two tables other than the given one, so only one table holds a
     * selection; it does nothing until isFullyLoaded.
     */
    public void clearAllSelections(JTable table) {
        if(!isFullyLoaded()){
            return;
        }
       if(table.equals(strikesTable)){
            putsTable.clearSelection();
            callsTable.clearSelection();
        }
        if(table.equals(callsTable)){
            strikesTable.clearSelection();
            putsTable.clearSelection();
        }
        if(table.equals(putsTable)){
            strikesTable.clearSelection();
            callsTable.clearSelection();
        }
    }

    /**
     * Clears all three tables with no readiness check.
     */
    public void clearAllSelections() {
        strikesTable.clearSelection();
        callsTable.clearSelection();
        putsTable.clearSelection();
    }

    private JPanel buildCallsPanel() {
    	// The title panel is cleared first so repeated rebuilds from setDisplayMode do not stack
    	// components; the same callsPanel object is refilled and returned.
    	callsTitlePanel.removeAll();

        // A new label replaces the old one, so applyHeaderFont always sets the font on the label
        // that is on screen.
        callsTitleLabel = new JLabel( Messages.getMessage("Options", "Calls"));
        callsTitleLabel.setFont(headerFont);
        callsTitlePanel.setLayout(new BorderLayout());
        // Takes the toolbar from wherever it sat before, since a component can have only one
        // parent.
        callsTitlePanel.add( toolbarPanel, BorderLayout.WEST);

        ComponentPanel titlePanel = new ComponentPanel();
        titlePanel.setLayout( new BoxLayout(titlePanel,BoxLayout.X_AXIS));
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(callsTitleLabel);
        titlePanel.add(Box.createHorizontalGlue());

        callsTitlePanel.add(titlePanel, BorderLayout.CENTER);

        callsPanel.setLayout(new BorderLayout());
        callsPanel.add(callsTitlePanel, BorderLayout.NORTH);
        callsPanel.add(callsScrollPane, BorderLayout.CENTER);

        return callsPanel;

    }

    private JPanel buildPutsPanel()
    {
    	putsTitlePanel.removeAll();

        putsTitleLabel = new JLabel( Messages.getMessage("Options", "Puts"));
        putsTitleLabel.setAlignmentX(LEFT_ALIGNMENT);
        putsTitleLabel.setFont(headerFont);

        ComponentPanel titlePanel = new ComponentPanel();
        titlePanel.setLayout( new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(putsTitleLabel);
        titlePanel.add(Box.createHorizontalGlue());

        // With calls shown, a 100 by 15 placeholder takes the toolbar's place, so the puts title
        // lines up with the calls title.
        ComponentPanel emptyPanel = new ComponentPanel();
        emptyPanel.setPreferredSize(new Dimension(100, 15));

        putsTitlePanel.setLayout(new BorderLayout());

        if( !isShowCalls())
        {
            putsTitlePanel.add( toolbarPanel, BorderLayout.WEST);
        }else{
            putsTitlePanel.add( emptyPanel, BorderLayout.WEST);
        }

        putsTitlePanel.add( titlePanel, BorderLayout.CENTER);

        putsPanel.setLayout(new BorderLayout());
        putsPanel.add(putsTitlePanel, BorderLayout.NORTH);
        putsPanel.add(putsScrollPane, BorderLayout.CENTER);

        return putsPanel;
    }

    /**
     * Built lazily, and only when the future series' underlying is an option contract. Year and
     * month codes are passed only when the series has a positive year. A null result is not
     * cached, so each call tries again.
     */
    public WhatIfPage getWhatIfPage() {
        if ((whatIfPage == null) && (futureSeries != null)) {
            YearCode contractYear = null;
            FutureMonthCode contractMonth = null;
            if (futureSeries.getYear() > 0) {
                contractYear = new YearCode( futureSeries.getYear());
                contractMonth = new FutureMonthCode( futureSeries.getMonth());
            }

            WhatIfPage fieldsPage = null;

            Contract futureKey = futureSeries.getUnderlying();
            ContractFactory factory = ContractFactory.getInstance();
            if ((futureKey != null) && factory.isOption( futureKey)) {

                ContractDetails underlyingValue = factory
                    .asOption(futureKey);
                fieldsPage = whatIfFactory.getPage( underlyingValue.getContract2(), underlyingValue.getSettlement(), contractMonth, contractYear, getWhatIfHost() );

            }

            whatIfPage = fieldsPage;

            // The page gets the view's time-decay flags and settings, and is recalculated before
            // its first state is applied.
            if (whatIfPage != null) {
                whatIfPage.setOptions( dynamicTimeDecay, calendarDayGreeks, ignoreSuspendResume);

                whatIfPage.setSettings( viewConfig.getConfigSource().getWhatIfSettings().getSettings());
                whatIfPage.recalculate();
                // The listener is registered before onStateChanged is called by hand, so later
                // changes are not missed.
                whatIfPage.addListener(this);
                onStateChanged(whatIfPage);

            }

        }
        return whatIfPage;
    }

    /**
     * This view itself resolves which contracts the what-if page refers to.
     */
    public PositionResolver getWhatIfHost() {
        return this;
    }

    public OptionKey getFutureData() {
        return futureSeries;
    }

    /**
     * For the requested side, uses the row selected in that side's table. If there is none, it
     * uses the strikes table's selected strike and asks the strikes model for that side's record.
     * Nothing selected, or an error, gives null.
     */
    @Override
    public ContractDetails resolve( OptionType optionType) {
        try {
            QuoteModel quote = null;

            if ( optionType == OptionType.PUT) {
                int row = putsTable.getSelectedRow();
                if (row >= 0) {
                    quote = putsModel.getOptionQuote(row);
                } else {
                    row = strikesTable.getSelectedRow();
                    if (row >= 0) {
                        ContractCode code = strikesModel
                            .getStrikeAt(row);
                        quote =
                            strikesModel.getOrder( code, true);
                    }
                }
            } else if (optionType == OptionType.CALL) {
                int row = callsTable.getSelectedRow();
                if (row >= 0) {
                    quote = callsModel.getOptionQuote(row);
                } else {
                    row = strikesTable.getSelectedRow();
                    if (row >= 0) {
                        ContractCode code = strikesModel
                            .getStrikeAt(row);
                        quote =
                            strikesModel.getOrder( code, false);
                    }
                }
            }

            if (quote == null) {
                return null;
            }
            return ((ContractDetails) quote
                .getUnderlying());

        } catch (Throwable err) {
            ErrorReporter.report(err,getClass(), "AO - get selected option");
        }
        return null;
    }

    /**
     * Queues a table refresh on the event thread.
     */
    final void scheduleTablesRefresh() {
        SwingUtils.invokeLater(
            new RefreshTablesTask(this));

    }

    @Override
    public void onStateChanged(WhatIfPage page) {
        // Each what-if change is logged, and a data refresh runs in the "AO-WI" execution context.
        DebugLogger.logDetail("what-if page updated: " + page.getPageKey());
        ContextRegistry.getOrCreateInstance().getContext("AO-WI").execute(new RefreshDataAction(this));
    }

    /**
     * Configuration changes on the what-if page need no work here.
     */
    @Override
    public void onConfigChanged(WhatIfPage page) {

    }

    /**
     * Returns null once the view is disposed. The option index is built once from the settings for
     * this future series, and it lasts until dispose.
     */
    public ObjectListView getOptionQuotesForWhatIf() {
        if( this.isWhatIfDisabled() ){
            return null;
        }
        if( optionLookup == null ){
            ObjectListView options = viewConfig.getOptionsFor(futureSeries);
            optionLookup = new ContractRowIndex(options);
        }
        return optionLookup.getKeys();
    }

    /**
     * Returns the option for a strike and type from the same lazily built index; null after
     * dispose.
     */
    public ContractDetails getOptionForWhatIf( ContractCode strike, OptionType type) {
        if( this.isWhatIfDisabled() ){
            return null;
        }

        if( optionLookup == null ){
            ObjectListView options = viewConfig.getOptionsFor(futureSeries);
            optionLookup = new ContractRowIndex(options);
        }
        return optionLookup.getEntry(strike, type);
    }

    /**
     * Applies a floor of 11: a size of 9 becomes 11. The font comes from the view settings in the
     * current header style, and applyHeaderFont then forces it bold.
     */
    void setFontSize(int s) {
        int checkedSize = (s < 11) ? 11 : s;
        FontStyle currentStyle = (headerFont != null) ?
                               FontStyle.fromValue(headerFont.getStyle()) :
                               FontStyle.STYLE_BOLD;
        headerFont = FontFactory.deriveFontBySizeAndStyle(
            FontUtils.getEffectiveFont(viewConfig.getProperties().getViewHelper()),
            checkedSize,
            currentStyle);
        applyHeaderFont(headerFont);
    }

    /**
     * Applies the header font to both title labels. It sizes every toolbar button to the font's
     * line height, with a minimum width of 20: a height of 14 gives 20 by 14, and a height of 24
     * gives 24 by 24.
     */
    void applyHeaderFont(Font font)
    {
        if ( font == null)
        {
            return;
        }
        Font updatedFont = FontFactory.deriveFontBySizeAndStyle(font,(font.getSize() < 11) ? 11 : font.getSize(),
                FontStyle.STYLE_BOLD);
        this.headerFont = updatedFont;
        this.callsTitleLabel.setFont(updatedFont);
        putsTitleLabel.setFont(updatedFont);
        int height = FallbackFont.getMetrics(updatedFont).getHeight();
        int buttonWidth = Math.max(20, height);
        pageDownButton.setFixedSize(buttonWidth, height);
        unitDownButton.setFixedSize(buttonWidth, height);
        pageUpButton.setFixedSize(buttonWidth, height);
        unitUpButton.setFixedSize(buttonWidth, height);
        recenterButton.setFixedSize(buttonWidth, height);
    }

    /**
     * Hidden sides are always set to BACK, whatever side is requested; choosing FORE also
     * recenters on the ATM row.
     */
    public void setGreekSide( TextLayer pos)
    {
        greekSide = pos;
        if(showPuts){
            putsModel.setMode(pos);
        } else {
            putsModel.setMode(TextLayer.BACK);
        }
        if(showCalls) {
            callsModel.setMode(pos);
        } else {
            callsModel.setMode(TextLayer.BACK);
        }
        if(showSide) {
            this.strikesModel
                    .setUpdateMode(pos);
        } else {
            this.strikesModel
                    .setUpdateMode(TextLayer.BACK);
        }
        if(pos == TextLayer.FORE) {
            refreshIfForeground();
        }
    }

    /**
     * Fires a full data change on all three models, so every row is repainted.
     */
    public void refreshTables()
    {
        putsModel.fireTableDataChanged();
        callsModel.fireTableDataChanged();
        strikesModel.fireTableDataChanged();
    }

    /**
     * Reads the price format character from one put record, or from a call record when there are
     * no puts; Hashtable gives no fixed choice of record. A blank result changes nothing.
     * Otherwise every greeks entry gets the new format, the tables repaint, and what-if positions
     * refresh.
     */
    public void updateDecimals() {
        try {
            char format = ' ';
            if ((putContracts != null) && (putContracts.size() > 0)) {
                QuoteModel record =
                    (QuoteModel) putContracts.values().iterator().next();
                if (record != null) {
                    format = PriceConverter.getPriceFormatChar(record.getUnderlying());
                }
            }

            if ((callContracts != null) && (format == ' ') && (callContracts.size() > 0)) {
                QuoteModel record =
                    (QuoteModel) callContracts.values().iterator().next();
                if (record != null) {
                    format = PriceConverter.getPriceFormatChar(record.getUnderlying());
                }
            }

            if (format == ' ') {
                return;
            }

            ObjectListView greekSnapshot =
                greekHistory.getSnapshot();
            // The snapshot's own list is locked while its entries are rewritten.
            synchronized (greekSnapshot.getList()) {
                for (int i = 0; i < greekSnapshot.size(); i++) {
                    OptionGreeks record = (OptionGreeks) greekSnapshot.get(i);
                    record.setFormatCode(format);
                }
            }

            strikesModel
                .fireTableDataChanged();
            putsModel.fireTableDataChanged();
            callsModel.fireTableDataChanged();
            whatIfFactory.refreshPositions();
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "Options - decimals representation changed");
        }
    }

    /**
     * Works only when traded-strike colouring is on; it refreshes the position marks in all three
     * models, for whichever models exist.
     */
    final void updateTradedStrikes() {
        if (strikesTable != null) {
            boolean b = strikesTable.getSettings().getBoolean( "Color_Traded_Strikes");
            if (b) {
                if (strikesModel != null) {
                    strikesModel.updatePositions(null, null, true);
                }
                if (callsModel != null) {
                    callsModel.refreshOrderEntry(null, null, true, SeriesKind.Call);
                }
                if (putsModel != null) {
                    putsModel.refreshOrderEntry(null, null, true, SeriesKind.Put);
                }
            }
        }
    }

    /**
     * Frozen flags of the view's sides, kept as the content pane sets them.
     */
    private boolean leftFrozen;
    private boolean rightFrozen;

    /**
     * Only stored here; this view's own code never reads them.
     */
    public void setLeftFrozen(boolean frozen) {
        leftFrozen = frozen;
    }

    public boolean isLeftFrozen() {
        return leftFrozen;
    }

    public void setRightFrozen(boolean frozen) {
        rightFrozen = frozen;
    }

    public boolean isRightFrozen() {
        return rightFrozen;
    }

    /**
     * What-if data is offered only while the view has a what-if controller, which destroy drops.
     */
    private boolean isWhatIfDisabled() {
        return whatIfFactory == null;
    }

    /**
     * The strikes of the loaded chain, as the view received them.
     */
    public ObjectListView getStrikes() {
        ObjectList list = new ObjectList();
        Vector current = strikes;
        if (current != null) {
            // the load adds strikes under the vector's own lock
            synchronized (current) {
                list.addAll(current.iterator());
            }
        }
        return list.getView();
    }

    /**
     * The three tables, in focus order.
     */
    public ObjectListView getFocusableComponents() {
        ObjectList list = new ObjectList(3);
        list.add(callsTable);
        list.add(strikesTable);
        list.add(putsTable);
        return list.getView();
    }

    /**
     * Ends any cell edit, keeping the edited value.
     */
    public void stopEditing() {
        stopEditing(callsTable);
        stopEditing(strikesTable);
        stopEditing(putsTable);
    }

    /**
     * stopCellEditing keeps the edited value, unlike cancelling the edit.
     */
    private static void stopEditing(JTable table) {
        if (table != null && table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Ignored once dispose has released the list.
     */
    public void addListener(Refreshable2 e) {
        if (listenerList != null) {
            listenerList.add(e);
        }
    }

    /**
     * Removes by identity, so an equal but different listener is not removed.
     */
    public void removeListener(Refreshable2 e) {
        if (listenerList != null) {
            listenerList.removeIdentity(e);
        }
    }

    private boolean hasListeners(){
        return listenerList != null && listenerList.size() > 0;
    }

    /**
     * Tells each registered listener to refresh, in list order, on the caller's thread.
     */
    private void notifyListeners(){
        if( listenerList != null){
            for (Refreshable2 listener : (Iterable<Refreshable2>) listenerList) {
                listener.refresh();
            }
        }
    }
}
