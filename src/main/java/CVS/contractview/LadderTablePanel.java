/*
 * Shows strategy rows in a QuoteTable whose mouse handler calls back into handleBuyClick or
 * handleSellClick. Each handler maps the clicked row and column to a price, using bid for the bid
 * price or size columns, ask for the ask columns and last for the last column, and fixes the side
 * by which handler ran. placeOrder then resolves the default account, builds a multi-leg order and
 * executes it through the order entry session. A click only places an order when the
 * paper-trading-plus gate is on and the click-placement settings allow that click count.
 * updateLayout re-posts itself to the event thread when it is called from another thread.
 */
package CVS.contractview;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.util.SwingUtils;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.accounts.combo.PreviewMode;
import CVS.action.Action2;
import CVS.properties.PropertyContainer;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.contentpanes.CVSModulesFactory;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Strategy table that places orders when the bid, ask or last column of a row
 * is clicked.
 */
class LadderTablePanel extends ModelHolderPanel
{

    /**
     * ChainListeners added and removed by identity through addRowListener and removeRowListener.
     */
    private ObjectList listeners;
    static int instanceCount = 0;
    LadderTableModel model;
    private QuoteTable table;
    /**
     * Kept so destroy can remove this exact handler from the table before the table is disposed.
     */
    private LadderMouseHandler mouse;
    private StripScrollPane scrollPane;

    public LadderTablePanel(ViewContext context, ColorRole colorRole)
    {
        super(context);
        model = new LadderTableModel(this, colorRole);
        table = new QuoteTable(this, model, context.getTheme());
        mouse = new LadderMouseHandler(this);
        table.addMouseListener(mouse);
        scrollPane = new StripScrollPane(table, context.getTheme(), 30);
        scrollPane.setScrollVisible(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(scrollPane);
        add(Box.createVerticalGlue());
        setOpaque(false);
        this.listeners = new ObjectList(1);
    }

    @Override
    public void destroy()
    {
        // Returns without disposing anything when canClose() is true.
        if (canClose()) return;
        this.listeners.release();
        this.scrollPane.destroy();
        // The mouse handler is detached before the table and model are disposed, so no click can
        // reach a disposed model.
        this.table.removeMouseListener(mouse);
        this.mouse = null;
        this.table.dispose();
        this.model.dispose();
        super.destroy();
    }

    public void setRows(ObjectListView chain)
    {
        model.setRows(chain);
    }

    /**
     * Positions outside any row or column give -1 from the table, and the method returns early for
     * them.
     */
    final void handleBuyClick(Point pos, int clickCount)
    {
        int row = table.rowAtPoint(pos);
        if (row < 0) return;
        int column = table.columnAtPoint(pos);
        if (column < 0) return;
        Strategy strategy = model.getStrategyAt(row);
        // This runs before the feature gate, so a click always updates the shared selected
        // instrument even when no order can be placed.
        getModel().getSettings().setInstrument(strategy);
        if (!FeatureGate.isPaperTradingPlus()) return;
        {
            PropertyContainer properties = OrderEntrySettings.getInstance().getSettings();
            boolean allowSingle = (Boolean) properties.getProperty("Place order by single-clicking")
                    .getValue();
            // A single click places nothing unless single-click placement is on; a double click
            // (count 2) passes this check.
            if (!allowSingle && clickCount == 1) return;
            boolean allowDouble = (Boolean) properties.getProperty("Place order by double-clicking")
                    .getValue();
            // Example: with single-click placement off and double-click placement on, a count-2
            // click reaches here and proceeds. If both settings are off, nothing is placed.
            if (allowSingle || allowDouble)
            {
                double price = Double.NaN;
                Side side = null;
                StopTrigger trigger = StopTrigger.AT_MARKET;
                // Bid price and bid size share the bid price, and ask price and ask size share the
                // ask price. Every branch uses BUY and AT_MARKET.
                if (column == QuoteColumn.BID_PRICE.getCode() || column == QuoteColumn.BID_SIZE.getCode())
                {
                    side = Side.BUY;
                    price = model.getBidPrice(row);
                    trigger = StopTrigger.AT_MARKET;
                }
                else if (column == QuoteColumn.ASK_PRICE.getCode() || column == QuoteColumn.ASK_SIZE.getCode())
                {
                    side = Side.BUY;
                    price = model.getAskPrice(row);
                    trigger = StopTrigger.AT_MARKET;
                }
                else if (column == QuoteColumn.LAST.getCode())
                {
                    side = Side.BUY;
                    price = model.getLastPrice(row);
                    trigger = StopTrigger.AT_MARKET;
                }
                else return;
                // Only the bid, ask and last columns reach this call; any other column returns
                // above.
                placeOrder(row, column, trigger, side, price);
            }
        }
    }

    /**
     * Same click rules as handleBuyClick, but the gate is checked first and the selected
     * instrument is never updated. Every column branch uses SELL.
     */
    void handleSellClick(Point pos, int clickCount)
    {
        if (!FeatureGate.isPaperTradingPlus()) return;

        int row = table.rowAtPoint(pos);
        if (row < 0) return;

        int column = table.columnAtPoint(pos);
        if (column < 0) return;

        PropertyContainer properties = OrderEntrySettings.getInstance().getSettings();

        boolean allowSingle =
            (Boolean) properties
                .getProperty(
                        "Place order by single-clicking"
                )
                .getValue();

        if (!allowSingle && clickCount == 1) return;

        boolean allowDouble =
            (Boolean) properties
                .getProperty(
                        "Place order by double-clicking"
                )
                .getValue();

        // Stops when neither single-click nor double-click placement is enabled.
        if (!allowSingle && !allowDouble) return;

        double price = Double.NaN;

        Side side = null;

        StopTrigger trigger = StopTrigger.AT_MARKET;

        if (column == QuoteColumn.BID_PRICE.getCode()
                || column == QuoteColumn.BID_SIZE.getCode())
        {
            side = Side.SELL;
            price = model.getBidPrice(row);
            trigger = StopTrigger.AT_MARKET;
        }
        else if (column == QuoteColumn.ASK_PRICE.getCode()
                || column == QuoteColumn.ASK_SIZE.getCode())
        {
            side = Side.SELL;
            price = model.getAskPrice(row);
            trigger = StopTrigger.AT_MARKET;
        }
        else if (column == QuoteColumn.LAST.getCode())
        {
            side = Side.SELL;
            price = model.getLastPrice(row);
            trigger = StopTrigger.AT_MARKET;
        }
        else
        {
            return;
        }

        placeOrder(row, column, trigger, side, price);
    }

    /**
     * Builds and executes one order for the strategy on the given row. The column and row are used
     * only in the event description.
     */
    private void placeOrder(
            int row,
            int column,
            StopTrigger trigger,
            Side side,
            double price
    )
    {
        Strategy strategy = model.getStrategyAt(row);

        // A row without a strategy places nothing.
        if (strategy == null) return;

        // The default account is resolved from a request built on the strategy and trigger, and it
        // may be null.
        AccountDescription account =
            OrderEntrySettings.getInstance()
                .resolveDefaultAccount(
                        new OrderRequest(strategy, trigger)
                );

        // With no account there are also no constraints, and both nulls are passed on.
        MessageView constraints =
            account != null ? account.getDescriptor() : null;

        MultiLegOrder order =
            OrderEntryFactory.buildOrder(
                    account,
                    trigger,
                    side,
                    strategy,
                    price
            );

        // Stops when the factory returns no order.
        if (order == null) return;

        // The description records the column name and row index, for example "DS-STRATEGIES -> "
        // followed by the column and " column at row 3".
        OrderEvent event =
            new OrderEvent(
                    constraints,
                    "DS-STRATEGIES -> "
                            + QuoteColumn.fromCode(column)
                            + " column at row " + row,
                    "user action",
                    CVSModulesFactory.dataSuiteName
            );

        // CUSTOM preview mode, with null for the fourth argument, is what goes to the session.
        Action2 action =
            OrderActionFactory.createAction(
                    PreviewMode.CUSTOM,
                    account,
                    order,
                    null,
                    event
            );

        OrderEntryAPI.getInstance()
            .getSession()
            .execute(action, null);
    }

    public void addRowListener(ChainListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeRowListener(ChainListener listener)
    {
        // Removes by identity, so only the same listener instance is dropped.
        this.listeners.removeIdentity(listener);

    }

    private void notifyRowsChanged(ObjectListView chain)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ChainListener listener = (ChainListener) listeners.get(i);
            listener.onChainChanged(chain);
        }
    }

    public void setColorRole(ColorRole colorRole)
    {
        this.model.setColorRole(colorRole);
    }

    /**
     * When called off the event thread, it schedules a ViewRefreshTask with invokeLater and
     * returns. On the event thread it recounts rows and sets this panel's height to the scroll
     * pane's height.
     */
    final void updateLayout()
    {
        // layout changes must run on the event thread
        if (!SwingUtils.isOnEventThread())
        {
            Runnable task = new ViewRefreshTask(this);
            SwingUtils.invokeLater(task);
            return;
        }
        else
        {
            scrollPane.updateRowCount();
            // The row count is updated first so the height read here reflects the current rows.
            this.setHeight2(scrollPane.getHeight());
            this.invalidate();
        }
    }

    /**
     * Reloads the table data and restyles the scroll pane and table before updateLayout, so the
     * height it applies comes after those changes.
     */
    @Override
    public void refresh()
    {
        model.fireTableDataChanged();
        scrollPane.refreshAppearance();
        table.refreshTheme();
        updateLayout();
    }

}
