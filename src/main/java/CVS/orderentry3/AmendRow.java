/*
 * Builds one horizontal row of a PreviewDialog for a single order ticket: a selection check box,
 * descriptive labels, an order type pane, two price editors and a trading-method label. Toggling
 * the check box goes through AmendRowListener to setEnabled, which enables each price editor only
 * for order types that use it and clears the others. createTicket then writes the chosen order
 * type and both prices back into the held ticket. The constructor writes font, metrics and
 * minimumHeight into the shared dialog, so each new row overwrites the values the previous one
 * left.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceEditor;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.order.OrderType;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.r.order.MultiLegOrder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class AmendRow extends ComponentPanel {

    protected OrderEntry order;
    protected MultiLegOrder ticket;

    protected CVSCheckBox selectBox;
    protected AutoSizeLabel contractLabel;
    protected AutoSizeLabel descriptionLabel;
    protected AutoSizeLabel orderIdLabel;
    protected AutoSizeLabel quantityLabel;
    protected OrderTypePane orderTypeBox;
    protected PriceEditor bidField;
    protected PriceEditor askField;
    protected AutoSizeLabel statusLabel;
    /**
     * Owning dialog, never null; it supplies column width, row height and the action listener, and
     * receives the font values this constructor computes.
     */
    final PreviewDialog dialog;

    public AmendRow(PreviewDialog parent, OrderEntry order, MultiLegOrder ticket) {

        super();
        this.dialog = Objects.requireNonNull(parent);
        this.order = order;
        this.ticket = ticket;
        this.selectBox = new CVSCheckBox("", "");
        selectBox.setFixedSize(20, 20);
        selectBox.setSelected(true);
        selectBox.addCheckListener(new AmendRowListener(this));
        dialog.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        dialog. fontMetrics = getFontMetrics(dialog.font);
        // At least 90 pixels, or the string width of the leg security's name when that is wider: a
        // name measuring 120 pixels gives 120, and no security gives 90. The same value becomes
        // the fixed width of quantityLabel.
        dialog.minimumHeight = ticket.getCurrentLegSecurity() == null ? 90
                : Math.max(90, dialog.fontMetrics.stringWidth(ticket.getCurrentLegSecurity().getName()));
        contractLabel = new AutoSizeLabel(OrderTextFormatter.describeSide(ticket.getCurrentLegInstrument()));
        contractLabel.setFixedWidth(dialog.columnWidth);
        contractLabel.setHorizontalAlignment(SwingConstants.CENTER);

        descriptionLabel = new AutoSizeLabel(OrderEntryUtilities.formatQty(ticket.getCurrentLegSecurity(),ticket.getCurrentLegQuantity()));
        descriptionLabel.setFixedWidth(dialog.columnWidth);
        descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);

        this.orderIdLabel = new AutoSizeLabel(String.valueOf(order.getPrice()));
        this.orderIdLabel.setFixedWidth(dialog.columnWidth);
        this.orderIdLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.orderIdLabel.setToolTipText(String.valueOf(order.getPrice()));

        quantityLabel = new AutoSizeLabel(String.valueOf(ticket.getCurrentLegSecurity()));
        quantityLabel.setFixedWidth(dialog.minimumHeight);
        quantityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        quantityLabel.setToolTipText(String.valueOf(ticket.getCurrentLegSecurity()));

        //ORDER TYPE WIDGET

        orderTypeBox = new OrderTypePane("Order Type_" + order.getOrderId());
        // The pane is set from the ticket's routing, selected by the order's account and given the
        // order status, and onAction runs before the dialog's action listener is attached.
        orderTypeBox.setOrderType(ticket.getRouting());
        orderTypeBox.setSelection(getRowOrder());
        orderTypeBox.setExecType(order.getStatus());
        orderTypeBox.onAction();
        orderTypeBox.addListener(parent.getActionListener());

        ComponentPanel orderTypePane = new ComponentPanel();
        orderTypePane.setLayout(new BorderLayout());
        orderTypePane.add(orderTypeBox, BorderLayout.CENTER);
        orderTypePane.moveBy(dialog.columnWidth, dialog.rowHeight);//alignment with header fields

        char priceSymbol = ' ';
        // Without a security on the current leg, both price editors get a blank price symbol.
        if (ticket.getCurrentLegSecurity() != null) {
            priceSymbol = ticket.getCurrentLegSecurity().getPriceSymbol();
        }
        // The bid editor holds the ticket's price and the ask editor its stop price; createTicket
        // writes them back with the same mapping.
        bidField = new PriceEditor("", priceSymbol, ticket.getPrice());
        bidField.setFixedSize(dialog.columnWidth, dialog.rowHeight);
        bidField.setFont(dialog.font);
        bidField.setAlignmentX(Component.CENTER_ALIGNMENT);

        askField = new PriceEditor("", priceSymbol, ticket.getStopPrice());
        askField.setFixedSize(dialog.columnWidth, dialog.rowHeight);
        askField.setFont(dialog.font);
        askField.setAlignmentX(Component.CENTER_ALIGNMENT);


        statusLabel = new AutoSizeLabel(OrderTextFormatter.describeTradeMethod(OrderEntryUtilities.resolveSessionType(ticket.getCurrentLegSecurity())));
        statusLabel.setFixedSize(dialog.columnWidth, dialog.rowHeight);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

        //ALIGNMENT

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(selectBox);
        add(contractLabel);
        add(descriptionLabel);
        add(orderIdLabel);
        add(quantityLabel);
        add(Box.createHorizontalStrut(10));
        add(orderTypePane);

        add(Box.createHorizontalStrut(10));


        add(bidField);
        add(askField);

        add(statusLabel);
        add(Box.createHorizontalGlue());

        // Must run last, because setEnabled touches every label, the pane and both editors; it
        // also clears any editor that the initial order type does not use.
        refreshEnabled();
    }

    /**
     * The bid editor stays enabled only for a limit order type and the ask editor only for a
     * stop-with-limit type. An editor whose type test fails is cleared whether the row is being
     * enabled or disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        contractLabel.setEnabled(enabled);
        descriptionLabel.setEnabled(enabled);
        orderIdLabel.setEnabled(enabled);
        quantityLabel.setEnabled(enabled);
        orderTypeBox.setEnabled(enabled);

        //fix price fields where necessary
        OrderType orderType = orderTypeBox.getOrderType();
        bidField.setEnabled(enabled && OrderEntryUtilities.isLimitType(orderType));
        askField.setEnabled(enabled && OrderEntryUtilities.isStopWithLimitType(orderType));

        if (!OrderEntryUtilities.isLimitType(orderType)) {
            bidField.clearText();
        }
        if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
            askField.clearText();
        }
        statusLabel.setEnabled(enabled);
    }

    /**
     * Reapplies the current enabled state, so the price editors follow the order type now chosen
     * in the pane.
     */
    final void refreshEnabled() {
        setEnabled(isEnabled());
    }

    /**
     * Changes the held ticket in place, then returns a view of a one-element list pairing it with
     * the order's account; a second call rewrites the same ticket.
     */
    public ObjectListView createTicket() {

        ObjectList list = new ObjectList();

        OrderType orderType = orderTypeBox.getOrderType();
        ticket.setRouting(orderType);
        ticket.setPrice(bidField.getValue());
        ticket.setStopPrice(askField.getValue());
        list.add(new TicketAccountPair(ticket, order.getAccount()));
        return list.getView();
    }

    /**
     * Returns the order's account; the constructor uses it as the order type pane's selection.
     */
    public AccountDescription getRowOrder() {
        return order.getAccount();
    }

    /**
     * Returns without releasing anything when canClose() reports true. Otherwise the dialog's
     * listener is removed from the order type pane before the pane is destroyed.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        orderTypeBox.removeListener(dialog.getActionListener());
        orderTypeBox.destroy();
        super.destroy();
    }
}
