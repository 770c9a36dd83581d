/*
 * Product grid panel: a FilterSettings model feeds a GridTable shown in a scroll pane whose scroll
 * bar is hidden, so the panel sizes itself to the rows instead of scrolling. Mouse clicks on the
 * table come in through GridMouseListener; buyOnClick and sellOnClick map the clicked cell to a
 * side and a price, then submitOrder builds the order and runs it on the order entry session. Size
 * updates always run on the event thread, and when called elsewhere they are queued as a
 * GridRefreshTask. Selection listeners are kept in a list that destroy releases.
 */
package CVS.contractview;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.contract.Contract;
import CVS.properties.PropertyContainer;
import CVS.accounts.combo.PreviewMode;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.util.SwingUtils;
import CVS.action.Action2;

class ProductGrid extends ModelHolderPanel {
    private ObjectList listeners;
    static int idCounter = 0;
    /**
     * Package-visible so that GridTable can read quotes, row counts and last prices from the same
     * model.
     */
    FilterSettings model;
    private GridTable table;
    private GridMouseListener mouseHandler;
    private StripScrollPane scrollPane;

    /**
     * The model takes this grid, and the table takes the model; the mouse listener is attached
     * before the table goes into the scroll pane.
     */
    public ProductGrid(ViewContext context, ColorRole colorRole) {
        super(context);
        this.model = new FilterSettings(this, colorRole);
        table = new GridTable(this, model, context.getTheme());
        mouseHandler = new GridMouseListener(this);
        table.addMouseListener(this.mouseHandler);
        this.scrollPane = new StripScrollPane(table, context.getTheme(), 30);
        // With the scroll bar hidden, rows beyond the visible height stay out of view until
        // updateSize grows the panel.
        this.scrollPane.setScrollVisible(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(this.scrollPane);
        add(Box.createVerticalGlue());
        setOpaque(false);
        listeners = new ObjectList(1);
    }

    public void destroy() {
        if (canClose()) {
            return;
        }
        // Teardown releases listeners, then the scroll pane, then detaches the mouse handler
        // before disposing the table, and clears the model last.
        listeners.release();
        scrollPane.destroy();
        table.removeMouseListener(mouseHandler);
        mouseHandler = null;
        table.dispose();
        model.clear();
        super.destroy();
    }

    public void updateRow(ObjectListView list, int index) {
        this.model.updateRow(list, index);
    }

    // Resizes to the scroll pane's height, always on the event thread.
    final void updateSize() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new GridRefreshTask(this));
            return;
        } else {
            // The row count is updated before reading the scroll pane's height, so the new height
            // covers the current rows.
            this.scrollPane.updateRowCount();
            setHeight2(this.scrollPane.getHeight());
            invalidate();
        }
    }

    /**
     * The clicked contract becomes the instrument before the feature gate check, so any click on a
     * valid cell selects the instrument even when order placement is off.
     */
    void buyOnClick(Point point, int clickCount) {
        int rowAtPoint = this.table.rowAtPoint(point);
        if (rowAtPoint < 0) {
            return;
        }
        int columnAtPoint = this.table.columnAtPoint(point);
        if (columnAtPoint < 0) {
            return;
        }
        Contract contract = model.getContract(rowAtPoint);
        getModel().getSettings().setInstrument(contract);
        if (!FeatureGate.isPaperTradingPlus()) {
            return;
        }
        PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
        // The single-click and double-click settings must hold Boolean values, or the cast fails.
        // With single-click off and double-click on, a one-click call returns here and a two-click
        // call goes on to place an order; with both off, no order is placed.
        boolean booleanValue = (Boolean) settings.getProperty("Place order by single-clicking").getValue();
        if (!booleanValue && clickCount == 1) {
            return;
        }
        boolean booleanValue1 = (Boolean) settings.getProperty("Place order by double-clicking").getValue();
        if (!booleanValue && !booleanValue1) {
            return;
        }
        double price = Double.NaN;
        Side side = null;
        StopTrigger stopTrigger = StopTrigger.AT_MARKET;
        // Only the bid, ask and last columns trade; every branch uses BUY and AT_MARKET, and the
        // price comes from the matching model column.
        if (columnAtPoint == ColumnId.BID_PRICE.getIndex() || columnAtPoint == ColumnId.BID_SIZE.getIndex()) {
            side = Side.BUY;
            price = this.model.getBidPrice(rowAtPoint);
            stopTrigger = StopTrigger.AT_MARKET;
        } else if (columnAtPoint == ColumnId.ASK_PRICE.getIndex() || columnAtPoint == ColumnId.ASK_SIZE.getIndex()) {
            side = Side.BUY;
            price = this.model.getAskPrice(rowAtPoint);
            stopTrigger = StopTrigger.AT_MARKET;
        } else if (columnAtPoint == ColumnId.LAST.getIndex()) {
            side = Side.BUY;
            price = this.model.getLastPrice(rowAtPoint);
            stopTrigger = StopTrigger.AT_MARKET;
        } else {
            return;
        }
        submitOrder(rowAtPoint, columnAtPoint, stopTrigger, side, price);
    }

    void sellOnClick(Point point, int clickCount) {
        // Unlike buyOnClick, the feature gate is checked before anything else, so this method does
        // not change the instrument.
        if (!FeatureGate.isPaperTradingPlus()) {
            return;
        }
        int rowAtPoint = this.table.rowAtPoint(point);
        if (rowAtPoint < 0) {
            return;
        }
        int columnAtPoint = this.table.columnAtPoint(point);
        if (columnAtPoint < 0) {
            return;
        }
        PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
        boolean booleanValue = (Boolean) settings.getProperty("Place order by single-clicking").getValue();
        if (!booleanValue && clickCount == 1) {
            return;
        }
        boolean booleanValue1 = (Boolean) settings.getProperty("Place order by double-clicking").getValue();
        if (!booleanValue && !booleanValue1) {
            return;
        }
        double price = Double.NaN;
        Side side = null;
        StopTrigger stopTrigger = StopTrigger.AT_MARKET;
        // Same column mapping as buyOnClick, with SELL as the side.
        if (columnAtPoint == ColumnId.BID_PRICE.getIndex() || columnAtPoint == ColumnId.BID_SIZE.getIndex()) {
            side = Side.SELL;
            price = this.model.getBidPrice(rowAtPoint);
            stopTrigger = StopTrigger.AT_MARKET;
        } else if (columnAtPoint == ColumnId.ASK_PRICE.getIndex() || columnAtPoint == ColumnId.ASK_SIZE.getIndex()) {
            side = Side.SELL;
            price = this.model.getAskPrice(rowAtPoint);
            stopTrigger = StopTrigger.AT_MARKET;
        } else if (columnAtPoint == ColumnId.LAST.getIndex()) {
            side = Side.SELL;
            price = this.model.getLastPrice(rowAtPoint);
            stopTrigger = StopTrigger.AT_MARKET;
        } else {
            return;
        }
        submitOrder(rowAtPoint, columnAtPoint, stopTrigger, side, price);
    }

    /**
     * Orders are placed only for a row whose contract is present; with no default account, both
     * the account and the descriptor passed on are null.
     */
    private void submitOrder(int index, int columnIndex, StopTrigger type, Side side, double price) {
        Contract contract = this.model.getContract(index);
        if (contract == null) {
            return;
        }
        AccountDescription description = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract, type));
        MessageView descriptor = description != null ? description.getDescriptor() : null;
        // Nothing is executed when the factory returns no order.
        MultiLegOrder order = OrderEntryFactory.buildOrder(description, type, side, contract, price);
        if (order != null) {
            // The event text names the column label and row, for example column 5 at row 2 gives
            // "DS - Product Overview -> Bid Price column at row 2".
            OrderEvent orderEvent = new OrderEvent(descriptor, "DS - Product Overview -> " + ColumnId.fromIndex(columnIndex) + " column at row " + index, "user action", CVSModulesFactory.dataSuiteName);
            Action2 otsOrderAction = OrderActionFactory.createAction(PreviewMode.CUSTOM, description, order, null, orderEvent);
            OrderEntryAPI.getInstance().getSession().execute(otsOrderAction, null);
        }
    }

    /**
     * Listeners are kept in call order; removal matches by identity, not equals.
     */
    public void addListener(SelectionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(SelectionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    private void notifyListeners(ObjectListView selection) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((SelectionListener) this.listeners.get(i)).onSelectionChanged(selection);
        }
    }

    public void applyConfig(ColorRole itemColor) {
        this.model.applyConfig(itemColor);
    }

    /**
     * The table data is refreshed before the appearance and theme, and the size is recomputed
     * last, on the event thread.
     */
    public void refresh() {
        this.model.fireTableDataChanged();
        this.scrollPane.refreshAppearance();
        this.table.refreshTheme();
        updateSize();
    }
}
