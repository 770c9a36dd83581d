/*
 * Builds the entry leg of a contingency order: a contract, a buy/sell side, a read-only quantity
 * and a stop price or offset, turned into a SyntheticStopEntryDescriptor. The constructor measures
 * the label font to size rows and columns, then lays out the fields and seeds the pending
 * contract. Changes to the contract, the side, focus and the price keep the offset field's
 * instrument, direction and base price in step. validateEntry checks the contract and the price,
 * and asks for confirmation when the stop price lies on the unexpected side of the base price.
 * setOffset scales the shown quantity, and getModel divides it back down.
 */
package CVS.order.entry4;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.cache.InstrumentRights;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderState;
import CVS.order.algo.SyntheticStopEntryDescriptor;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JTextField;

class OrderEntryPanel3 extends ContingencyEntryPanel {

    private ContractField contractField;
    private TextComboBox buySellCombo;
    PriceOffsetPanelSimple priceOffsetField;
    private OrderEditorPanel quantityEditor;
    /**
     * Divisor for the editor quantity in getModel. It starts at 1 and setOffset replaces it; a
     * value of 0 would make getModel throw ArithmeticException.
     */
    private int lotMultiplier;

    private final Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    private int rowHeight;
    private int columnWidth;
    private ComboRefreshListener buySellListener;

    public OrderEntryPanel3(
            SyntheticStopEntryDescriptor descriptor,
            boolean existing,
            SecurityBundle oeKey,
            OrderState ctx) {

        FontMetrics metrics = getFontMetrics(labelFont);
        // Example: a font height of 15 gives max(18, 20) = 20, and a height of 19 gives 22.
        rowHeight = Math.max(metrics.getHeight() + 3, 20);
        // Example: a "W" 12 pixels wide gives max(108, 123) + 10 = 133, so columns are never
        // narrower than 133.
        columnWidth = Math.max(metrics.stringWidth("W") * 9, 123) + 10;
        lotMultiplier = 1;

        // Created before buildLayout, which registers this listener on the combo; if the order
        // were swapped, the field would still be null there.
        buySellListener = new ComboRefreshListener(this::updateDirection);

        buildLayout(descriptor, existing, oeKey);
        // contractField exists only after buildLayout, which filled it from the descriptor, so the
        // pending contract is seeded here.
        setPendingContract(contractField.getContract());
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        // Removes the same handler and focus listener that buildLayout added, before the field is
        // destroyed.
        contractField.removeActionListener(getValueHandler());
        contractField.removeFocusListener(getFocusListener());
        contractField.destroy();

        buySellCombo.dispose();
        priceOffsetField.destroy();
        quantityEditor.destroy();

        super.destroy();
    }

    /**
     * Pick the price and quantity based upon the passed in parameters.
     */
    private void buildLayout(
            SyntheticStopEntryDescriptor descriptor,
            boolean existing,
            SecurityBundle oeKey) {

        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());

        buySellCombo = new TextComboBox("combo");
        buySellCombo.setFont(labelFont);
        buySellCombo.applySize(columnWidth, rowHeight);

        buySellCombo.addItem(new EnumKey(Side.BUY));
        buySellCombo.addItem(new EnumKey(Side.SELL));

        buySellCombo.addComboListener(buySellListener);

        priceOffsetField = new PriceOffsetPanelSimple();
        priceOffsetField.setScale(columnWidth);
        priceOffsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

        // This starting quantity, 1.0 scaled for the contract, is replaced further down by the
        // descriptor's quantity or the configured default.
        int qty = OrderEntryUtilities.scaleUpQuantity(descriptor.getContract(), 1.0);
        quantityEditor = new OrderEditorPanel(
                "editor", qty, 1, Integer.MAX_VALUE, 1, descriptor.getContract(), OrderMode.PLACE_ORDER);

        quantityEditor.setFont(labelFont);
        quantityEditor.setFieldWidth(rowHeight);
        quantityEditor.setLabelWidth(columnWidth);
        // The user cannot type a quantity; it comes from the descriptor, the settings or
        // setOffset.
        quantityEditor.setEditable(false);

        // An existing entry restores the descriptor's side; a new one defaults to BUY.
        buySellCombo.setSelectedItem(new EnumKey(existing ? descriptor.getBuySell() : Side.BUY));
        contractField.setContract(descriptor.getContract());

        contractField.addActionListener(getValueHandler());
        contractField.addFocusListener(getFocusListener());
        contractField.setSize2(new java.awt.Dimension(2 * columnWidth, rowHeight));
        contractField.getTextField().setHorizontalAlignment(JTextField.RIGHT);

        double lastPrice = getLastPrice(descriptor.getContract());

        priceOffsetField.setInstrument(descriptor.getContract());
        // The direction is read from the combo, so the side selection above must already be in
        // place.
        EnumKey rawSelection = (EnumKey)buySellCombo.getSelectedItem();
        priceOffsetField.setDirection(sideSign((Side)rawSelection.getValue()));
        priceOffsetField.setBasePrice(lastPrice);

        // An existing entry fixes the price from the descriptor, derives the offset from it and
        // switches to PRICE mode. A new entry starts 2 ticks from the last price and takes its
        // quantity from the settings for oeKey.
        if (existing) {
            priceOffsetField.setPrice(descriptor.getPrice());
            priceOffsetField.updateOffset();
            quantityEditor.setRowHeight(descriptor.getQuantity());
            priceOffsetField.setMode(TriggerMode.PRICE);
        } else {
            priceOffsetField.setOffsetTicks(2);
            priceOffsetField.applyOffset();
            int orderQty = OrderEntrySettings.getInstance().getQuantityForOrder(oeKey);
            quantityEditor.setRowHeight(orderQty);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Only new entries get contract and side rows; an existing entry shows just the quantity
        // and the offset field.
        if (!existing) {
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), contractField));
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), buySellCombo));
        }

        add(createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), quantityEditor));
        add(priceOffsetField);
    }

    @Override
    public SyntheticStopEntryDescriptor getModel() {
        SyntheticStopEntryDescriptor descriptor = new SyntheticStopEntryDescriptor();

        EnumKey key = (EnumKey) buySellCombo.getSelectedItem();
        Side side = (Side) key.getValue();
        descriptor.setBuySell(side);

        descriptor.setContract(contractField.getContract());
        descriptor.setPrice(priceOffsetField.getPrice());
        // Integer division undoes setOffset's scaling: with lotMultiplier 3, an editor value of 6
        // gives 2, and 7 is truncated to 2.
        descriptor.setQuantity(quantityEditor.getRowHeight() / lotMultiplier);

        return descriptor;
    }

    @Override
    protected XmlNode buildSettings(String name) {
        XmlNode _node = new XmlNode(name);

        EnumKey key = (EnumKey) buySellCombo.getSelectedItem();
        Side side = (Side) key.getValue();
        _node.setAttribute("buySell", OeDefaults.BuySellCodec.encode(side));
        _node.setAttribute("offset", String.valueOf(priceOffsetField.getOffsetTicks()));
        // Any mode other than PRICE is stored as "offset".
        _node.setAttribute("mode", (priceOffsetField.getMode() == TriggerMode.PRICE ? "price" : "offset"));

        return _node;
    }

    @Override
    protected void applySettings(XmlNode _node) {
        Side side = OeDefaults.BuySellCodec.decode(_node.getAttribute("buySell"));
        buySellCombo.setSelectedItem(new EnumKey(side));

        // Any mode text other than "price" selects OFFSET. The mode is restored before the ticks,
        // and applyOffset then recomputes the price.
        priceOffsetField.setMode(_node.getAttribute("mode").equals("price") ? TriggerMode.PRICE : TriggerMode.OFFSET);
        priceOffsetField.setOffsetTicks(Integer.parseInt(_node.getAttribute("offset")));
        priceOffsetField.applyOffset();
    }

    @Override
    public boolean validateEntry() {
        String title = Messages.getMessage("OrderEntry", "Error");

        Contract contract = contractField.getContract();
        // When the resolved contract is a different instance, it is written back so the field
        // shows what will be used.
        Contract validContract = resolveContract(contract);

        if (contract != validContract) {
            contractField.setContract(validContract);
        }

        // checkContract runs before the null check, so it may be given a null contract.
        if (!checkContract(validContract)) {
            return false;
        }

        if (validContract == null) {
            StringBuffer msg = new StringBuffer();
            msg.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            new MessageWindow(msg.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, title, true);
            return false;
        }

        if (Double.isNaN(priceOffsetField.getPrice())) {
            StringBuffer msg = new StringBuffer();
            msg.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            new MessageWindow(msg.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, title, true);
            return false;
        }

        double price = priceOffsetField.getPrice();
        double basePrice = priceOffsetField.getBasePrice();
        // Example with a base price of 100: a SELL at 101 counts as above and a BUY at 99 as
        // below, and both ask for confirmation. A price equal to the base never warns.
        boolean above = compareValues(price, basePrice) > 0;
        boolean below = compareValues(price, basePrice) < 0;

        boolean mismatched = false;

        EnumKey key = (EnumKey) buySellCombo.getSelectedItem();

        if (above && key.getValue() == Side.SELL) {
            mismatched = true;
        }

        if (below && key.getValue() == Side.BUY) {
            mismatched = true;
        }

        if (mismatched) {

            HashMap<String, String> dict = new HashMap<String, String>(2);
            dict.put("orderType", OrderTextFormatter.describeOrderType(OrderType.STOP));
            dict.put("lineSeparator", "\n");

            String message = Messages.getMessage("OrderEntry", "wrong_side_order_warning", dict);
            ConfirmationDialog question = new ConfirmationDialog(
                            message,
                            true,
                            "Yes",
                            "No",
                            null,
                            null,
                            IconLoader.loadIcon("Close Modern Large"));

            question.showPopupTitled(
                    CVSApplication.getInstance().getActiveWindow2(),
                    Messages.getMessage("OrderEntry", "Warning"),
                    true);
            // Validation passes only if the user confirms the warning.
            return question.wasConfirmed();
        }

        return true;
    }

    /**
     * Orders NaN below every number and treats two NaNs as equal, so a missing price or base never
     * reaches the contract comparison.
     */
    private int compareValues(double first, double base) {
        if (Double.isNaN(first) && Double.isNaN(base)) {
            return 0;
        }
        if (Double.isNaN(first)) {
            return -1;
        }
        if (Double.isNaN(base)) {
            return 1;
        }

        try {
            // Uses the contract's own comparison. Any Throwable, including a call on a null
            // contract, falls back to plain numeric ordering.
            return contractField.getContract().compareValues(first, base);
        } catch (Throwable t) {
            return Double.compare(first, base);
        }
    }

    /**
     * Points the offset at the selected side and re-applies it; runs on every side change.
     */
    final void updateDirection() {
        EnumKey selected = (EnumKey) buySellCombo.getSelectedItem();
        priceOffsetField.setDirection(sideSign((Side) selected.getValue()));
        priceOffsetField.applyOffset();
    }

    private int sideSign(Side side) {
        // BUY gives 1 and SELL gives -1, matching the side in validateEntry that does not warn.
        return side == Side.BUY ? 1 : -1;
    }

    @Override
    protected void onTextChanged(String name) {
        // "contract" is the name given to contractField in buildLayout; text changes from any
        // other source go to the superclass.
        if (name.equals("contract")) {
            Contract contract = contractField.getContract();
            setPendingContract(contract);
            priceOffsetField.setInstrument(contract);
            quantityEditor.setOrder(contract);     // Not updated when focus lost.

            int rowSize = rowHeight;

            // Rate contracts get a field twice as wide, for example 40 instead of 20.
            if (ContractFactory.getInstance().isRate(contract)) {
                rowSize = rowHeight * 2;
            }

            quantityEditor.setFieldWidth(rowSize);
        } else {
            super.onTextChanged(name);
        }
    }

    @Override
    protected void onFocusLost(FocusEvent ev) {
        // Keeps the pending contract and the offset field's instrument in line with whatever the
        // field holds when focus leaves.
        setPendingContract(contractField.getContract());
        priceOffsetField.setInstrument(contractField.getContract());
    }

    @Override
    protected void onPriceUpdated(double newPrice) {
        super.onPriceUpdated(newPrice);
        // Unlike the exit panels, every price update moves the base price, so the offset is
        // measured from the latest price.
        priceOffsetField.setBasePrice(newPrice);
    }

    @Override
    public void setOffset(int lots) {
        // Offset is used for scaling the quantity.
        lotMultiplier = lots;

        // Stores the multiplier first so that getModel can divide the scaled quantity back by the
        // same lots value.
        int qty = OrderEntryUtilities.scaleUpQuantity(contractField.getContract(), lots);
        quantityEditor.setIndent(lots);
        quantityEditor.setPadding(lots, Integer.MAX_VALUE);
        quantityEditor.setRowHeight(qty);
    }
}
