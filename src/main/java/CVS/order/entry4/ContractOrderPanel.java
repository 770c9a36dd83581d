/*
 * Builds and runs the editor for a random iceberg order: contract, side, total quantity, maximum
 * random increment, delay settings, price, and an account distribution shown in a plan panel.
 * buildLayout creates the components and fills them either from the given order or from defaults.
 * getModel reads them back into a new order, and buildSettings/applySettings save and restore a
 * subset of them as XML attributes. The side combo's listener, the contract field's text and focus
 * events, and incoming price updates keep the price panel's direction, instrument and base price
 * current. validateEntry gates the entry, and onOrderChanged rebuilds the account and count lists
 * that feed both the plan panel and getModel.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.IconLoader;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.accounts.combo.EnumKey;
import CVS.order.Side;
import CVS.order.text.codec.BuySellCodec;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityBundle;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.contingency.OrderState;
import CVS.order.algo.DelayMode;
import CVS.order.algo.RandomIcebergOrder;
import CVS.cache.InstrumentRights;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Entry editor for a {@link RandomIcebergOrder}: contract, side, total quantity,
 * maximum random increment, delay settings and price.
 * <p>
 * Uses {@link ContractField} to validate the contract.
 */
class ContractOrderPanel extends ContingencyEntryPanel {
    private ContractField contractField;
    private TextComboBox sideCombo;
    PriceOffsetPanelSimple priceField;
    private IntegerEditor quantityField;
    private IntegerEditor randomField;

    private DelayPanel delayPanel;

    /**
     * Account descriptors shown in the plan panel. They are kept index-parallel with orderCounts,
     * so entry i of each list describes the same account.
     */
    private ObjectList timePanel = new ObjectList();
    /**
     * Quantity per account, one for each entry of timePanel. Both lists are cleared and refilled
     * together in onOrderChanged.
     */
    private IntList orderCounts = new IntList();
    private OrderDistributionPanel planPanel = new OrderDistributionPanel();

    /**
     * Calls updateDirection on every side combo change, so the price panel's direction always
     * follows the selected side.
     */
    private ComboRefreshListener sideListener = new ComboRefreshListener(this::updateDirection);
    
    /**
     * buildLayout must run first because it creates contractField. The contract it shows is then
     * passed to setPendingContract, the same call the text and focus handlers make when the
     * contract changes.
     */
    public ContractOrderPanel(RandomIcebergOrder order, boolean isNew, SecurityBundle bundle,
                              OrderState originalState) {
        delayPanel = new DelayPanel();
        buildLayout(order, isNew, bundle);
        setPendingContract(contractField.getContract());
    }

    @Override
    public void destroy() {
        // Tear-down stops here when canClose() returns true. Otherwise the listeners added in
        // buildLayout are removed before the contract field is destroyed.
        if(canClose()) return;
        timePanel.release();
        orderCounts.close();
        contractField.removeActionListener(getValueHandler());
        contractField.removeFocusListener(getFocusListener());
        contractField.destroy();
        sideCombo.dispose();
        priceField.destroy();
        quantityField.destroy();
        randomField.destroy();
        super.destroy();
    }

    /*
     * Build layout and populate fields.
     */
    private void buildLayout(RandomIcebergOrder order, boolean isNew, SecurityBundle bundle) {

        // Shared font metrics
        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(labelFont);
        // Row height is the font height plus 3, with 20 px as a floor: a 15 px font gives 20, and
        // a 19 px font gives 22.
        int rowHeight = Math.max(fm.getHeight() + 3, 20);
        // Seven widths of "W" set the field width, with a 123 px floor: an 11 px W gives 77, so
        // 123 is used; a 20 px W gives 140.
        int charWidth = fm.stringWidth("W") * 7;
        int comboWidth = Math.max(charWidth, 123);

        // Init components
        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        contractField.setFont(labelFont);

        sideCombo = new TextComboBox("combo");
        sideCombo.setFont(labelFont);
        sideCombo.applySize(comboWidth, rowHeight);
        // Only BUY and SELL are offered. Every later cast of the selected item to EnumKey, and of
        // its value to Side, relies on this.
        sideCombo.addItem(new EnumKey(Side.BUY));
        sideCombo.addItem(new EnumKey(Side.SELL));
        sideCombo.addComboListener(sideListener);


String titleText = Messages.getMessage("OrderEntry", "id_offset_market");

priceField = new PriceOffsetPanelSimple();
priceField.setOffsetText(titleText);

        quantityField = new IntegerEditor("editor", 1, 1, Integer.MAX_VALUE);
        quantityField.setFont(labelFont);
        quantityField.setFieldSize(comboWidth, rowHeight);

        randomField = new IntegerEditor("editor", 1, 1, Integer.MAX_VALUE);
        randomField.setFont(labelFont);
        randomField.setFieldSize(comboWidth, rowHeight);

        // Populate fields
        contractField.setContract(order.getContract());
        contractField.addActionListener(getValueHandler());
        contractField.addFocusListener(getFocusListener());
        contractField.setSize2(new java.awt.Dimension(comboWidth * 2, rowHeight));
        // Right-align the contract text
        contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        // When isNew is true the order's side is selected, otherwise BUY. The price panel's
        // direction below is read back from whatever the combo then shows.
        sideCombo.setSelectedItem(new EnumKey(isNew ? order.getBuySell() : Side.BUY));
        // The last price of the order's contract becomes the base price. onPriceUpdated replaces
        // it as new prices arrive.
        double lastPrice = getLastPrice(order.getContract());
        priceField.setInstrument(order.getContract());
        EnumKey side = (EnumKey) sideCombo.getSelectedItem();
        priceField.setDirection(sideSign((Side) side.getValue()));
        priceField.setBasePrice(lastPrice);

        // With isNew true, the account lists, quantities, price and delay settings are copied from
        // the order. Otherwise defaults are used: a 2-tick offset, the quantity from the order
        // entry settings for the bundle, and a random increment of 2.
        if(isNew) {
            timePanel.addAll(order.getOrderBook());
            orderCounts.addAll(order.getLevels().getView());
            planPanel.setData(timePanel, orderCounts);
            // Integer division truncates the ratio (10 over 3 gives 3). setOffset uses the result
            // as step, minimum and value, and the quantity assignment below then overwrites the
            // value with the order's total.
            setOffset(order.getTotalQuantity() / order.computeTotalQuantity());
            priceField.setPrice(order.getPrice());
            priceField.updateOffset();
            quantityField.setValue(order.getTotalQuantity());
            randomField.setValue(order.getMaxRandomIncrement());
            priceField.setMode(TriggerMode.PRICE);
            delayPanel.setDelayEnabled(order.isEnableDelay());
            delayPanel.setOrderType(order.getDelayMode());
            delayPanel.setMinRandomDelay(order.getMinRandomDelay());
            delayPanel.setMaxRandomDelay(order.getMaxRandomDelay());
            delayPanel.setFixedDelay(order.getDelay());
        }
        else {
            priceField.setOffsetTicks(2);
            priceField.applyOffset();
            int q = OrderEntrySettings.getInstance().getQuantityForOrder(bundle);
            quantityField.setValue(q);
            randomField.setValue(2);
        }

        delayPanel.setBorder(BorderFactory.createEtchedBorder());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The plan panel is always added first. The contract and side rows are added only when
        // isNew is false; with isNew true those two values keep what buildLayout set and are not
        // shown.
        add(planPanel);

        if(!isNew) {
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"),
                    contractField));
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"),
                    sideCombo));
        }
        add(createLabeledRow(Messages.getMessage("OrderEntry",
                "id_total_quantity"), quantityField));
        add(createLabeledRow(Messages.getMessage("OrderEntry",
                "id_max_random_increment"), randomField));
        add(delayPanel);
        add(priceField);
    }

    @Override
    public RandomIcebergOrder getModel() {
        // Each call builds a new order from the current field values. A null contract or NaN price
        // is copied as it is, since validateEntry is where those are rejected.
        RandomIcebergOrder order = new RandomIcebergOrder();

        // Assign fields
        EnumKey side = (EnumKey) sideCombo.getSelectedItem();
        order.setBuySell((Side) side.getValue());
        order.setContract(contractField.getContract());

        order.setPrice(priceField.getPrice());

        order.setTotalQuantity(quantityField.getValue());
        order.setMaxRandomIncrement(randomField.getValue());
        order.setOrderBook(timePanel.getView());
        order.setLevels(orderCounts);

        order.setEnableDelay(delayPanel.isDelayEnabled());
        order.setDelayMode(delayPanel.getOrderType());
        order.setMinRandomDelay(delayPanel.getMinRandomDelay());
        order.setMaxRandomDelay(delayPanel.getMaxRandomDelay());
        order.setDelay(delayPanel.getFixedDelay());

        return order;
    }

    @Override
    protected XmlNode buildSettings(String name) {
        // Only side, offset ticks, trigger mode, random increment and delay settings are saved.
        // Contract, price, total quantity and account lists are not, so applySettings never
        // changes them.
        XmlNode node = new XmlNode(name);
        EnumKey eSide = (EnumKey) sideCombo.getSelectedItem();
        node.setAttribute("buySell", BuySellCodec.encode((Side) eSide.getValue()));
        node.setAttribute("offset", String.valueOf(priceField.getOffsetTicks()));
        // Any mode other than PRICE is written as "offset", and applySettings reads it back the
        // same way.
        node.setAttribute("mode", (priceField.getMode() == TriggerMode.PRICE) ? "price" : "offset");
        node.setAttribute("maxRandom", String.valueOf(randomField.getValue()));
        node.setAttribute("useDelay", String.valueOf(delayPanel.isDelayEnabled()));
        // The delay mode is stored as a boolean: true for RANDOM and false for any other mode,
        // which applySettings restores as FIXED.
        node.setAttribute("isRandomDelay", String.valueOf(delayPanel.getOrderType() == DelayMode.RANDOM));
        node.setAttribute("minRandomDelay", String.valueOf(delayPanel.getMinRandomDelay()));
        node.setAttribute("maxRandomDelay", String.valueOf(delayPanel.getMaxRandomDelay()));
        node.setAttribute("delay", String.valueOf(delayPanel.getFixedDelay()));
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        // Attributes are applied in a fixed sequence, and each number goes through
        // Integer.parseInt. Non-numeric text throws NumberFormatException and leaves the later
        // fields unchanged.
        String s = node.getAttribute("buySell");
        Side side = BuySellCodec.decode(s);
        sideCombo.setSelectedItem(new EnumKey(side));

        String mode = node.getAttribute("mode");
        // Only the exact text "price" selects PRICE; anything else, including other casing,
        // selects OFFSET.
        TriggerMode eMode =
                (mode.equals("price")) ? TriggerMode.PRICE :
                        TriggerMode.OFFSET;
        priceField.setMode(eMode);

        String offsetText = node.getAttribute("offset");
        int offset = Integer.parseInt(offsetText);
        priceField.setOffsetTicks(offset);
        // applyOffset runs after both the mode and the tick count are restored, so it works with
        // both of them.
        priceField.applyOffset();

        String maxRandom = node.getAttribute("maxRandom");
        int i = Integer.parseInt(maxRandom);
        randomField.setValue(i);

        String useDelay = node.getAttribute("useDelay");
        boolean bUseDelay = Boolean.parseBoolean(useDelay);
        delayPanel.setDelayEnabled(bUseDelay);

        String isRandomDelay = node.getAttribute("isRandomDelay");
        boolean bIsRandomDelay = Boolean.parseBoolean(isRandomDelay);
        delayPanel.setOrderType(bIsRandomDelay ? DelayMode.RANDOM : DelayMode.FIXED);

        String minRandomDelay = node.getAttribute("minRandomDelay");
        int minDelay = Integer.parseInt(minRandomDelay);
        delayPanel.setMinRandomDelay(minDelay);

        String maxRandomDelay = node.getAttribute("maxRandomDelay");
        int maxDelay = Integer.parseInt(maxRandomDelay);
        delayPanel.setMaxRandomDelay(maxDelay);

        String delay = node.getAttribute("delay");
        int d = Integer.parseInt(delay);
        delayPanel.setFixedDelay(d);
    }

    /**
     * Validates the contract and the price, resolving the contract first.
     * <p>
     * If the price would be filled immediately (a BUY above or a SELL below the
     * reference price), the user is asked to confirm.
     */
    @Override
    public boolean validateEntry() {
        // Checks run in this order: contract resolution, contract check, null contract, missing
        // price, then the immediate-fill confirmation. The first failure shows its message and
        // returns false.
        String title = Messages.getMessage("OrderEntry", "Error");
        Contract c = contractField.getContract();
        Contract resolved = resolveContract(c);
        // The resolved contract is written back only when resolveContract returned a different
        // object. The test compares references, not equals.
        if(c != resolved) {
            contractField.setContract(resolved);
        }
        // checkContract runs before the null test, so it receives the resolved contract even when
        // that is null.
        if(!checkContract(resolved)) return false;
        if(resolved == null) {
            StringBuffer msg = new StringBuffer();
            msg.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            MessageWindow w = new MessageWindow(msg.toString(), true, MessageWindow.errorLevel);
            w.showPopupTitled(this, title, true);
            return false;
        }
        // A NaN price means no price is set, and the entry is refused.
        if(Double.isNaN(priceField.getPrice())) {
            StringBuffer msg = new StringBuffer();
            msg.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            MessageWindow w = new MessageWindow(msg.toString(), true, MessageWindow.errorLevel);
            w.showPopupTitled(this, title, true);
            return false;
        }

        // Check if order would execute immediately
        double price = priceField.getPrice();
        // Holds the panel's base price, the reference the entered price is compared with.
        double offset = priceField.getBasePrice();
        EnumKey side = (EnumKey) sideCombo.getSelectedItem();
        boolean isBuy = (side.getValue() == Side.BUY);

        boolean wouldExecuteImmediately;
        // Worked example: a BUY at 100.5 against a base of 100.0 compares greater and asks for
        // confirmation, and a SELL at 99.5 compares lower and asks too. A price equal to the base
        // never asks.
        if (isBuy) {
            // BUY: warn if price is above the reference price
            wouldExecuteImmediately = (comparePrices(price, offset) > 0);
        } else {
            // SELL: warn if price is below the reference price
            wouldExecuteImmediately = (comparePrices(price, offset) < 0);
        }

        if (wouldExecuteImmediately) {
            // Multiline content - use newline separator
            HashMap<String, String> messParms = new HashMap<String, String>(1);
            messParms.put("separator", "\n");

            // Show warning about immediate execution
            StringBuffer msg = new StringBuffer();
            msg.append(Messages.getMessage("OrderEntry", "id_immediately_filled", messParms));
            ConfirmationDialog dialog = new ConfirmationDialog(msg.toString(),"Yes","No", null, IconLoader.loadIcon("Close Modern Large"));
            dialog.showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
            // isConfirmed() becomes the result, so declining the dialog blocks the entry.
            return dialog.isConfirmed();
        }

        return true; // Don't block form submission
    }

    /**
     * Compares two prices; a missing (NaN) price compares lower.
     * Uses the contract's comparison and falls back to {@link Double#compare}
     * if that fails.
     */
    private int comparePrices(double a, double b) {
        if (Double.isNaN(a) && Double.isNaN(b)) {
            return 0; // Both missing = equal
        }
        if (Double.isNaN(a)) {
            return -1; // a is smaller (missing)
        }
        if (Double.isNaN(b)) {
            return 1; // b is smaller (missing)
        }

        // Any Throwable from the contract comparison, including the NullPointerException from a
        // null contract, falls back to plain numeric ordering via Double.compare.
        try {
            Contract contract = contractField.getContract();
            return contract.compareValues(a, b);
        } catch (Throwable e) {
            return Double.compare(a, b);
        }
    }

    /**
     * Points the price offset at the selected side and re-applies it; runs on every side change.
     */
    final void updateDirection() {
        EnumKey side = (EnumKey) sideCombo.getSelectedItem();
        priceField.setDirection(sideSign((Side) side.getValue()));
        priceField.applyOffset();
    }

    /**
     * Returns -1 for BUY and 1 for SELL or any other value, including null. This sign is the
     * direction given to the price panel.
     */
    private int sideSign(Side side) {
        return (side == Side.BUY) ? -1 : 1;
    }

    @Override
    protected void onTextChanged(String fieldName) {
        // Only the contract field is handled here; any other field name goes to the base class.
        // Each contract change re-registers the pending contract and points the price panel at it.
        if(fieldName.equals("contract")) {
            setPendingContract(contractField.getContract());
            priceField.setInstrument(contractField.getContract());
        } else {
            super.onTextChanged(fieldName);
        }
    }

    @Override
    protected void onFocusLost(FocusEvent e) {
        // Runs on focus loss of the contract field, the only component this class gives the focus
        // listener. It repeats the contract update made on a text change.
        setPendingContract(contractField.getContract());
        priceField.setInstrument(contractField.getContract());
    }

    @Override
    protected void onPriceUpdated(double price) {
        // The base class handles the price first. Then the base price, which validateEntry's
        // immediate-fill check compares against, follows every update.
        super.onPriceUpdated(price);
        priceField.setBasePrice(price);
    }

    @Override
    public void setOffset(int offset) {
        // The value becomes step, minimum and current quantity; for example, setOffset(5) makes 5
        // the smallest allowed quantity and the starting value.
        quantityField.setStep(offset);
        quantityField.setMinimum(offset);
        quantityField.setValue(offset);
    }

    @Override
    public void onOrderChanged(AccountDescription changed) {
        // Both lists are cleared first so they stay the same length. A group adds one descriptor
        // and its quantity for each account in list order; any other account adds its descriptor
        // with a count of 1.
        timePanel.clear();
        orderCounts.clear();
        if(changed instanceof AccountGroup2) {
            AccountGroup2 grp = (AccountGroup2) changed;
            for(AccountDescription desc : (Iterable<AccountDescription>) grp.getAccountList()) {
                int count = grp.getQuantity(desc);
                timePanel.add(desc.getDescriptor());
                orderCounts.add(count);
            }
        } else {
            timePanel.add(changed.getDescriptor());
            orderCounts.add(1);
        }
        // The plan panel receives the refilled lists, and getModel reads the same lists when it
        // builds the order.
        planPanel.setData(timePanel, orderCounts);
    }
}
