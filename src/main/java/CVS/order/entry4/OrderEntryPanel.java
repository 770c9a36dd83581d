/*
 * Builds the entry form for a limit order, made up of contract, side, quantity and a price field
 * worked by offset, and turns it back into a new LimitOrder. The constructor sizes rows and
 * columns from the label font, builds the widgets, and then registers the field's contract as
 * pending. The selected side sets the price field's direction (buy −1, sell +1) around the last
 * price. Contract edits and focus loss pass the contract on to the price and quantity fields. The
 * side, offset and price mode are saved to and restored from XML settings, and setOffset rescales
 * the quantity.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderState;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.LimitOrder;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * <p>Title: Order Entry Panel</p>
 * <p>Description: Order Entry panel handles limit order objects.</p>
 */
class OrderEntryPanel extends ContingencyEntryPanel {
    private ContractField contractField;
    private TextComboBox sideCombo;
    PriceOffsetPanelSimple priceField;
    private OrderEditorPanel quantityField;
    private int quantityScale = 1;

    private final Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private int rowHeight;
    private int columnWidth;

    private SideCommitListener focusHandler;

    public OrderEntryPanel(LimitOrder order, boolean edit, SecurityBundle sb, OrderState orderState) {
        FontMetrics metrics = FallbackFont.getMetrics(labelFont);
        // The row height is at least 20. A font height of 15 gives 20, and a font height of 19
        // gives 22.
        rowHeight = Math.max(metrics.getHeight() + 3, 20);
        // A 10 px "W" gives max(90, 123) + 10 = 133.
        columnWidth = Math.max(metrics.stringWidth("W") * 9, 123) + 10;
        // This must exist before initialize, which registers it on the side combo.
        focusHandler = new SideCommitListener(this);
        initialize(order, edit, sb);
        // Runs after initialize, because contractField is created there.
        setPendingContract(contractField.getContract());
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // The listeners are removed before the contract field is disposed, so it stops calling
        // back into this panel.
        contractField.removeActionListener(getValueHandler());
        contractField.removeFocusListener(getFocusListener());
        contractField.dispose();
        sideCombo.dispose();
        priceField.dispose();
        quantityField.dispose();
        super.dispose();
    }

    private void initialize(LimitOrder model, boolean edit, SecurityBundle sb) {
        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        sideCombo = new TextComboBox("combo");
        sideCombo.setFont(labelFont);
        sideCombo.applySize(columnWidth, rowHeight);
        sideCombo.addItem(new EnumKey(Side.BUY));
        sideCombo.addItem(new EnumKey(Side.SELL));
        sideCombo.addKeyActionListener(focusHandler);

        priceField = new PriceOffsetPanelSimple();
        priceField.setScale(columnWidth);
        priceField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));
        int quantity = OrderEntryUtilities.scaleUpQuantity(model.getContract(), 1.0);
        // The quantity is bounded to 1..Integer.MAX_VALUE and starts at one unit scaled up for the
        // order's contract.
        quantityField = new OrderEditorPanel("editor", quantity, 1, Integer.MAX_VALUE, 1, model.getContract(), OrderMode.PLACE_ORDER);
        quantityField.setFont(labelFont);
        quantityField.setFieldWidth(rowHeight);
        quantityField.setLabelWidth(columnWidth);
        quantityField.setEditable(false);

        contractField.setContract(model.getContract());
        contractField.addActionListener(getValueHandler());
        contractField.addFocusListener(getFocusListener());
        contractField.setSize2(new java.awt.Dimension(columnWidth * 2, rowHeight));
        contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);

        // A new order defaults to BUY, while an edit keeps the model's side.
        sideCombo.setSelectedItem(new EnumKey(edit ? model.getBuySell() : Side.BUY));
        double price = getLastPrice(model.getContract());

        priceField.setInstrument(model.getContract());
        EnumKey key = (EnumKey) sideCombo.getSelectedItem();
        // The direction has to be set before applyOffset runs below.
        priceField.setDirection(signOf((Side) key.getValue()));
        priceField.setBasePrice(price);
        if (edit) {
            // When editing, the model's price is kept, the offset is recomputed from it and the
            // mode is PRICE.
            priceField.setPrice(model.getPrice());
            priceField.updateOffset();
            quantityField.setRowHeight(model.getQuantity());
            priceField.setMode(TriggerMode.PRICE);
        }
        else {
            // A new order starts from an offset of two ticks, applied with the direction set
            // above.
            priceField.setOffsetTicks(2);
            priceField.applyOffset();

            OrderEntrySettings settings = OrderEntrySettings.getInstance();
            int q = settings.getQuantityForOrder(sb);
            quantityField.setRowHeight(q);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Contract and side rows appear only for a new order, so an edit changes only the quantity
        // and price.
        if (!edit) {
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), contractField));
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), sideCombo));
        }
        add(createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), quantityField));
        add(priceField);
    }

    public LimitOrder toModel() {
        LimitOrder order = new LimitOrder();
        order.setBuySell((Side) ((EnumKey) sideCombo.getSelectedItem()).getValue());
        order.setContract(contractField.getContract());
        order.setPrice(priceField.getPrice());
        // Integer division by the scale from setOffset, so 250 / 100 gives 2.
        order.setQuantity(quantityField.getRowHeight() / quantityScale);
        return order;
    }

    @Override
    protected XmlNode buildSettings(String id) {
        XmlNode root = new XmlNode(id);
        EnumKey ek = (EnumKey) sideCombo.getSelectedItem();
        root.setAttribute("buySell", BuySellCodec.toCode((Side) ek.getValue()));
        root.setAttribute("offset", String.valueOf(priceField.getOffsetTicks()));
        // Any mode other than PRICE is stored as "offset".
        root.setAttribute("mode", priceField.getMode() == TriggerMode.PRICE ? "price" : "offset");
        return root;
    }

    @Override
    protected void applySettings(XmlNode root) {
        Side side = BuySellCodec.fromCode(root.getAttribute("buySell"));
        sideCombo.setSelectedItem(new EnumKey(side));
        // Any stored mode other than "price" restores OFFSET. A non-numeric offset makes parseInt
        // throw NumberFormatException. The offset is applied only after both mode and ticks are
        // set.
        priceField.setMode(root.getAttribute("mode").equals("price") ? TriggerMode.PRICE : TriggerMode.OFFSET);
        priceField.setOffsetTicks(Integer.parseInt(root.getAttribute("offset")));
        priceField.applyOffset();
    }

    @Override
    public boolean validateEntry() {
        String title = Messages.getMessage("OrderEntry", "Error");
        Contract c1 = contractField.getContract();
        // The resolved contract may be a different object, in which case the field is switched to
        // it.
        Contract c3 = resolveContract(c1);
        if (c1 != c3)
            contractField.setContract(c3);
        if (!checkContract(c3))
            return false;
        if (c3 == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            new MessageWindow(sb.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, title, true);
            return false;
        }
        // A NaN price means no usable price and is rejected.
        if (Double.isNaN(priceField.getPrice())) {
            StringBuffer sb = new StringBuffer();
            sb.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            new MessageWindow(sb.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, title, true);
            return false;
        }
        return true;
    }

    /**
     * Points the price offset at the selected side and re-applies it.
     */
    final void updateDirection() {
        // Re-applying the offset makes the price follow a change of side.
        EnumKey key = (EnumKey) sideCombo.getSelectedItem();
        priceField.setDirection(signOf((Side) key.getValue()));
        priceField.applyOffset();
    }

    private int signOf(Side side) {
        // BUY maps to −1 and any other side maps to +1.
        return side == Side.BUY ? -1 : 1;
    }

    @Override
    protected void onTextChanged(String key) {
        // "contract" is the name given to the contract field in initialize.
        if (key.equals("contract")) {
            Contract c1 = contractField.getContract();
            setPendingContract(c1);
            priceField.setInstrument(c1);
            quantityField.setOrder(c1);
            int height = rowHeight;
            ContractFactory f = ContractFactory.getInstance();
            // Rate contracts get double the row height, for example 20 becomes 40.
            if (f.isRate(c1))
                height = rowHeight * 2;
            quantityField.setFieldWidth(height);
        }
        else {
            super.onTextChanged(key);
        }
    }

    @Override
    protected void onFocusLost(FocusEvent e) {
        // On focus loss only the pending contract and the price field are refreshed; the quantity
        // field is not.
        setPendingContract(contractField.getContract());
        priceField.setInstrument(contractField.getContract());
    }

    @Override
    protected void onPriceUpdated(double price) {
        super.onPriceUpdated(price);
        priceField.setBasePrice(price);
    }

    @Override
    public void setOffset(int scale) {
        // The stored scale later divides the quantity in toModel.
        quantityScale = scale;
        int quantity = OrderEntryUtilities.scaleUpQuantity(contractField.getContract(), (double) scale);
        quantityField.setIndent(scale);
        quantityField.setPadding(scale, Integer.MAX_VALUE);
        quantityField.setRowHeight(quantity);
    }

    @Override
    public AbstractOrder getModel() {
        return toModel();
    }
}
