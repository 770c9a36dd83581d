/*
 * Popup that shows one quote row per contract in a security's chain and places an order when the
 * Last, Bid or Ask cell is clicked. The constructor builds an eleven-column JTable over a LegQuote
 * model and schedules a PeriodicRefresh, whose refreshQuotes fetches TOP_BID_ASK quotes, attaches
 * the shared QuoteRowListener to each one and appends them to the model's rows. onMouseClick
 * checks the account, the click preferences and the mouse button, then placeUserOrder starts a
 * PlaceOrderTask that calls submitOrder to price, build and submit the order. dispose detaches the
 * listeners and releases the rows, and ConfirmAction closes the popup when Ok is pressed.
 */
package CVS.contract;

import CVS.FeatureGate;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.panes.OkPane;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.properties.PropertyContainer;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.StopTrigger;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.action.Action2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QuotesPanel extends PopupContent {
    /**
     * Shared by every QuoteModel fetched in refreshQuotes, and removed from each row again in
     * dispose.
     */
    private QuoteRowListener listener;
    ConfirmAction confirmListener;
    private PeriodicRefresh refreshTask;
    /**
     * Table model whose rows list holds one QuoteModel, or null, per chain contract in chain
     * order; other classes in the package read it directly.
     */
    LegQuote tableModel;
    private DrawerListener mouseHandler;
    private Security contract;
    JTable table;
    private OkPane buttonPanel;

    /**
     * Order matters here: the mouse handler, button pane and quote listener must exist before
     * initTable and the refresh task, because initTable attaches the handler and the pane and
     * refreshQuotes attaches the listener.
     */
    public QuotesPanel(Security _security) {
        this.contract = _security;
        this.setTitle(_security.toString());
        this.confirmListener = new ConfirmAction(this);
        this.mouseHandler = new DrawerListener(this);
        this.listener = new QuoteRowListener(this);
        this.buttonPanel = new OkPane(BoxLayout.X_AXIS);
        this.buttonPanel.addListener(this.confirmListener);
        this.initTable();
        this.refreshTask = new PeriodicRefresh(this);
        // The table starts empty, and rows appear only once the default timer group runs this task
        // with zero delay.
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(this.refreshTask, 0L);
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }

        super.dispose();
        this.contract = null;
        if (this.buttonPanel != null) {
            this.buttonPanel.removeListener(this.confirmListener);
        }

        this.confirmListener = null;
        // Detaches the click handler that initTable registered, so later clicks no longer reach
        // this panel.
        this.table.removeMouseListener(this.mouseHandler);
        QuotesApi quoteHandler = ServerAPI.getInstance().getQuoteHandler();

        // For each non-null row, the row stops notifying this panel and loadQuote is called for
        // its underlying in TOP_BID_ASK mode; null rows, left for contracts without a fetched
        // quote, are skipped.
        for(int handle = 0; handle < this.tableModel.rows.size(); ++handle) {
            QuoteModel quote = (QuoteModel)this.tableModel.rows.get(handle);
            if (quote == null) {
                continue;
            }
            ((QuoteModel)this.tableModel.rows.get(handle)).removeListener(this.listener);
            quoteHandler.loadQuote(quote.getUnderlying(), BidAskMode.TOP_BID_ASK);
        }

        // The list is released only after every row has been detached.
        this.tableModel.rows.release();
    }

    /**
     * Columns are created by hand because auto-creation is off, so the model index of each
     * TableColumn must match the numbers used by columnIndex, onMouseClick and submitOrder (1 is
     * last, 3 is bid, 4 is ask).
     */
    private void initTable() {
        BorderLayout _borderLayout = new BorderLayout(10, 10);
        this.setLayout(_borderLayout);
        this.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        Font fo = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fM = FallbackFont.getMetrics(fo);
        this.table = new JTable();
        this.table.setRequestFocusEnabled(false);
        this.table.setCellSelectionEnabled(false);
        this.table.setAutoCreateColumnsFromModel(false);
        // With auto-resize off, each column keeps the preferred width that updateColumnWidths
        // assigns.
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.tableModel = new LegQuote(this);
        this.table.setModel(this.tableModel);
        this.table.addMouseListener(this.mouseHandler);
        this.table.setFont(fo);
        this.table.getTableHeader().setFont(fo);
        // Rows are at least 20 pixels high; a font whose metrics report a height of 24 raises the
        // row height to 24.
        int rowHeight = Math.max(fM.getHeight(), 20);
        this.table.setRowHeight(rowHeight);
        TableColumnModel model = this.table.getColumnModel();
        // The base widths of the eleven columns add up to 845 pixels, which updateColumnWidths
        // then scales to the actual font.
        TableColumn contractColumn = new TableColumn(0, 60);
        contractColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_contract"));
        model.addColumn(contractColumn);
        TableColumn lastPriceColumn = new TableColumn(1, 90);
        lastPriceColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_last"));
        model.addColumn(lastPriceColumn);
        TableColumn netChangeColumn = new TableColumn(2, 75);
        netChangeColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_net_change"));
        model.addColumn(netChangeColumn);
        TableColumn bidColumn = new TableColumn(3, 95);
        bidColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_bid"));
        model.addColumn(bidColumn);
        TableColumn askColumn = new TableColumn(4, 95);
        askColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_ask"));
        model.addColumn(askColumn);
        TableColumn openColumn = new TableColumn(5, 80);
        openColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_open"));
        model.addColumn(openColumn);
        TableColumn highColumn = new TableColumn(6, 50);
        highColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_high"));
        model.addColumn(highColumn);
        TableColumn lowColumn = new TableColumn(7, 50);
        lowColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_low"));
        model.addColumn(lowColumn);
        TableColumn volumeColumn = new TableColumn(8, 55);
        volumeColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_volume"));
        model.addColumn(volumeColumn);
        TableColumn openInterestColumn = new TableColumn(9, 90);
        openInterestColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_open_interest"));
        model.addColumn(openInterestColumn);
        TableColumn prevSettlementColumn = new TableColumn(10, 105);
        prevSettlementColumn.setHeaderValue(Messages.getMessage("TableHeaders", "id_prev_settlement"));
        model.addColumn(prevSettlementColumn);
        // Must run after all columns are added, since it scales and sums whichever columns the
        // model holds at that moment.
        this.updateColumnWidths(fo);
        this.add("Center", new StyledScrollPane(this.table));
        this.add("South", this.buttonPanel);
    }

    /**
     * Maps a quote property key to its model column (1 to 10), or to -1 for any other key; column
     * 0, the contract, has no key. Matching uses ==, so the argument must be the same interned
     * String instance as these literals.
     */
    static int columnIndex(String propertyName) {
        if (propertyName == "ls") {
            return 1;
        } else if (propertyName == "nc") {
            return 2;
        } else if (propertyName == "bd") {
            return 3;
        } else if (propertyName == "ak") {
            return 4;
        } else if (propertyName == "op") {
            return 5;
        } else if (propertyName == "hg") {
            return 6;
        } else if (propertyName == "lw") {
            return 7;
        } else if (propertyName == "vl") {
            return 8;
        } else if (propertyName == "oi") {
            return 9;
        } else {
            return propertyName == "ps" ? 10 : -1;
        }
    }

    /**
     * Rebuilds the rows from the security's contract chain and notifies the table even when no
     * quotes come back.
     */
    final void refreshQuotes() {
        ServerAPI api = ServerAPI.getInstance();
        QuotesApi quoteHandler = api.getQuoteHandler();
        var contractsCache = api.getContractsHandler();
        ObjectListView contractHandle = contractsCache.getChainFor(this.contract);
        ObjectList contractsList = new ObjectList();

        // Null entries and Tagged contracts are left out, so neither gets a row.
        for(int i = 0; i < contractHandle.size(); ++i) {
            Contract contract = (Contract)contractHandle.get(i);
            if (contract != null && !(contract instanceof Tagged)) {
                contractsList.add(contract);
            }
        }

        // A null result leaves the rows unchanged, but fireTableDataChanged below still runs.
        ObjectListView quoteHandle = quoteHandler.fetchQuotes(contractsList.getView(), BidAskMode.TOP_BID_ASK);
        if (quoteHandle != null) {
            Hashtable quoteMap = new Hashtable();

            // Indexes each quote by its underlying contract so that rows can follow chain order
            // rather than the order in which quotes are returned.
            for (QuoteModel quoteModel : (Iterable<QuoteModel>) quoteHandle) {
                Contract _contract = quoteModel.getUnderlying();
                quoteModel.addListener(this.listener);
                quoteMap.put(_contract, quoteModel);
            }

            // A contract whose quote was not returned gets a null row, because Hashtable.get
            // yields null for a missing key; rows are appended to whatever the list already holds.
            for (Contract label : (Iterable<Contract>) contractsList) {
                QuoteModel quote = (QuoteModel)quoteMap.get(label);
                this.tableModel.rows.add(quote);
            }

            quoteMap.clear();
        }

        this.tableModel.fireTableDataChanged();
    }

    /**
     * Adds " (n)" to a non-empty label, where n is the rounded long for key, but only when the
     * value is a number other than zero. A NaN value, a zero value or an empty label returns the
     * label unchanged.
     */
    static String appendChange(String label, String key, QuoteModel quote) {
        double v = quote.getNumber(key);
        // Double.compare treats -0.0 as different from 0.0, so a negative zero still gets the
        // suffix.
        if (!Double.isNaN(v) && Double.compare(v, 0.0) != 0 && label.length() > 0) {
            label = label + " (" + quote.getRoundedLong(key) + ")";
        }

        return label;
    }

    /**
     * Only the Last (1), Bid (3) and Ask (4) model columns can lead to an order, and only when an
     * account is active.
     */
    void onMouseClick(MouseEvent mE) {
        if (!FeatureGate.hasActiveAccount()) {
            return;
        }
        // Converting the view column to a model index keeps the column numbers valid even when the
        // user reorders columns.
        int l = this.table.convertColumnIndexToModel(this.table.getColumnModel().getColumnIndexAtX(mE.getX()));
        int n = this.table.rowAtPoint(mE.getPoint());
        QuoteModel quotesRef = (QuoteModel) this.tableModel.rows.get(n);
        PropertyContainer usrPref = OrderEntrySettings.getInstance().getSettings();
        // Both preferences are unboxed below, so each property must hold a non-null Boolean.
        Boolean bSingleClick = (Boolean)usrPref.getProperty("Place order by single-clicking").getValue();
        Boolean bDoubleClick = (Boolean)usrPref.getProperty("Place order by double-clicking").getValue();
        Object ss = null;
        Contract contractReference;
        if (quotesRef != null) {
            int n2;
            label117: {
                contractReference = quotesRef.getUnderlying();
                if (l == 1) {
                    // Without the paper-trading-plus level, a click that would place an order
                    // opens the upgrade dialog instead and nothing is submitted.
                    if (!FeatureGate.isPaperTradingPlus() && (bSingleClick && mE.getClickCount() == 1 || bDoubleClick && mE.getClickCount() == 2)) {
                        FeatureGate.showUpgradeDialog();
                        return;
                    }

                    // Only the left and right buttons can place orders, and the button number
                    // later tells the order builder which one was pressed.
                    if (mE.getButton() != MouseEvent.BUTTON1 && mE.getButton() != MouseEvent.BUTTON3) {
                        return;
                    }

                    n2 = mE.getClickCount();
                    // An order is placed when the click count matches an enabled gesture. With
                    // only double-click enabled, a double-click arrives as count 1, which returns,
                    // and then count 2, which places the order.
                    int i1 = bSingleClick.booleanValue() && n2 == 1 ? 1 : 0;
                    int i2 = bDoubleClick.booleanValue() && n2 == 2 ? 1 : 0;
                    if (i1 != 0 || i2 != 0) {
                        break label117;
                    }
                } else if (l == 3 || l == 4) {
                    // Bid and ask cells pass through the same upgrade, button and click-count
                    // gates as the last-price cell.
                    if (!FeatureGate.isPaperTradingPlus() && (bSingleClick && mE.getClickCount() == 1 || bDoubleClick && mE.getClickCount() == 2)) {
                        FeatureGate.showUpgradeDialog();
                        return;
                    }

                    if (mE.getButton() != MouseEvent.BUTTON1 && mE.getButton() != MouseEvent.BUTTON3) {
                        return;
                    }

                    n2 = mE.getClickCount();
                    boolean i1 = bSingleClick.booleanValue() && n2 == 1;
                    boolean i2 = bDoubleClick.booleanValue() && n2 == 2;
                    if (i1 || i2) {
                        break label117;
                    }
                }

                // Any other column, or a click count that matches neither enabled gesture, ends
                // here without an order.
                return;
            }

            // The model column and the button travel with the contract so that submitOrder can
            // choose the price and the order side.
            this.placeUserOrder(contractReference, l, mE.getButton());
        }
    }

    /**
     * Starts a PlaceOrderTask that calls submitOrder with these arguments from its doWork.
     */
    public void placeUserOrder(Contract contract, int tableColumn, int button) {
        PlaceOrderTask placeOrderTask = new PlaceOrderTask(this, "Quotes - place user triggered order", contract, tableColumn, button);
        placeOrderTask.start();
    }

    /**
     * Resolves the contract, takes a quote snapshot, picks a price and stop trigger from the
     * clicked column, then builds and submits the order; a null contract, a null snapshot or
     * another column stops it silently.
     */
    final void submitOrder(Contract _contract, int tableColumn, int button) {
        _contract = ContractFactory.getInstance().resolveFully(_contract);
        if (_contract == null) {
            return;
        }
        QuoteModel snap = ServerAPI.getInstance().getQuoteHandler().snapshotQuote(_contract, BidAskMode.TOP_BID_ASK);
        if (snap == null) {
            return;
        }

        double price = Double.NaN;
        StopTrigger stopTrigger = null;
        double pNaN;

        // The Last column falls back to "st" and then to "ps" when the previous value is not a
        // number, so a contract with no trade today is still priced from the next available field.
        if (tableColumn == 1) {
            pNaN = snap.getValueFor("ls");
            if (!snap.isNumber(pNaN)) {
                pNaN = snap.getValueFor("st");
            }
            if (!snap.isNumber(pNaN)) {
                pNaN = snap.getValueFor("ps");
            }
            stopTrigger = StopTrigger.ON_LAST;
        } else if (tableColumn == 3) {
            pNaN = snap.getValueFor("bd");
            stopTrigger = StopTrigger.ON_BID;
        } else {
            // Only columns 1, 3 and 4 have a price source, so any other column sends no order.
            if (tableColumn != 4) {
                return;
            }

            pNaN = snap.getValueFor("ak");
            stopTrigger = StopTrigger.ON_ASK;
        }

        OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
        // The default account is chosen from the snapshot and the stop trigger, and it may be
        // null; the descriptor below is null in that case.
        AccountDescription acctDescriptor = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(snap, stopTrigger));
        // The mouse button is passed through, so left and right clicks can build different orders
        // at the same price.
        MultiLegOrder order = OrderEntryFactory.buildOrder(acctDescriptor, stopTrigger, button, _contract, pNaN);

        // Only the action creation and submission are inside the try, so their failures are
        // reported and swallowed; failures in resolving the account or building the order
        // propagate out of doWork.
        try {
            MessageView _descriptor = acctDescriptor != null ? acctDescriptor.getDescriptor() : null;
            if (order != null) {
                OrderEvent event = new OrderEvent(_descriptor, "All Contracts Window", "user action", "All Contracts Window");
                Action2 action = OrderActionFactory.createAction(acctDescriptor, order, event);
                var session = orderEntry.getSession();
                session.submit(action, null);
            }
        } catch (Exception e2) {
            ErrorReporter.report(e2, this.getClass(), "place a user triggered order");
        }
    }

    /**
     * Scales every column's current preferred width by max(fontSize / 12, 1) and sizes the popup
     * to the summed width by sixteen rows. Size 15 gives 1.25, so a 90-pixel column becomes
     * Math.round(112.5) = 113; sizes of 12 or less change nothing.
     */
    public void updateColumnWidths(Font f) {
        try {
            int width = 0;
            // At 12 points with 20-pixel rows, the popup is 845 by 320 pixels.
            int height = this.table.getRowHeight() * 16;
            double fontRate = Math.max((float)f.getSize() / 12.0F, 1.0);
            TableColumnModel tColModel = this.table.getColumnModel();

            for(int j = 0; j < tColModel.getColumnCount(); ++j) {
                // Each call multiplies the widths currently set, so calling it twice with a
                // 15-point font applies the 1.25 factor twice.
                int w = (int) Math.round(tColModel.getColumn(j).getPreferredWidth() * fontRate);
                width += w;
                tColModel.getColumn(j).setPreferredWidth(w);
            }

            this.setPopupSize(width, height);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Update table size");
        }
    }

    /**
     * Requests keyboard focus just before the popup appears.
     */
    @Override
    protected void beforeShow() {
        this.requestFocusInWindow();
    }
}
