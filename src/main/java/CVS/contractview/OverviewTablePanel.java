/*
 * Wraps one OverviewTableModel2 in a QuoteTable2 and turns clicks on the last-price value cell
 * into market orders. handleBuyClick and handleSellClick check the cell, the paper-trading feature
 * gate and the single- and double-click order settings. placeOrder then builds a multi-leg order
 * at the model's last price for the default account and submits it. setStrategy and getStrategy
 * pass straight through to the model, and dispose detaches the mouse handler before disposing the
 * table and the model.
 */
package CVS.contractview;

import CVS.FeatureGate;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.contract.Contract;
import CVS.properties.PropertyContainer;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.action.Action2;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

class OverviewTablePanel extends ModelHolderPanel {
    /**
     * Created in the field initializer, so it exists before the constructor body hands it to
     * QuoteTable2.
     */
    OverviewTableModel2 model = new OverviewTableModel2(this);
    private QuoteTable2 table;
    private ChainSource mouseHandler;

    public OverviewTablePanel(ViewContext viewParams) {
        super(viewParams);
        this.table = new QuoteTable2(this, this.model, viewParams.getTheme());
        this.mouseHandler = new ChainSource(this);
        this.table.addMouseListener(this.mouseHandler);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(this.table);
        this.add(Box.createVerticalGlue());
        this.setOpaque(false);
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        // The mouse handler is removed before the table is disposed; the model's markDirty applies
        // the same canClose() guard against this panel.
        this.table.removeMouseListener(this.mouseHandler);
        this.mouseHandler = null;
        this.table.dispose();
        this.model.markDirty();
        super.dispose();
    }

    public void setStrategy(String label, Contract strategy) {
        this.model.setStrategy(label, strategy);
    }

    public Contract getStrategy() {
        return this.model.getStrategy();
    }

    void handleBuyClick(Point point, int clicks) {
        int row = this.table.rowAtPoint(point);
        if (row < 0) {
            return;
        }
        int column = this.table.columnAtPoint(point);
        if (column < 0) {
            return;
        }
        Contract strategy = this.model.getStrategy();
        // Any click on a valid cell makes the strategy the settings instrument, even when no order
        // follows.
        this.getModel().getSettings().setInstrument(strategy);
        if (!FeatureGate.isPaperTradingPlus()) {
            return;
        }
        if (row == SummaryField.LAST.getCode() && column == 1) {
            PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
            boolean flag = (Boolean)settings.getProperty("Place order by single-clicking").getValue();
            // With single-click ordering on, any click count passes. With it off, a single click
            // stops here, and any other count still needs double-click ordering on. Example:
            // single off, double on, clicks 2 places an order.
            if (!flag && clicks == 1) {
                return;
            }
            boolean flag1 = (Boolean)settings.getProperty("Place order by double-clicking").getValue();
            if (!flag && !flag1) {
                return;
            }
            double price = this.model.getLastPrice();
            Side side = Side.BUY;
            this.placeOrder(row, column, StopTrigger.AT_MARKET, side, price);
            return;
        }
    }

    void handleSellClick(Point point, int clicks) {
        // Unlike the buy path, the gate is checked first and no instrument is set.
        if (!FeatureGate.isPaperTradingPlus()) {
            return;
        }
        int row = this.table.rowAtPoint(point);
        if (row != SummaryField.LAST.getCode()) {
            return;
        }
        int column = this.table.columnAtPoint(point);
        if (column != 1) {
            return;
        }
        PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
        boolean flag = (Boolean)settings.getProperty("Place order by single-clicking").getValue();
        if (!flag && clicks == 1) {
            return;
        }
        boolean flag1 = (Boolean)settings.getProperty("Place order by double-clicking").getValue();
        if (!flag && !flag1) {
            return;
        }
        double price = this.model.getLastPrice();
        Side side = Side.SELL;
        this.placeOrder(row, column, StopTrigger.AT_MARKET, side, price);
    }

    private void placeOrder(int row, int col, StopTrigger strTime, Side side, double price) {
        Contract contract = this.getStrategy();
        // The default account is resolved from the contract and trigger; a null account still
        // reaches buildOrder, with a null sender.
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract, strTime));
        MessageView sender = account != null ? account.getDescriptor() : null;
        MultiLegOrder mglOrder = OrderEntryFactory.buildOrder(account, strTime, side, contract, price);
        // A null order from buildOrder ends the action without submitting anything.
        if (mglOrder == null) {
            return;
        }
        // row and col only feed this description; for example, column 1 on the last row gives
        // "DS-OVERVIEW -> 1 column at row " followed by the LAST field.
        OrderEvent event = new OrderEvent(sender, "DS-OVERVIEW -> " + col + " column at row " + SummaryField.fromCode(row), "user action", CVSModulesFactory.dataSuiteName);
        Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, account, mglOrder, null, event);
        OrderEntryAPI.getInstance().getSession().submit(action, null);
    }

    @Override
    public void refresh() {
        this.model.fireTableDataChanged();
        this.table.refreshTheme();
    }
}
