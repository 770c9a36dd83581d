/*
 * Builds the time-and-sales view for one contract: date, from and to editors plus an inject
 * button, laid out in a compact or wide form chosen by the vertical-scroll preference. In
 * handleAction, the command "AutoInject" stops the color scheme and starts a LoadTradesThread.
 * That thread's call to reload builds a StaticTradesLoader from the editors and the open and close
 * timestamps, then hands the trades to the host's handler. A preference change reapplies settings
 * to the chart and rebuilds the layout when the orientation flips. dispose releases the listeners,
 * the color scheme and the refresh monitor, and canClose reports true only after it has run.
 */
package CVS.timesales;

import CVS.Provisioning;
import CVS.quotes.BidAskMode;
import CVS.quotes.CommodityUpdateTestPanel;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollableStrip;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.collections.LinkedDeque;
import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.filter.ColumnType;
import CVS.filter.FilterField;
import CVS.filter.FilterModel;
import CVS.filter.Transformer;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.Strategy;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.workspace.SubscriptionContent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class TimeSalesPanel extends ComponentPanel implements PropertyListener {

    /**
     * Plain default font, used by the inject button and by ColumnHeaderPanel, which measures its
     * right-hand label with owner.font.
     */
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    CommodityUpdateTestPanel host;
    private MouseHandler injectListener;

    private TimeBoundsListener timeBoundsListener;

    private ColorScheme injectTimer;

    /**
     * Set once by dispose; it stops a second release and is the value canClose returns.
     */
    private boolean disposed;

    private RefreshMonitor refreshMonitor;
    /** The chart, which displays the graphics. */
    DataTablePanel chart;

    private ColumnHeaderPanel headerPanel;

    /**
     * Model which handles loading data and changing attribute ranges in the
     * panel.
     */
    TradesPaneModel tradeModel;

    DateEditor dateField;
    TimeEditor fromField;
    TimeEditor toField;
    private BevelButton autoInjectCheckBox;
    private SubscriptionContent messagePanel;

    private TimeSalesPreferences settings;
    private boolean vertical;
    /**
     * Session open and close timestamps in milliseconds, filled by loadTimestamps and passed to
     * each StaticTradesLoader.
     */
    private long openTs, closeTs;

    private StaticTradesLoader dataRequest;

    Contract instrument;

    private FilterModel tableModel;

    private TradeFilters filters;

    /**
     * Initialized at its declaration, so it already exists when the constructor hands it to the
     * FilterModel.
     */
    private Transformer cellValueProvider = new TradeCellValues(this);

    /**
     * Set by reload when the chart auto-scrolls but the inject button is disabled at that moment.
     */
    private boolean reloadPending;

    public TimeSalesPanel(CommodityUpdateTestPanel host, Contract contract) {
        this.host = host;

        this.instrument = contract;

        // Columns are Time, Value, Size in that order; TradeCellValues chooses values by these
        // same names and returns null for any other name.
        FilterField time = new FilterField("Time", ColumnType.TIMESTAMP);
        FilterField value = new FilterField("Value", ColumnType.PRICE);
        FilterField size = new FilterField("Size", ColumnType.NUMBER);
        Vector columns = new Vector();
        columns.add(time);
        columns.add(value);
        columns.add(size);

        this.tableModel = new FilterModel(columns, cellValueProvider);

        // The filter manager gets its own TimeSalesTableModel instance, separate from the one
        // passed to tradeModel below.
        this.filters = new TradeFilters(new TimeSalesTableModel());

        reloadPending = false;

        disposed = false;

        // create inject listener (wait state)
        injectListener = new MouseHandler(this);
        // Created before tradeModel so it can be registered on the model right after the model is
        // built.
        timeBoundsListener = new TimeBoundsListener(this);

        // create check box for auto inject
        autoInjectCheckBox = new BevelButton("AutoInject");
        autoInjectCheckBox.setText("Inject Updates");
        autoInjectCheckBox.setFont(font);
        // The button's fire events go to injectListener; dispose removes this registration before
        // dropping the listener.
        autoInjectCheckBox.addFireListener(injectListener);

        // create time editors
        dateField = new DateEditor("date");
        fromField = new TimeEditor("fromMinute", TimeFormat2.TIME_HH_MM);
        toField = new TimeEditor("toMinute", TimeFormat2.TIME_HH_MM);

        // The color scheme is stopped whenever an inject starts and released in dispose.
        injectTimer = new ColorScheme(this);

        settings = new TimeSalesPreferences();
        // Registers propertyChanged for preference changes; dispose unregisters it.
        settings.addSettingsListener(this);

        // Cached so propertyChanged can compare it with the current setting and rebuild only when
        // it differs.
        vertical = settings.isVerticalScroll();

        // 2000 ms between refreshes; stopAndWait then polls every 2000 / 3 = 666 ms (integer
        // division) until the refresh thread ends.
        refreshMonitor = new RefreshMonitor(this, 2000);

        // create time and sales pane model
        tradeModel = new TradesPaneModel(new TimeSalesTableModel(), settings, filters);
        tradeModel.addListener(timeBoundsListener);
        // The header is created for both orientations but only the compact layout adds it.
        headerPanel = new ColumnHeaderPanel(this);

        // The description of feature 20 is the message panel's text; reload shows that panel when
        // the limit it checks is zero.
        String longName = Provisioning.getInstance().getFeatureDescription(20);
        messagePanel = new SubscriptionContent(longName, false, false);

        // Layout runs last because both layouts add the editors, button and header created above.
        layoutPanels(this.vertical);
    }

    @Override
    public void dispose() {
        // Repeated calls return here, so listeners and the refresh thread are released only once.
        if (this.disposed)
            return;
        this.autoInjectCheckBox.removeFireListener(injectListener);
        this.settings.removeSettingsListener(this);
        this.injectListener = null;
        this.injectTimer.release();
        this.autoInjectCheckBox.dispose();
        // Blocks until the refresh thread reaches TERMINATED; the thread is never interrupted.
        this.refreshMonitor.stopAndWait();
        this.tradeModel.removeListener(timeBoundsListener);
        this.disposed = true;
    }

    @Override
    public boolean canClose() {
        return this.disposed;
    }

    private void layoutPanels(boolean vertical) {
        if (vertical) { // Compact version
            buildCompactLayout();
            // The chart is narrowed to the panel's preferred width minus 18 pixels and keeps its
            // own height; for example, a 300-pixel panel gives a 282-pixel chart.
            this.chart.setPreferredSize(new Dimension(this.getPreferredSize().width - 18, this.chart.getPreferredSize().height));

        } else { // Normal "wide" version
            buildWideLayout();
        }
    }

    /**
     * This is the layout for when the panel is wide (in horizontal mode).
     */
    private void buildWideLayout() {
        this.setLayout(new BorderLayout());

        ComponentPanel leftWrapper = new ComponentPanel();
        leftWrapper.setLayout(new BoxLayout(leftWrapper, BoxLayout.Y_AXIS));

        ComponentPanel controlsPanel = new ComponentPanel();
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.Y_AXIS));

        // Second row - to/from selection panel
        ComponentPanel tofrom = new ComponentPanel();
        tofrom.setLayout(new BoxLayout(tofrom, BoxLayout.X_AXIS));
        // Glue between the controls shares any spare width evenly along the row.
        tofrom.add(Box.createHorizontalGlue());
        tofrom.add(this.dateField);
        tofrom.add(Box.createHorizontalGlue());
        tofrom.add(this.fromField);
        tofrom.add(Box.createHorizontalGlue());
        tofrom.add(this.toField);
        tofrom.add(Box.createHorizontalGlue());
        // leftWrapper is an empty vertical box placed between the time editors and the inject
        // button.
        tofrom.add(leftWrapper);
        tofrom.add(Box.createHorizontalGlue());
        tofrom.add(this.autoInjectCheckBox);
        controlsPanel.add(tofrom);

        tofrom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ScrollableStrip strip = new ScrollableStrip(controlsPanel);
        this.add(strip, BorderLayout.NORTH);

        ObjectList components = new ObjectList();
        components.add(dateField.getDateField());
        components.add(fromField.getEditor());
        components.add(toField.getEditor());
        components.add(autoInjectCheckBox);
    }

    /**
     * This is the layout for when the panel is vertical.
     */
    private void buildCompactLayout() {
        this.setLayout(new BorderLayout());

        // First row - from selection

        ComponentPanel mainRow = new ComponentPanel();

        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(this.dateField);

        ComponentPanel timeControls = new ComponentPanel();
        timeControls.setLayout(new BoxLayout(timeControls, BoxLayout.X_AXIS));
        timeControls.add(this.fromField);
        // The gap between the from and to editors scales with the font: 3 × font size, for example
        // 36 pixels for a 12-point font.
        timeControls.add(Box.createHorizontalStrut(3 * font.getSize()));
        timeControls.add(this.toField);

        // In the compact layout the color scheme is made inactive.
        injectTimer.setActive(false);

        // Three rows with 3-pixel gaps: the date, the time range and the inject button.
        mainRow.setLayout(new GridLayout(3, 1, 3, 3));
        mainRow.add(row);
        mainRow.add(timeControls);
        mainRow.add(this.autoInjectCheckBox);

        mainRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(8));
        panel.add(mainRow);
        panel.add(Box.createHorizontalStrut(8));

        ComponentPanel myPanel = new ComponentPanel();
        myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));

        myPanel.add(panel);

        ComponentPanel myPanel2 = new ComponentPanel();
        myPanel2.setLayout(new BoxLayout(myPanel2, BoxLayout.X_AXIS));

        // The column header sits under the controls, with glue pushing it to the left.
        myPanel2.add(headerPanel);
        myPanel2.add(Box.createHorizontalGlue());
        myPanel.add(myPanel2);
        
        this.add(myPanel, BorderLayout.NORTH);

        ObjectList components = new ObjectList();
        components.add(dateField.getDateField());
        components.add(fromField.getEditor());
        components.add(toField.getEditor());
        components.add(autoInjectCheckBox);
    }

    private boolean messageShown = false;

    private void setMessageVisible(boolean b) {
        // Returns early when nothing changes, so a reload does not re-layout the panel each time.
        if (this.messageShown == b)
            return;
        this.messageShown = b;
        // Removing first keeps at most one messagePanel in CENTER; the removal does nothing when
        // the panel is absent.
        remove(messagePanel);
        if (this.messageShown) {
            add(messagePanel, BorderLayout.CENTER);
        }
        invalidate();
        revalidate();
        repaint();
    }

    private void rebuildLayout() {
        // removeAll also drops messagePanel, so it is added back after the layout whenever it
        // should still be shown.
        this.removeAll();
        layoutPanels(this.vertical);
        if (this.messageShown)
            add(messagePanel, BorderLayout.CENTER);
    }

    /**
     * Is called when the property changes event is called.
     * 
     * @param property The property that has changed.
     */
    @Override
    public void propertyChanged(Property property) {
        // Runs for every property change; only a change of the vertical-scroll setting rebuilds
        // the layout.
        chart.applySettings(this.settings);

        boolean vertical = this.settings.isVerticalScroll();
        if (vertical != this.vertical) {
            this.vertical = vertical;
            this.rebuildLayout();
        }
    }

    /**
     * Called when an action has been received by the panel.
     * 
     * @param command The command id of the action received.
     */
    void handleAction(String command) {
        // Any Throwable raised while starting the load is reported here instead of reaching the
        // caller.
        try {
            // check what action to execute
            if (command.equals("AutoInject")) {
                // The color scheme stops first; the load itself then runs in LoadTradesThread
                // under its "Loading trades" wait state.
                injectTimer.stop();
                new LoadTradesThread(this).start();

            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "execute action");
        }
    }

    /**
     * Loads the trades for the selected date and time range and passes them
     * to the host.
     */
    final void reload() {
        // The button stays disabled until the host has processed the results; when the limit below
        // is zero, the early return leaves it disabled.
        autoInjectCheckBox.setEnabled(false);
        // A zero value for limit 7 shows the message panel and skips loading.
        long horizon = ExchangesData.getInstance().getLimits().getLimit(7);
        setMessageVisible(horizon == 0);
        if (horizon == 0)
            return;
        // The chart's orientation follows the cached vertical flag on every reload.
        if (this.vertical) {
            this.chart.setOrientation(Orientation.Vertical);
        } else {
            this.chart.setOrientation(Orientation.Horizontal);
        }
        // request trades from the data source by time and date

        this.dataRequest = new StaticTradesLoader(instrument, dateField.getValue().getDateString(), formatTime(this.fromField.getTime()), formatTime(this.toField.getTime()), openTs, closeTs);
        LinkedDeque trades = this.dataRequest.getTrades();

        // setResults must come before processResults so the handler processes this load's trades.
        host.getHandler().setResults(trades);
        host.getHandler().processResults();
        autoInjectCheckBox.setEnabled(true);

        // After a load, an auto-scrolling chart shows its warning through repaintChart if the
        // button is enabled, and otherwise the reload is marked as pending.
        if (this.chart.isAutoScroll()) {
            if(this.autoInjectCheckBox.isEnabled())
            repaintChart();
            else
                this.reloadPending = true;
        }
    }

    /**
     * Given a time, return a string showing it in the format in which we
     * typically show times: hh:mm:ss
     */
    private String formatTime(DateTime time) {
        // Builds a 24-hour "HH:MM:SS" string, adding 12 to the hour when getAmPm() is 1 and
        // padding each part to two digits; for example, 3 PM with minute 7 and second 9 gives
        // "15:07:09".
        StringBuffer str = new StringBuffer();
        // add the hour
        int hour = time.getHour();

        if (time.getAmPm() == 1) // PM
            hour += 12;
        if (hour < 10)
            str.append("0"); // add zero for better display
        str.append(hour);
        str.append(':');
        int min = time.getMinute();
        if (min < 10)
            str.append("0");
        str.append(min);
        // add the seconds
        str.append(':');
        int sec = time.getSecond();
        if (sec < 10)
            str.append("0");
        str.append(sec);
        return str.toString();
    }

    /**
     * Display the info for the given contract (in this case, timestamp info)
     */
    private void setContract(Contract contract) {
        // A null contract leaves the editors and timestamps unchanged.
        if (contract == null)
            return;
        // The timestamps must be loaded first, because all three editors are set from openTs and
        // closeTs.
        this.loadTimestamps(contract);
        this.fromField.setTimeMillis(openTs);
        this.toField.setTimeMillis(closeTs);
        // The date editor takes its day from the open timestamp.
        this.dateField.setMillis(openTs);
    }

    private void loadTimestamps(Contract contract) {
        QuotesApi quoteHandler = ServerAPI.getInstance().getQuoteHandler();
        QuoteModel quote = quoteHandler.snapshotQuote(contract, BidAskMode.NO_BID_ASK);
        // The contract's elapsed time is the fallback for any timestamp still missing at the end.
        long elapsed = (contract != null ? contract.getElapsed() : System.currentTimeMillis());
        // With no snapshot quote, both timestamps start at 0.
        openTs = (quote != null) ? quote.getTimestamp("opsts") : 0;
        closeTs = (quote != null) ? quote.getTimestamp("clsts") : 0;
        // For a strategy, only the missing timestamps are taken from the first leg's snapshot
        // quote, and a found value is kept.
        if (contract instanceof Strategy && (openTs == 0 || closeTs == 0)) {
            // get the current quote with no bid/ask :
            QuoteModel leg = quoteHandler.snapshotQuote((Contract) ((Strategy) contract).getLegs().first(), BidAskMode.NO_BID_ASK);
            if (openTs == 0) {
                openTs = (leg != null) ? leg.getTimestamp("opsts") : 0;
            }
            if (closeTs == 0) {
                closeTs = (leg != null) ? leg.getTimestamp("clsts") : 0;
            }
        }
        // Any timestamp still zero becomes elapsed, so both end non-zero unless getElapsed itself
        // returns 0.
        if (openTs == 0) {
            openTs = elapsed;
        }
        if (closeTs == 0) {
            closeTs = elapsed;
        }
    }

    @Override
    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
    }

    @Override
    protected void onRightClick() {
        // Right-click resizes the chart rows and repaints; it does nothing while chart is null.
        if (chart != null) {
            chart.resizeRows();
            chart.invalidate();
            chart.repaint();
        }

    }

    void repaintChart() {
        // Shows the chart's warning instead of repainting it directly.
        this.chart.showWarning();
    }

}
