/*
 * Edits an OcoStopLossOrProfitableExit: a header of contract, buy/sell and quantity fields above a
 * tabbed pair of stop-loss and profitable panels. The contract field and the buy/sell combo drive
 * the tabs. Contract changes reach them through onTextChanged and onFocusLost, side changes
 * through BuySellListener, and quote prices through onPriceUpdated. collectSettings copies the
 * header values onto the pair and both of its legs, dividing the quantity by the multiplier that
 * setOffset stores. In update mode the header rows are not shown, and side and quantity come from
 * the existing order.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.order.Side;
import CVS.accounts.combo.EnumKey;
import CVS.order.text.OrderEntryUtilities;
import CVS.cache.InstrumentRights;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Entry panel for a stop-loss or profitable exit pair.
 */
class OrderEntryPanel2 extends ContingencyEntryPanel {

    /**
     * Package-visible so that BuySellListener can push the selected side into both tabs.
     */
    StopOrderEditor firstTab;
    MarketOffsetPanel secondTab;

    /**
     * Order type of the edited pair, reused when collectSettings builds a new one.
     */
    private OrderType settingsKind;
    private CVS.contract.ContractField contractField;
    private CVS.ComponentsV2.TextComboBox buySellCombo;
    private OrderEditorPanel quantityEditor;
    /**
     * Divisor applied to the editor value in collectSettings; it stays 1 until setOffset replaces
     * it.
     */
    private int multiplier;

    private BuySellListener buySellListener;

    private final Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
    private int rowHeight;
    private int columnWidth;

    public OrderEntryPanel2(OcoStopLossOrProfitableExit s, boolean isUpdate, SecurityBundle securities, OrderState state) {

        // Example: a 15 px font height gives 18, raised to the 20 px minimum; a 'W' 8 px wide
        // gives 72, raised to 123, plus 10 makes a 133 px column.
        FontMetrics fm = CVS.ComponentsV2.FallbackFont.getMetrics(font);
        rowHeight = fm.getHeight() + 3;
        rowHeight = Math.max(rowHeight, 20);
        columnWidth = fm.stringWidth("W") * 9;
        columnWidth = Math.max(columnWidth, 123) + 10;

        multiplier = 1;

        settingsKind = s.getOrderType();

        /*
         * create tabs - do it before adding listeners
         */
        firstTab = new StopOrderEditor(s.getStopLoss(), isUpdate, state);

        secondTab = new MarketOffsetPanel(s.getProfitable(), isUpdate, state);
        
        /*
         * create buy/sell listener
         */
        buySellListener = new BuySellListener(this);

        /*
         * create values
         */
        contractField = new CVS.contract.ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        
        buySellCombo = new CVS.ComponentsV2.TextComboBox("combo");
        buySellCombo.applySize(columnWidth, rowHeight);
        buySellCombo.addItem(new EnumKey(Side.BUY));
        buySellCombo.addItem(new EnumKey(Side.SELL));
        // Registered only after both tabs exist, since BuySellListener dereferences firstTab and
        // secondTab on every selection event.
        buySellCombo.addComboListener(buySellListener);

        // Initial editor value from scaling one unit for the order's contract; for a new order it
        // is later replaced by the configured default.
        int preset = OrderEntryUtilities.scaleUpQuantity(s.getContract(), 1);

        // Accepts 1 to Integer.MAX_VALUE in steps of 1, and is made non-editable below.
        quantityEditor = new OrderEditorPanel("editor", preset, 1, Integer.MAX_VALUE, 1, s.getContract(), OrderMode.PLACE_ORDER);
        quantityEditor.setFont(font);
        quantityEditor.setFieldWidth(rowHeight);
        quantityEditor.setWidth2(columnWidth);
        quantityEditor.setEditable(false);

        /*
         * initialize values
         */
        contractField.setContract(s.getContract());
        // Both handlers are removed again in destroy.
        contractField.addActionListener(getValueHandler());
        contractField.addFocusListener(getFocusListener());
        contractField.setSize2(new java.awt.Dimension(2 * columnWidth, rowHeight));
        contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);

        // Update mode takes side and quantity from the order's own fields; QUANTITY must hold an
        // Integer or the cast throws.
        if (isUpdate) {

            Side buySell = (Side) s.getField(OrderParameter.BUY_SELL);
            long quantity = (Integer) s.getField(OrderParameter.QUANTITY);

            buySellCombo.setSelectedItem(new EnumKey(buySell));
            quantityEditor.setRowHeight((int) quantity);
        } else {

            buySellCombo.setSelectedItem(new EnumKey(Side.BUY));

            // A new order starts as BUY with the default quantity configured for the given
            // securities.
            preset = CVS.orderentry.OrderEntrySettings.getInstance().getQuantityForOrder(securities);
            quantityEditor.setRowHeight(preset);
        }

        /*
         * create layout
         */
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The contract, side and quantity rows appear only for a new order. An update shows the
        // tabs alone, though the hidden fields still supply values to collectSettings.
        if (!isUpdate) {
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), contractField));
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), buySellCombo));

            add(createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), quantityEditor));

        }

        JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabs.setFont(font);
        tabs.addTab(s.getStopLoss().getOrderType().toString(), firstTab);
        tabs.addTab(s.getProfitable().getOrderType().toString(), secondTab);

        add(tabs);

        /*
         * initialize contract
         */
        Contract contract = contractField.getContract();

        // Pushes the starting contract to the panel and both tabs, the same three steps
        // onTextChanged repeats for later edits.
        setPendingContract(contract);
        secondTab.setContract(contract);
        firstTab.setReferenceContract(contract);

        /*
         * initialize direction
         */
        EnumKey direction = (EnumKey) buySellCombo.getSelectedItem();
        // Seeds both tabs with the combo's current side, the step BuySellListener repeats on later
        // selections.
        secondTab.setSide((Side) direction.getValue());
        firstTab.setSide((Side) direction.getValue());
    }
    
    @Override
    public void destroy() {

        // Returns at once when canClose() reports true; only otherwise are the tabs, combo, editor
        // and contract field released.
        if (canClose()) {
            return;
        }
        
        firstTab.destroy();
        secondTab.destroy();
        buySellCombo.dispose();
        quantityEditor.destroy();
        
        // Listeners are removed before the field itself is destroyed.
        contractField.removeActionListener(getValueHandler());
        contractField.removeFocusListener(getFocusListener());
        contractField.destroy();
        
        super.destroy();
    }

    public OcoStopLossOrProfitableExit collectSettings() {

        OcoStopLossOrProfitableExit s = new OcoStopLossOrProfitableExit(settingsKind);
        s.setProfitable(secondTab.getModel());
        s.setStopLoss(firstTab.getModel());

        /*
         * tab order parameters
         */
        int quantity = quantityEditor.getRowHeight() / multiplier;

        EnumKey direction = (EnumKey) buySellCombo.getSelectedItem();

        // The same contract, side and quantity go onto the pair and, below, onto each leg, so all
        // three agree.
        s.setField(OrderParameter.CONTRACT, contractField.getContract());
        s.setField(OrderParameter.BUY_SELL, direction.getValue());
        s.setField(OrderParameter.QUANTITY, quantity);

        /*
         * contingent orders
         */
        s.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contractField.getContract());
        s.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, direction.getValue());
        s.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, quantity);

        s.setField(OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contractField.getContract());
        s.setField(OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, direction.getValue());
        s.setField(OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, quantity);

        return s;
    }

    @Override
    protected XmlNode buildSettings(String tag) {

        // Child names must match those applySettings reads; the header values are not stored in
        // this node.
        XmlNode node = new XmlNode(tag);

        node.addChild(secondTab.buildSettings("profitable"));
        node.addChild(firstTab.buildSettings("stopLoss"));
        
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        secondTab.applySettings(node.getChild("profitable"));
        firstTab.applySettings(node.getChild("stopLoss"));
    }

    /**
     * Check current content.
     */
    @Override
    public boolean validateEntry() {

        // resolveContract may hand back another instance; the field is rewritten only when the
        // identity differs.
        Contract contract = contractField.getContract();

        Contract fixed = resolveContract(contract);
        if (contract != fixed) {
            contractField.setContract(fixed);
        }

        // checkContract runs before the null test and so also sees a missing contract; a null that
        // passes it still triggers the missing-contract popup.
        if (!checkContract(fixed)) {
            return false;
        }

        if (fixed == null) {

            StringBuffer sb = new StringBuffer();
            sb.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            new MessageWindow(sb.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
            return false;
        }

        // The profitable tab is checked first, then the stop loss; the first failure stops
        // validation.
        if (!secondTab.validateEntry()) {
            return false;
        }

        if (!firstTab.validateEntry()) {
            return false;
        }

        return true;
    }

    /**
     * Listen to contract updates.
     */
    @Override
    protected void onTextChanged(String name) {
        
        // The name matches the one given to contractField in the constructor; every other source
        // falls through to the base class.
        if (name.equals("contract")) {

            Contract contract = contractField.getContract();

            setPendingContract(contract);
            secondTab.setContract(contract);
            firstTab.setReferenceContract(contract);
            
            quantityEditor.setOrder(contract);
            int rowHeight = this.rowHeight;
            // Rate contracts get twice the row height, for example 20 px becomes 40 px; others
            // keep the base height.
            if (ContractFactory.getInstance().isRate(contract)) {
                rowHeight *= 2;
            }
            quantityEditor.setHeight2(rowHeight);
            
        } else {
            super.onTextChanged(name);
        }
    }

    @Override
    protected void onFocusLost(FocusEvent e) {

        // Refreshes the pending contract and both tabs from the field whenever it loses focus.
        setPendingContract(contractField.getContract());

        Contract contract = contractField.getContract();

        secondTab.setContract(contract);
        firstTab.setReferenceContract(contract);
    }

    @Override
    protected void onPriceUpdated(double price) {
        super.onPriceUpdated(price);

        // The profitable tab takes the price as its own price, while the stop-loss tab takes it as
        // a reference price.
        secondTab.setPrice(price);
        firstTab.setReferencePrice(price);
    }
    
    @Override
    public void setOffset(int offset) {
        // Stored so that collectSettings divides the editor value back by the same offset.
        multiplier = offset;

        // Rescales the preset to the new offset. The offset is passed to setIndent and, together
        // with Integer.MAX_VALUE, to setPadding before the rescaled value is loaded.
        int preset = OrderEntryUtilities.scaleUpQuantity(contractField.getContract(), offset);
        quantityEditor.setIndent(offset);
        quantityEditor.setPadding(offset, Integer.MAX_VALUE);
        quantityEditor.setRowHeight(preset);

    }

    @Override
    public AbstractOrder getModel() {
        return collectSettings();
    }
}
