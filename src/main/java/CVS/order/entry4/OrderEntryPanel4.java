/*
 * Builds the Swing panel for a timed entry order, where the user picks contract, side, quantity, a
 * price given as an offset or an absolute value, order type, date and time, and optional special
 * instructions. The constructor computes row and column sizes and reads the timestamp mode before
 * buildLayout creates and fills the fields, then registers the chosen contract as pending. Side
 * and order-type changes go through a ComboRefreshListener to updateQuoteSubscription, contract
 * edits and focus loss go through onTextChanged and onFocusLost, and each price update resets the
 * offset's base price. getModel assembles a TimedEntryOrder, validateEntry checks time, contract,
 * price and logout limits, and buildSettings/applySettings persist side, offset, mode and order
 * type.
 */
package CVS.order.entry4;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.cache.InstrumentRights;
import CVS.r.order.MessageView;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.accounts.combo.EnumKey;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.orderentry.OrderMode;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityBundle;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContingencyValidator;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.order.algo.TimedEntryOrder;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Panel for entering a timed entry order.
 */
class OrderEntryPanel4 extends ContingencyEntryPanel {
    private ContractField contractField;
    TextComboBox buySellBox;
    PriceOffsetPanelSimple offsetField;
    private OrderEditorPanel quantityField;
    private TextComboBox orderTypeBox;
    private DateTimePanel timeField;
    /**
     * Timestamp mode read once at construction; LOCAL shows local time, any other mode shows the
     * stored time unchanged.
     */
    private TimeBasis timeBase;
    /**
     * Divisor applied to the displayed quantity in getModel; it is 1 until setOffset stores
     * another multiple.
     */
    private int quantityMultiple = 1;
    private SpecialInstructionsField accountPanel;
    /**
     * Shared by every field and used to measure row and column sizes.
     */
    private final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Computed in the constructor before buildLayout, which uses it and columnWidth for every
     * field size.
     */
    private int rowHeight;
    private int columnWidth;
    private ComboRefreshListener changeListener;

    /**
     * Constructs an {@code OrderEntryPanel}.
     *
     * @param order        an order to enter
     * @param custom       if {@code true}, the fields are filled from the given order
     * @param secBundle    the security bundle to get order entry settings from
     * @param normalOrder  the contingency source (not used by this panel)
     */
    public OrderEntryPanel4(TimedEntryOrder order, boolean custom,
            SecurityBundle secBundle, OrderState normalOrder) {
        var fm = FallbackFont.getMetrics(font);
        rowHeight = Math.max(fm.getHeight() + 3, 20);
        // Example: a 10-pixel "W" gives max(90, 123) + 10 = 133, and a 15-pixel font height gives
        // a row of max(18, 20) = 20.
        columnWidth = Math.max(fm.stringWidth("W") * 9, 123) + 10;

        GeneralSettings uiSettings = GeneralSettings.getInstance();
        timeBase = uiSettings.getTimestampMode();
        // Created before buildLayout, which registers it on both combos so a side or order-type
        // change reruns updateQuoteSubscription.
        changeListener = new ComboRefreshListener(this::updateQuoteSubscription);

        buildLayout(order, custom, secBundle);

        // The initial contract is registered as pending once the field holds it; later changes do
        // the same in onTextChanged and onFocusLost.
        setPendingContract(contractField.getContract());
    }

    @Override
    public void destroy() {
        // Returns without releasing anything when canClose() reports true; otherwise the
        // components are disposed before the superclass cleanup.
        if (canClose()) {
            return;
        }

        // The value and focus listeners added in buildLayout are removed before the contract field
        // is destroyed.
        contractField.removeActionListener(getValueHandler());
        contractField.removeFocusListener(getFocusListener());
        contractField.destroy();
        buySellBox.dispose();
        offsetField.destroy();
        quantityField.destroy();
        orderTypeBox.dispose();
        timeField.destroy();

        super.destroy();
    }

    /**
     * Creates the fields and lays them out.
     *
     * @param order         the order to initially display
     * @param lock          whether to lock the instrument field
     * @param secBundle     the security bundle to get order entry settings from
     */
    private void buildLayout(TimedEntryOrder order, boolean lock,
            SecurityBundle secBundle) {
        // Instrument
        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        contractField.setFont(font);
        // The contract field spans two columns.
        contractField.setSize2(new java.awt.Dimension(columnWidth * 2, rowHeight));
        contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);

        // Buy/Sell
        buySellBox = new TextComboBox("combo");
        buySellBox.applySize(columnWidth, rowHeight);
        buySellBox.applySize(columnWidth, rowHeight);
        buySellBox.addItem(new EnumKey(Side.BUY));
        buySellBox.addItem(new EnumKey(Side.SELL));
        buySellBox.addComboListener(changeListener);

        // Offset
        offsetField = new PriceOffsetPanelSimple();
        offsetField.setScale(columnWidth);
        offsetField.setOffsetText(Messages.getMessage("OrderEntry",
                "id_offset_market"));

        // Quantity
        int baseQuantity = OrderEntryUtilities.scaleUpQuantity(order.getContract(),
                1.0);
        quantityField = new OrderEditorPanel("editor", baseQuantity, 1, Integer.MAX_VALUE,
                1, order.getContract(), OrderMode.PLACE_ORDER);
        quantityField.setFont(font);
        quantityField.setFieldWidth(rowHeight);
        quantityField.setLabelWidth(columnWidth);
        quantityField.setEditable(false);

        // Order Type
        orderTypeBox = new TextComboBox("orderType");
        orderTypeBox.applySize(columnWidth, rowHeight);
        // LIMIT is listed first and is the default for a new order.
        orderTypeBox.addItem(new EnumKey(OrderType.LIMIT));
        orderTypeBox.addItem(new EnumKey(OrderType.MKT));
        orderTypeBox.addItem(new EnumKey(OrderType.STOP));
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

        // Account panel
        accountPanel = new SpecialInstructionsField();
        accountPanel.setFont(font);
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

        accountPanel.setText("");
        accountPanel.addKeyListener(getKeyListener());


        // Populate field values
        if (lock) {
            orderTypeBox.setSelectedItem(new EnumKey(order.getOrderType()));
        }
        else {
            orderTypeBox.setSelectedItem(new EnumKey(OrderType.LIMIT));
        }

        contractField.setContract(order.getContract());
        contractField.addActionListener(getValueHandler());
        contractField.addFocusListener(getFocusListener());

        // Locked panels take the order's side; others default to BUY.
        buySellBox.setSelectedItem(new EnumKey(lock ? order.getBuySell() : Side.BUY));

        // The offset starts from the contract's last price as base, with the sign taken from the
        // selected side and type.
        double basePrice = getLastPrice(order.getContract());
        offsetField.setInstrument(order.getContract());
        EnumKey buySellControl = (EnumKey) buySellBox.getSelectedItem();
        offsetField.setDirection(signFor((Side) buySellControl.getValue()));
        offsetField.setBasePrice(basePrice);
        if (lock) {
            Contract contract = order.getContract();
            // Populate fields based on order object passed to us
            offsetField.setPrice(order.getPrice());
            offsetField.updateOffset();
            quantityField.setRowHeight(order.getQuantity());
            long dateAndTime = order.getDateAndTime();
            // In LOCAL mode the order's time is shifted with the contract's offset before display;
            // getModel applies removeContractOffset on the way back.
            if (timeBase == TimeBasis.LOCAL) {
                timeField.setMillis(TimeOffsets.applyBasisOffset(dateAndTime,
                        TimeBasis.LOCAL, contract));
            }
            else {
                timeField.setMillis(dateAndTime);
            }
            // Sync offset/price mode selection and entry
            offsetField.setMode(TriggerMode.PRICE);
            accountPanel.setText(order.getSpecialInstructions());
        }
        else {
            // Set our own default values
            offsetField.setOffsetTicks(2);
            offsetField.applyOffset();
            // Get our quantity based on settings from OrderEntrySettings
            int baseQty = OrderEntrySettings.getInstance().getQuantityForOrder(secBundle);
            quantityField.setRowHeight(baseQty);
            // Ensure we account for whether timestamp mode is LOCAL or EXCHANGE
            Contract contract = order.getContract();
            long timeInMillis;
            if (timeBase == TimeBasis.LOCAL) {
                timeInMillis = System.currentTimeMillis();
            }
            else {
                timeInMillis = (contract != null)
                        ? contract.getElapsed()
                        : System.currentTimeMillis();
            }
            timeField.setMillis(timeInMillis);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Contract and side rows are left out for a locked order; their fields still hold the
        // order's values, and getModel reads them.
        if (!lock) {
            // Contract field
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"),
                    contractField));

            // BuySell drop-down
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"),
                    buySellBox));
        }

        // Quantity
        add(createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"),
                quantityField));

        // Offset / price
        add(offsetField);

        // Order Type
        add(createLabeledRow(Messages.getMessage("OrderEntry", "Order Type"),
                orderTypeBox));

        // Time
        add(timeField);

        // Special instructions / account name
        if ((Boolean) OrderEntrySettings.getInstance().getValue(
                "order preview - show special instructions")) {
            add(accountPanel);
        }
    }

    @Override
    public TimedEntryOrder getModel() {
        // Builds a new order on each call from the fields; panel state does not change.
        TimedEntryOrder model = new TimedEntryOrder();
        EnumKey sideUi = (EnumKey) buySellBox.getSelectedItem();
        model.setBuySell((Side) sideUi.getValue());
        model.setContract(contractField.getContract());
        model.setPrice(offsetField.getPrice());
        // Integer division undoes the scaling from setOffset: a field value of 6 with a multiple
        // of 3 gives 2, while 7 with a multiple of 2 truncates to 3.
        model.setQuantity(quantityField.getRowHeight() / quantityMultiple);

        EnumKey orderTypeUi = (EnumKey) orderTypeBox.getSelectedItem();
        model.setOrderType((OrderType) orderTypeUi.getValue());

        // In LOCAL mode the contract offset is removed from the displayed time; otherwise the
        // field value is stored as shown.
        long ts;
        if (timeBase == TimeBasis.LOCAL) {
            Contract contract = contractField.getContract();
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
        // Saves side, offset ticks, price/offset mode and order type; contract, quantity and time
        // are not saved.
        XmlNode node = new XmlNode(id);
        // Buy/Sell
        EnumKey sideUi = (EnumKey) buySellBox.getSelectedItem();
        EnumKey orderTypeUi = (EnumKey) orderTypeBox.getSelectedItem();
        String sideStr = BuySellCodec.encodeSide((Side) sideUi.getValue());
        node.setAttribute("buySell", sideStr);
        // Offset
        node.setAttribute("offset", String.valueOf(offsetField.getOffsetTicks()));
        node.setAttribute("mode", offsetField.getMode() == TriggerMode.PRICE
                ? "price" : "offset");
        // Order type
        String orderTypeStr = BuySellCodec.encodeOrderType((OrderType) orderTypeUi.getValue());
        node.setAttribute("orderType", orderTypeStr);
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        // Buy/Sell
        String sideStr = node.getAttribute("buySell");
        Side side = BuySellCodec.decodeSide(sideStr);
        // Order type
        String orderTypeStr = node.getAttribute("orderType");
        OrderType orderType = BuySellCodec.decodeOrderType(orderTypeStr);

        buySellBox.setSelectedItem(new EnumKey(side));
        orderTypeBox.setSelectedItem(new EnumKey(orderType));
        // Offset / price
        String modeStr = node.getAttribute("mode");
        // Any mode other than "price" restores offset mode.
        offsetField.setMode(modeStr.equals("price")
                ? TriggerMode.PRICE : TriggerMode.OFFSET);
        String offsetStr = node.getAttribute("offset");
        // A non-numeric offset makes Integer.parseInt throw NumberFormatException; after the ticks
        // are set, applyOffset recomputes the price from them.
        offsetField.setOffsetTicks(Integer.parseInt(offsetStr));
        offsetField.applyOffset();
    }

    @Override
    public boolean validateEntry() {
        // Checks stop at the first failure, each with a popup: time format, contract, price, a
        // time before now, then a time at or after the weekend logout.
        String errorTitle = Messages.getMessage("OrderEntry", "Error");

        String error = timeField.validateDateTime();
        if (error != null) {
            MessageWindow error5000 = new MessageWindow(error, true, MessageWindow.errorLevel);
            error5000.showPopupTitled(OrderEntryPanel4.this, errorTitle, true);
            return false;
        }

        getModel();
        error = timeField.validateDateTime();
        if (error != null) {
            MessageWindow error1 = new MessageWindow(error, true, MessageWindow.errorLevel);
            error1.showPopupTitled(OrderEntryPanel4.this, errorTitle, true);
            return false;
        }

        Contract editorContract = contractField.getContract();
        // The typed contract may resolve to a different instance; the field is then updated so it
        // shows the resolved one.
        Contract contract = resolveContract(editorContract);
        if (editorContract != contract) {
            contractField.setContract(contract);
        }
        // A failed checkContract ends validation before the null check.
        if (!checkContract(contract)) {
            return false;
        }
        if (contract == null) {
            StringBuffer buf = new StringBuffer();
            buf.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            MessageWindow error2 = new MessageWindow(buf.toString(), true, MessageWindow.errorLevel);
            error2.showPopupTitled(OrderEntryPanel4.this, errorTitle, true);
            return false;
        }

        // A NaN price from the offset field is rejected as missing.
        if (Double.isNaN(offsetField.getPrice())) {
            StringBuffer buf = new StringBuffer();
            buf.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            MessageWindow error3 = new MessageWindow(buf.toString(), true, MessageWindow.errorLevel);
            error3.showPopupTitled(OrderEntryPanel4.this, errorTitle, true);
            return false;
        }

        long nowTs;
        if (timeBase == TimeBasis.LOCAL) {
            nowTs = System.currentTimeMillis();
        }
        else {
            // contract is non-null here, since a null contract was rejected above.
            nowTs = contract.getElapsed();
        }
        long timeMs = timeField.getMillis();
        if (timeMs < nowTs) {
            // The builder's text is copied by toString before the builder goes back to the pool.
            var buf = StringBuilderPool.borrow();
            buf.append(Messages.getMessage("OrderEntry", "Timed contingencies placed in the past are not allowed."));
            buf.append("\n");
            buf.append(String.format("%-25s", Messages.getMessage("OrderEntry", "id_time_in_contingency")));
            buf.append(String.format("%-25s", new DateTime(timeMs)));
            buf.append("\n");
            buf.append(String.format("%-29s", Messages.getMessage("OrderEntry", "Current time: ")));
            buf.append(String.format("%-24s", new DateTime(nowTs)));
            buf.append("\n");
            buf.append(Messages.getMessage("OrderEntry", "id_set_contingency_time_ahead"));
            var error4 = new MessageWindow(buf.toString());
            error4.showPopupTitled(OrderEntryPanel4.this, Messages.getMessage("OrderEntry", "Warning"), true);
            StringBuilderPool.recycle(buf);
            return false;
        }
        // Without a scheduled weekend logout this check is skipped; in EXCHANGE mode the contract
        // offset is removed from the logout time, and a time equal to the logout is rejected.
        var dateLogout = CVSApplication.getInstance().getWeekendLogout();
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

    /**
     * Only STOP flips the sign: STOP gives +1 for BUY and -1 for SELL, while LIMIT and MKT give -1
     * for BUY and +1 for SELL; for example a SELL LIMIT returns +1.
     */
    private int signFor(Side side) {
        EnumKey orderTypeUi = (EnumKey) orderTypeBox.getSelectedItem();
        if (orderTypeUi.getValue() == OrderType.STOP) {
            return side == Side.BUY ? 1 : -1;
        }
        return side == Side.BUY ? -1 : 1;
    }

    /**
     * Market orders take no price, so the offset field is disabled for them. The offset's sign
     * follows the selected side and order type.
     */
    final void updateQuoteSubscription() {
        boolean enabled = ((EnumKey) orderTypeBox.getSelectedItem()).getValue() != OrderType.MKT;
        offsetField.setEnabled(enabled);
        offsetField.setDirection(signFor((Side) ((EnumKey) buySellBox.getSelectedItem()).getValue()));
        // Re-syncs price and offset for the new sign, as a price update does in either mode.
        offsetField.setBasePrice(offsetField.getBasePrice());
    }

    @Override
    protected void onTextChanged(String name) {
        // A contract change resets the time field to the contract's current time, shifted to local
        // in LOCAL mode, and points the quantity field at the contract. Other names go to the
        // superclass.
        if (name.equals("contract")) {
            setPendingContract(contractField.getContract());
            offsetField.setInstrument(contractField.getContract());

            Contract contract = contractField.getContract();
            // Without a contract the time field keeps its value.
            if (contract != null) {
                long timeInMillis = contract.getElapsed();
                if (timeBase == TimeBasis.LOCAL) {
                    timeInMillis = TimeOffsets.applyBasisOffset(timeInMillis, TimeBasis.LOCAL, contract);
                }
                timeField.setMillis(timeInMillis);
            }
            quantityField.setOrder(contract);
            int rowH = rowHeight;
            // Rate contracts get a doubled field width, for example 20 becomes 40.
            if (ContractFactory.getInstance().isRate(contract)) {
                rowH *= 2;
            }
            quantityField.setFieldWidth(rowH);
        }
        else {
            super.onTextChanged(name);
        }
    }

    @Override
    protected void onFocusLost(FocusEvent e) {
        // Registers the contract and updates the offset's instrument but, unlike a text change,
        // leaves time and quantity as they are.
        setPendingContract(contractField.getContract());
        offsetField.setInstrument(contractField.getContract());
    }

    @Override
    protected void onPriceUpdated(double newPrice) {
        super.onPriceUpdated(newPrice);

        // Every price update becomes the offset's base price, whatever the mode.
        offsetField.setBasePrice(newPrice);
    }

    @Override
    public void setOffset(int multiple) {
        // Stores the multiple for getModel and shows the scaled quantity: a multiple of 3 shows
        // scaleUpQuantity(contract, 3.0), which getModel divides by 3.
        quantityMultiple = multiple;
        int quantity = OrderEntryUtilities.scaleUpQuantity(contractField.getContract(), (double) multiple);
        quantityField.setIndent(multiple);
        quantityField.setPadding(multiple, Integer.MAX_VALUE);
        quantityField.setRowHeight(quantity);
    }

    @Override
    public void onOrderChanged(AccountDescription account) {
        // accountPanel is created in buildLayout, so it is null only when this runs before
        // construction has finished.
        if (accountPanel != null) {
            accountPanel.updateAccount(account);
        }
    }
}
