/*
 * Builds the Swing panel for a timed contingent order: an order-type combo, a price offset, a date
 * and time, and optional special instructions. The constructor reads the timestamp mode and the
 * source order's contract, then buildLayout creates and fills the fields. After that the offset is
 * anchored to the source price, or to the last price when the source has none. Order-type changes
 * reach updateQuoteSubscription through UpdateListener, which enables or disables the offset and
 * recomputes its sign. getModel turns the fields into a TimedExitOrder, validateEntry rejects
 * malformed, past or post-logout times, and buildSettings/applySettings save and restore the
 * offset and order type as XML.
 */
package CVS.order.entry4;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.r.order.MessageView;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.codec.BuySellCodec;
import CVS.accounts.combo.EnumKey;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContingencyValidator;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.order.algo.TimedExitOrder;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Panel for entering a timed contingent order.
 */
class ContingentOrderPanel extends ContingencyEntryPanel {
    private PriceOffsetPanelSimple offsetField;
    private TextComboBox orderTypeBox;
    private DateTimePanel timeField;
    /**
     * When true, the offset's base price follows live updates in onPriceUpdated; it is set when
     * the source order carries a NaN price.
     */
    private boolean priceLinked;
    private JLabel orderTypeLabel;
    /**
     * When true the combo holds only MKT and is disabled, so updateQuoteSubscription keeps the
     * offset field disabled.
     */
    private boolean marketOnly = false;
    /**
     * Timestamp mode read once at construction; it decides whether the time field shows local or
     * exchange time and how getModel and validateEntry treat that time.
     */
    private TimeBasis timeBase;
    /**
     * Contract of the source order, or null without a source; used for time-basis shifts and as
     * the source of the contract's current time.
     */
    private Contract contract;
    private OrderState orderSource;
    private SpecialInstructionsField accountPanel;
    private UpdateListener changeListener;

    /**
     * Constructs an {@code ContingentOrderPanel} that offers all order types.
     *
     * @param order    the order to initially display
     * @param isChild  if {@code true}, the fields are filled from the given order
     *
     * @param source   the source for the child parameters
     */
    public ContingentOrderPanel(TimedExitOrder order, boolean isChild, OrderState source) {
        this(order, isChild, source, false);
    }

    /**
     * Constructs an {@code ContingentOrderPanel}.
     *
     * @param order       the order to initially display
     * @param isChild     if {@code true}, the fields are filled from the given order
     * @param source      the source for the child parameters
     * @param marketOnly  whether to show all order types or just market orders
     */
    public ContingentOrderPanel(TimedExitOrder order, boolean isChild,
            OrderState source, boolean marketOnly) {
        // orderSource and changeListener must be set before buildLayout, which registers the
        // listener and calls updateQuoteSubscription, and that method reads the source.
        orderSource = source;
        this.marketOnly = marketOnly;
        changeListener = new UpdateListener(this);

        GeneralSettings uiSettings = GeneralSettings.getInstance();
        timeBase = uiSettings.getTimestampMode();

        // The contract is taken before buildLayout because filling the time field needs it, both
        // for the LOCAL shift of a child order's time and for the contract's current time in
        // EXCHANGE mode.
        if (source != null) {
            if (source.getOrder() != null) {
                contract = source.getOrder();
            }
        }

        buildLayout(order, isChild);

        if (source != null) {
            if (source.getOrder() != null) {
                contract = source.getOrder();
                offsetField.setInstrument(source.getOrder());
                offsetField.setBasePrice(source.getPrice());
                // A NaN source price leaves no fixed price to offset from, so the last price is
                // used instead and the panel keeps following price updates.
                this.priceLinked = Double.isNaN(source.getPrice());
                if (this.priceLinked) {
                    double lastPrice = getLastPrice(source.getOrder());
                    offsetField.setBasePrice(lastPrice);
                }
                // The sign depends on the order type selected in buildLayout, so it can only be
                // set once the layout exists; applyOffset then recalculates from the new base and
                // sign.
                offsetField.setDirection(signFor(source.getInstrument()));
                offsetField.applyOffset();
            }
        }
    }

    @Override
    public void destroy() {
        // Returns without releasing anything when canClose() reports true; otherwise the child
        // components are disposed before the superclass cleanup.
        if (canClose()) {
            return;
        }

        orderTypeBox.dispose();
        timeField.destroy();
        offsetField.destroy();
        if (accountPanel != null) {
            accountPanel.destroy();
        }

        super.destroy();
    }

    /**
     * LIMIT gives -1 for BUY and +1 for SELL, STOP gives the reverse, and any other type (MKT)
     * gives 0; for example a SELL STOP returns -1.
     */
    private int signFor(Side side) {
        EnumKey orderTypeUi = (EnumKey) orderTypeBox.getSelectedItem();
        if (orderTypeUi.getValue() == OrderType.LIMIT) {
            return side == Side.BUY ? -1 : 1;
        }
        if (orderTypeUi.getValue() == OrderType.STOP) {
            return side == Side.BUY ? 1 : -1;
        }
        return 0;
    }

    /**
     * Creates the fields and lays them out.
     *
     * @param order    the order to initially display
     * @param isChild  if {@code true}, the fields are filled from the given order
     */
    private void buildLayout(TimedExitOrder order, boolean isChild) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);
        // Both sizes have floors: a 15-pixel font height gives max(18, 20) = 20, and a 10-pixel
        // "W" gives a column of max(70, 123) = 123.
        final int rowHeight = Math.max(fm.getHeight() + 3, 20);
        final int columnWidth = Math.max(fm.stringWidth("W") * 7, 123);
        // Order Type
        orderTypeBox = new TextComboBox("orderType");
        orderTypeBox.applySize(columnWidth, rowHeight);
        orderTypeBox.addItem(new EnumKey(OrderType.MKT));
        // LIMIT and STOP are offered only when market orders are not forced.
        if (!marketOnly) {
            orderTypeBox.addItem(new EnumKey(OrderType.LIMIT));
            orderTypeBox.addItem(new EnumKey(OrderType.STOP));
        }
        orderTypeBox.addComboListener(changeListener);
        // Time
        timeField = new DateTimePanel();
        if (timeBase == TimeBasis.LOCAL) {
            timeField.setDateText(Messages.getMessage("OrderEntry", "id_local_date"));
            timeField.setTimeText(Messages.getMessage("OrderEntry", "id_local_time"));
        }
        else {
            timeField.setDateText(Messages.getMessage("OrderEntry", "id_exchange_date"));
            timeField.setTimeText(Messages.getMessage("OrderEntry", "id_exchange_time"));
        }

        // Offset
        offsetField = new PriceOffsetPanelSimple();
        offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));

        // Account panel
        accountPanel = new SpecialInstructionsField();
        AccountDescription accountDesc = null;

        // The account is looked up only when the order entry API exists and the order's account
        // field is a MessageView; otherwise the panel is updated with null.
        OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
        if (oeApi != null) {
            var accountField = order.getField(OrderParameter.ACCOUNT);
            if (accountField instanceof MessageView mv) {
                accountDesc = oeApi.getAccountForRef(mv);
            }
        }
        accountPanel.updateAccount(accountDesc);

        accountPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 5, 0, 5),
                BorderFactory.createTitledBorder("")));

        accountPanel.setFont(font);
        accountPanel.setText("");
        accountPanel.addKeyListener(getKeyListener());
        // Populate field values
        if (isChild) {
            orderTypeBox.setSelectedItem(new EnumKey(order.getOrderType()));
            if (marketOnly) {
                orderTypeBox.setEnabled(false);
            }
        }
        else {
            if (marketOnly) {
                orderTypeBox.setSelectedItem(new EnumKey(OrderType.MKT));
                orderTypeBox.setEnabled(false);
            }
            else {
                orderTypeBox.setSelectedItem(new EnumKey(OrderType.LIMIT));
            }
        }

        if (isChild) {
            long dateAndTime = order.getDateAndTime();
            // In LOCAL mode the stored time is shifted for display with the contract's offset;
            // getModel applies removeContractOffset when reading it back.
            if (timeBase == TimeBasis.LOCAL) {
                dateAndTime = TimeOffsets.applyBasisOffset(dateAndTime,
                        TimeBasis.LOCAL, contract);
            }
            timeField.setMillis(dateAndTime);

            offsetField.setOffsetTicks(order.getOffset());
            accountPanel.setText(order.getSpecialInstructions());
        }
        else {
            // Ensure we account for whether timestamp mode is LOCAL or EXCHANGE
            long timeInMillis;
            // A new order starts at the current time: the system clock in LOCAL mode, the
            // contract's current time in EXCHANGE mode, or the system clock when there is no
            // contract. Its offset defaults to 2 ticks.
            if (timeBase == TimeBasis.LOCAL) {
                timeInMillis = System.currentTimeMillis();
            }
            else {
                timeInMillis = (contract != null)
                        ? contract.getElapsed()
                        : System.currentTimeMillis();
            }
            timeField.setMillis(timeInMillis);
            offsetField.setOffsetTicks(2);
        }

        // Runs once the combo has a selection, so the offset field's enabled state and sign match
        // the initial order type.
        updateQuoteSubscription();

        this.orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry",
                "Order Type"));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Order Type drop-down
        add(createRow(orderTypeLabel, orderTypeBox));

        // Offset / price
        add(offsetField);

        // Time
        add(timeField);

        // Special instructions / account name
        if ((Boolean) OrderEntrySettings.getInstance().getValue(
                "order preview - show special instructions")) {
            add(accountPanel);
        }
    }

    @Override
    public TimedExitOrder getModel() {
        // Builds a fresh order on each call from the current field values; no panel state changes.
        TimedExitOrder model = new TimedExitOrder();
        model.setOffset(offsetField.getOffsetTicks());

        EnumKey orderTypeUi = (EnumKey) orderTypeBox.getSelectedItem();
        model.setOrderType((OrderType) orderTypeUi.getValue());

        // In LOCAL mode the contract offset is removed from the displayed time; in EXCHANGE mode
        // the field value is stored as shown.
        long ts;
        if (timeBase == TimeBasis.LOCAL) {
            ts = TimeOffsets.removeContractOffset(timeField.getMillis(), contract);
        }
        else {
            ts = timeField.getMillis();
        }
        model.setDateAndTime(ts);

        model.setSpecialInstructions(accountPanel.getText());
        return model;
    }

    @Override
    protected XmlNode buildSettings(String id) {
        // Only the offset ticks and order type are saved; time, base price and instructions are
        // not. For example a LIMIT with a 2-tick offset writes offset="2" and the encoded LIMIT
        // type.
        XmlNode node = new XmlNode(id);
        // Offset elements
        EnumKey orderTypeUi = (EnumKey) orderTypeBox.getSelectedItem();
        node.setAttribute("offset", String.valueOf(offsetField.getOffsetTicks()));
        // Order type
        String orderTypeStr = BuySellCodec.encodeOrderType((OrderType) orderTypeUi.getValue());
        node.setAttribute("orderType", orderTypeStr);
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        // Order type
        String orderTypeStr = node.getAttribute("orderType");
        OrderType orderType = BuySellCodec.decodeOrderType(orderTypeStr);

        orderTypeBox.setSelectedItem(new EnumKey(orderType));
        // A non-numeric offset attribute makes Integer.parseInt throw NumberFormatException.
        offsetField.setOffsetTicks(Integer.parseInt(node.getAttribute("offset")));
        // Re-enables or disables the offset for the restored type and recomputes its sign.
        updateQuoteSubscription();

    }

    @Override
    public boolean validateEntry() {
        // Checks run in order and stop at the first failure, each showing a modal popup: time
        // format, a time before now, then a time at or after the weekend logout.
        String errorTitle = Messages.getMessage("OrderEntry", "Error");

        String error = timeField.validateDateTime();
        if (error != null) {
            MessageWindow error5000 = new MessageWindow(error, true, MessageWindow.errorLevel);
            error5000.showPopupTitled(ContingentOrderPanel.this, errorTitle, true);
            return false;
        }

        getModel();
        error = timeField.validateDateTime();
        if (error != null) {
            MessageWindow error1 = new MessageWindow(error, true, MessageWindow.errorLevel);
            error1.showPopupTitled(ContingentOrderPanel.this, errorTitle, true);
            return false;
        }

        // "Now" is taken in the same basis as the field; for example a field time of 09:59:00
        // against a current time of 10:00:00 is rejected with a message listing both times.
        long nowTs;
        if (timeBase == TimeBasis.LOCAL) {
            nowTs = System.currentTimeMillis();
        }
        else {
            nowTs = (contract != null)
                    ? contract.getElapsed()
                    : System.currentTimeMillis();
        }
        long timeMs = timeField.getMillis();
        if (timeMs < nowTs) {
            // The pooled builder is recycled only after toString has copied its text into the
            // message.
            StringBuilder buf = StringBuilderPool.borrow();
            buf.append(Messages.getMessage("OrderEntry", "Timed contingencies placed in the past are not allowed."));
            buf.append("\n");
            buf.append(String.format("%-25s", Messages.getMessage("OrderEntry", "id_time_in_contingency")));
            buf.append(String.format("%-25s", new DateTime(timeMs)));
            buf.append("\n");
            buf.append(String.format("%-29s", Messages.getMessage("OrderEntry", "Current time: ")));
            buf.append(String.format("%-24s", new DateTime(nowTs)));
            buf.append("\n");
            buf.append(Messages.getMessage("OrderEntry", "id_set_contingency_time_ahead"));
            MessageWindow error4 = new MessageWindow(buf.toString());
            StringBuilderPool.recycle(buf);
            error4.showPopupTitled(ContingentOrderPanel.this, Messages.getMessage("OrderEntry", "Warning"), true);
            return false;
        }
        DateTime dateLogout = CVSApplication.getInstance().getWeekendLogout();
        // Without a scheduled weekend logout this check is skipped. In EXCHANGE mode the contract
        // offset is removed from the logout time before comparing, and a time equal to the logout
        // is already rejected.
        if (dateLogout != null) {
            long elapsedInMilliseconds = dateLogout.getMillis();
            if (timeBase == TimeBasis.EXCHANGE) {
                // Shift the logout time by the contract's offset
                elapsedInMilliseconds = TimeOffsets.removeContractOffset(elapsedInMilliseconds, contract);
            }
            if (timeMs >= elapsedInMilliseconds) {
                ContingencyValidator.showTimedWeekendLogoutError(getModel(), "editor ts past logout", dateLogout);
                return false;
            }
        }
        return true;
    }

    final void updateQuoteSubscription() {
        // MKT orders take no offset, so the field is disabled for them. Without a source the sign
        // is left as it was, but applyOffset still recomputes.
        boolean enabled = ((EnumKey) orderTypeBox.getSelectedItem()).getValue() != OrderType.MKT;
        offsetField.setEnabled(enabled);
        // The source may be missing
        if (orderSource != null) {
            offsetField.setDirection(signFor(orderSource.getInstrument()));
        }
        offsetField.applyOffset();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the offset, combo, time field and label are toggled; the special-instructions panel
        // is left as it is.
        offsetField.setEnabled(enabled);
        orderTypeBox.setEnabled(enabled);
        timeField.setEnabled(enabled);
        orderTypeLabel.setEnabled(enabled);
    }

    @Override
    protected void onPriceUpdated(double newPrice) {
        super.onPriceUpdated(newPrice);

        // Only a panel whose source had no price follows the live price; otherwise the base stays
        // at the source order's price.
        if (this.priceLinked) {
            offsetField.setBasePrice(newPrice);
        }
    }

    /**
     * Ignores the multiple; this panel has no quantity to scale.
     */
    @Override
    public void setOffset(int multiple) {}
}
