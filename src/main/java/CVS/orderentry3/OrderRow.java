/*
 * A single row of the preview: a checkbox, side, quantity, contract, editable order type, price
 * and limit, session, and an extra price-leg panel for orders that pass
 * FeatureGate.canAccessMarket. The checkbox enables or disables the row through RowEnableListener.
 * setEnabled also leaves only the editors that fit the chosen order type editable. toPosition
 * copies the row's edits into its order details and pairs them with the order's account for the
 * preview's getSelectedOrders.
 */
package CVS.orderentry3;

import CVS.FeatureGate;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceEditor;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderType;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class OrderRow extends ComponentPanel {
    protected OrderEntry order;
    /**
     * Built for the offset; toPosition overwrites its routing, price and stop price.
     */
    protected MultiLegOrder orderDetails;
    protected CVSCheckBox selectBox;
    protected AutoSizeLabel sideLabel;
    protected AutoSizeLabel sizeLabel;
    protected AutoSizeLabel contractLabel;
    protected OrderTypePane orderTypeBox;
    protected PriceEditor priceField;
    /**
     * Holds the stop price: it is read from getStopPrice and written back with setStopPrice.
     */
    protected PriceEditor limitField;
    protected AutoSizeLabel sessionLabel;
    private OptionQuote quote;
    private PriceLegPanel cxlrPanel;
    /**
     * Kept so dispose can detach the preview's action listener from the order-type pane.
     */
    final OffsetReversePreview preview;

    /**
     * The preview's columnWidth, rowHeight and font must already be set, since every column reads
     * them.
     */
    public OrderRow(OffsetReversePreview offsetReversePreview, OrderEntry orderEntry, MultiLegOrder details) {
        super();
        this.preview = offsetReversePreview;
        boolean allowed = true;
        this.order = orderEntry;
        this.orderDetails = details;
        this.selectBox = new CVSCheckBox("", "");
        this.selectBox.setFixedSize(20, 20);
        // Rows start checked, so every row is selected unless the user unticks it.
        this.selectBox.setSelected(true);
        this.selectBox.addCheckListener(new RowEnableListener(this));
        this.sideLabel = new AutoSizeLabel(OrderTextFormatter.describeSide(details.getCurrentLegInstrument()));
        this.sideLabel.setFixedWidth(offsetReversePreview.columnWidth);
        this.sideLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.sizeLabel = new AutoSizeLabel(OrderEntryUtilities.formatQty(details.getCurrentLegSecurity(), details.getCurrentLegQuantity()));
        this.sizeLabel.setFixedWidth(offsetReversePreview.columnWidth);
        this.sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.contractLabel = new AutoSizeLabel(String.valueOf(details.getCurrentLegSecurity()));
        this.contractLabel.setFixedWidth(offsetReversePreview.columnWidth);
        this.contractLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.contractLabel.setToolTipText(String.valueOf(details.getCurrentLegSecurity()));
        // This name, "Order Type_" plus the order id, comes back as the pane's command, which the
        // preview's refreshRow parses to find this row.
        this.orderTypeBox = new OrderTypePane("Order Type_" + orderEntry.getOrderId());
        this.orderTypeBox.setOrderType(details.getRouting());
        this.orderTypeBox.setSelection(getOrder());
        this.orderTypeBox.setExecType(orderEntry.getStatus());
        // onAction runs before the preview listener is attached on the next line.
        this.orderTypeBox.onAction();
        this.orderTypeBox.addListener(offsetReversePreview.getActionListener());
        ComponentPanel pnlRouting = new ComponentPanel();
        pnlRouting.setLayout(new BorderLayout());
        pnlRouting.add(this.orderTypeBox, BorderLayout.CENTER);
        pnlRouting.setSize2(offsetReversePreview.columnWidth, offsetReversePreview.rowHeight);
        // A blank price symbol is used when there is no current leg security.
        char exchange = ' ';
        if (details.getCurrentLegSecurity() != null) {
            exchange = details.getCurrentLegSecurity().getPriceSymbol();
        }
        this.priceField = new PriceEditor("", exchange, details.getPrice());
        this.priceField.setSize2(offsetReversePreview.columnWidth, offsetReversePreview.rowHeight);
        this.priceField.setFont(offsetReversePreview.font);
        this.priceField.setAlignmentX(0.5f);
        this.limitField = new PriceEditor("", exchange, details.getStopPrice());
        this.limitField.setSize2(offsetReversePreview.columnWidth, offsetReversePreview.rowHeight);
        this.limitField.setFont(offsetReversePreview.font);
        this.limitField.setAlignmentX(0.5f);
        this.sessionLabel = new AutoSizeLabel(OrderTextFormatter.describeTradeMethod(OrderEntryUtilities.resolveSessionType(details.getCurrentLegSecurity())));
        this.sessionLabel.setFixedSize(offsetReversePreview.columnWidth, offsetReversePreview.rowHeight);
        this.sessionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The add order below must match the preview's header labels: checkbox, side, quantity,
        // contract, order type between two 10-pixel struts, price, limit, session and the optional
        // extra column.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(this.selectBox);
        add(this.sideLabel);
        add(this.sizeLabel);
        add(this.contractLabel);
        add(Box.createHorizontalStrut(10));
        add(pnlRouting);
        add(Box.createHorizontalStrut(10));
        add(this.priceField);
        add(this.limitField);
        add(this.sessionLabel);
        // The extra column appears only when canAccessMarket is true for the order's price, the
        // same test the preview uses to add the matching header column for individual orders.
        if (!FeatureGate.canAccessMarket(orderEntry.getPrice())) {
            allowed = false;
        }
        boolean showCxlr = allowed;
        // Extra column for market making orders
        if (showCxlr) {
            this.quote = new OptionQuote(orderEntry.getPrice());
            this.cxlrPanel = new PriceLegPanel(orderEntry.getPrice(), 0, this.quote);
            this.cxlrPanel.setSize2(offsetReversePreview.columnWidth, offsetReversePreview.rowHeight);
            add(this.cxlrPanel);
        }
        add(Box.createHorizontalGlue());
        // Applies the initial order-type rules to the price and limit editors; every field
        // setEnabled uses is set by now, and cxlrPanel may be null.
        refreshEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.sideLabel.setEnabled(enabled);
        this.sizeLabel.setEnabled(enabled);
        this.contractLabel.setEnabled(enabled);
        this.orderTypeBox.setEnabled(enabled);
        OrderType orderType = this.orderTypeBox.getOrderType();
        this.priceField.setEnabled(enabled && OrderEntryUtilities.isLimitType(orderType));
        this.limitField.setEnabled(enabled && OrderEntryUtilities.isStopWithLimitType(orderType));
        if (!OrderEntryUtilities.isLimitType(orderType)) {
            this.priceField.clearText();
        }
        if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
            this.limitField.clearText();
        }
        this.sessionLabel.setEnabled(enabled);
        if (this.cxlrPanel != null) {
            this.cxlrPanel.setEnabled(enabled);
        }
    }

    /**
     * Reapplies the current enabled state, so the editors follow a changed order type without
     * changing whether the row is enabled.
     */
    final void refreshEnabled() {
        setEnabled(isEnabled());
    }

    /**
     * Mutates orderDetails in place, then returns a one-element view pairing it with the order's
     * account; OrderGroupRow returns one pair per leg instead.
     */
    public ObjectListView toPosition() {
        ObjectList positions = new ObjectList();
        OrderType type = this.orderTypeBox.getOrderType();
        this.orderDetails.setRouting(type);
        this.orderDetails.setPrice(this.priceField.getValue());
        this.orderDetails.setStopPrice(this.limitField.getValue());
        positions.add(new TicketAccountPair(this.orderDetails, this.order.getAccount()));
        return positions.getView();
    }

    /**
     * Returns the account of the row's order, which is used by the order-type pane selection and
     * by validateFields.
     */
    public AccountDescription getOrder() {
        return this.order.getAccount();
    }

    @Override
    public void dispose() {
        // Cleanup happens only when canClose returns false: the preview listener is removed before
        // the pane is disposed, then the extra panel and quote are released if they were created.
        if (!canClose()) {
            this.orderTypeBox.removeListener(this.preview.getActionListener());
            this.orderTypeBox.dispose();
            if (this.cxlrPanel != null) {
                this.cxlrPanel.dispose();
            }
            if (this.quote != null) {
                this.quote.release();
            }
            super.dispose();
        }
    }
}
