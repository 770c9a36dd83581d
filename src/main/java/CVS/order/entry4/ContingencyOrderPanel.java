/*
 * Concrete contingency panel that edits one SyntheticMitEntryDescriptor: contract, buy/sell side,
 * quantity, and a trigger price set directly or as a tick offset from the market. The base class's
 * live quote feeds the offset field through onPriceUpdated, and side changes re-aim the offset
 * through updateDirection. In edit mode only the quantity and offset rows are shown; a new order
 * also gets contract and side rows first. validateEntry resolves the contract, checks it and the
 * price, and asks for confirmation when the price lies on the wrong side of the market. getModel
 * then copies the fields into a new descriptor.
 */
package CVS.order.entry4;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderState;
import CVS.order.algo.SyntheticMitEntryDescriptor;
import CVS.cache.InstrumentRights;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JTextField;

class ContingencyOrderPanel extends ContingencyEntryPanel {

    private ContractField contract;
    private TextComboBox    sideCombo;
    PriceOffsetPanelSimple offsetField;
    private OrderEditorPanel quantityField;

    /**
     * Divisor applied to the quantity field in getModel; it is 1 until setOffset changes it.
     */
    private int                      multiplier;

    private final Font labelFont = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
    private int rowHeight;
    private int fieldWidth;
    private ComboRefreshListener comboListener;

    /**
     * Field sizes follow the label font: with a 16-pixel line height and an 11-pixel "W",
     * rowHeight is 20 and fieldWidth is max(99, 123) + 10 = 133. labelFont is usable here because
     * field initializers run after super() returns, but it is still null during the base class's
     * initComponents. After the fields exist, the descriptor's contract is subscribed so that its
     * quote can fill the base price.
     */
    public ContingencyOrderPanel(SyntheticMitEntryDescriptor descriptor, boolean editable,
            SecurityBundle securityBundle, OrderState state) {
    	super();

    	FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics(this.labelFont);
    	rowHeight = Math.max(metrics.getHeight() + 3, 20);
    	fieldWidth = Math.max(metrics.stringWidth("W") * 9, 123) + 10;
    	multiplier = 1;
    	comboListener = new ComboRefreshListener(this::updateDirection);

    	initFields(descriptor, editable, securityBundle);

    	Contract contract = this.contract.getContract();
    	this.setPendingContract(contract);
    }

    /**
     * Uses the same early return as the base class. Otherwise it detaches both forwarders from the
     * contract field and destroys each child before the base teardown clears the subscription.
     */
    @Override
    public void destroy() {
    	if(this.canClose()) {
    		return;
    	}

    	this.contract.removeActionListener(this.getValueHandler());
    	this.contract.removeFocusListener(this.getFocusListener());
    	this.contract.destroy();
    	this.sideCombo.dispose();
    	this.offsetField.destroy();
    	this.quantityField.destroy();
    	
    	super.destroy();
    }

    private void initFields(SyntheticMitEntryDescriptor descriptor, boolean editable, SecurityBundle securityBundle) {

    	this.contract = new ContractField("contract");
    	this.contract.setFilter(new InstrumentRights());

    	this.sideCombo = new TextComboBox("combo");
    	this.sideCombo.setFont(labelFont);
    	this.sideCombo.applySize(fieldWidth, rowHeight);
    	this.sideCombo.addItem(new EnumKey(Side.BUY));
    	this.sideCombo.addItem(new EnumKey(Side.SELL));
    	this.sideCombo.addComboListener(comboListener);

    	this.offsetField = new PriceOffsetPanelSimple();
    	this.offsetField.setScale(fieldWidth);
    	this.offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

    	// The initial quantity is one contract scaled up by its quantity factor. The editor
    	// accepts 1 to Integer.MAX_VALUE in steps of 1 and is not editable.
    	int quantity = OrderEntryUtilities.scaleUpQuantity(descriptor.getContract(), 1.0);
    	this.quantityField = new OrderEditorPanel("editor", quantity, 1, Integer.MAX_VALUE, 1, descriptor.getContract(), OrderMode.PLACE_ORDER);
    	this.quantityField.setFont(labelFont);
    	this.quantityField.setFieldWidth(rowHeight);
    	this.quantityField.setLabelWidth(fieldWidth);
    	this.quantityField.setEditable(false);

    	this.contract.setContract(descriptor.getContract());
    	// The contract field is wired to the base class's value and focus forwarders, and destroy
    	// removes the same two.
    	this.contract.addActionListener(this.getValueHandler());
    	this.contract.addFocusListener(this.getFocusListener());
    	this.contract.moveBy(fieldWidth * 2, rowHeight);

    	this.contract.getTextField().setHorizontalAlignment(JTextField.RIGHT);

    	// Edit mode keeps the descriptor's side; a new order starts as BUY.
    	Side side = editable ? descriptor.getBuySell() : Side.BUY;
    	this.sideCombo.setSelectedItem(new EnumKey(side));

    	// The base price starts at getLastPrice's value, which is NaN when no quote exists yet.
    	// The direction is -1 for BUY and 1 for SELL.
    	double lastPrice = this.getLastPrice(descriptor.getContract());
    	this.offsetField.setInstrument(descriptor.getContract());
    	EnumKey value = (EnumKey) this.sideCombo.getSelectedItem();
    	Side side2 = (Side) value.getValue();
    	this.offsetField.setDirection(this.sideSign(side2));
    	this.offsetField.setBasePrice(lastPrice);
    	// Edit mode keeps the stored price, derives its offset and holds the field in PRICE mode.
    	// A new order instead applies a 2-tick offset and takes the settings' default quantity for
    	// the security bundle.
    	if(editable) {

    		double price = descriptor.getPrice();
    		this.offsetField.setPrice(price);
    		this.offsetField.updateOffset();

    		int quantity2 = descriptor.getQuantity();
    		// The quantity value goes in through setRowHeight here and is read back with
    		// getRowHeight in getModel.
    		this.quantityField.setRowHeight(quantity2);

    		this.offsetField.setMode(TriggerMode.PRICE);
    	} else {

    		this.offsetField.setOffsetTicks(2);
    		this.offsetField.applyOffset();
    		int defaultQuantity = OrderEntrySettings.getInstance().getQuantityForOrder(securityBundle);
    		this.quantityField.setRowHeight(defaultQuantity);
    	}

    	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    	// Contract and side rows are only added for a new order, so in edit mode they are not
    	// shown.
    	if(!editable) {
    		this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), this.contract));
    		this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), this.sideCombo));
    	}
    	this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), this.quantityField));
    	this.add(this.offsetField);
    }

    /**
     * Builds a fresh descriptor from the current fields on each call. The quantity is divided by
     * multiplier using integer division, so 30 with a multiplier of 4 gives 7.
     */
    @Override
    public SyntheticMitEntryDescriptor getModel() {
    	SyntheticMitEntryDescriptor descriptor = new SyntheticMitEntryDescriptor();
    	EnumKey value = (EnumKey) this.sideCombo.getSelectedItem();
    	Side side = (Side) value.getValue();
    	descriptor.setBuySell(side);
    	Contract contract = this.contract.getContract();
    	descriptor.setContract(contract);
    	double price = this.offsetField.getPrice();
    	descriptor.setPrice(price);
    	int quantity = this.quantityField.getRowHeight() / this.multiplier;
    	descriptor.setQuantity(quantity);
    	
    	return descriptor;
    }

    /**
     * Saves only the side code, the offset ticks and the mode; contract, quantity and absolute
     * price are not written.
     */
    @Override
    protected XmlNode buildSettings(String key) {
    	XmlNode xmlNode = new XmlNode(key);
    	EnumKey value = (EnumKey) this.sideCombo.getSelectedItem();
    	Side side = (Side) value.getValue();
    	String buySell = OeDefaults.BuySellCodec.toCode(side);
    	xmlNode.setAttribute("buySell", buySell);
    	int offsetTicks = this.offsetField.getOffsetTicks();
    	xmlNode.setAttribute("offset", String.valueOf(offsetTicks));
    	TriggerMode mode = this.offsetField.getMode();
    	xmlNode.setAttribute("mode", mode == TriggerMode.PRICE ? "price" : "offset");
    	
    	return xmlNode;
    }

    /**
     * Any mode other than "price" becomes OFFSET. A non-numeric offset makes parseInt throw, which
     * loadDefaultSettings catches and reports. The offset is applied last, after side and mode are
     * set.
     */
    @Override
    protected void applySettings(XmlNode properties) {

    	Side side = OeDefaults.BuySellCodec.fromCode(properties.getAttribute("buySell"));
    	sideCombo.setSelectedItem(new EnumKey(side));
    	TriggerMode mode = properties.getAttribute("mode").equals("price") ? TriggerMode.PRICE : TriggerMode.OFFSET;
    	offsetField.setMode(mode);
    	int offsetTicks = Integer.parseInt(properties.getAttribute("offset"));
    	offsetField.setOffsetTicks(offsetTicks);
    	offsetField.applyOffset();
    }

    @Override
    public boolean validateEntry() {

    	final String title = Messages.getMessage("OrderEntry", "Error");
    	Contract contract = this.contract.getContract();
    	// resolveContract may block for about 5 seconds waiting for the quote. The field is only
    	// rewritten when a different object comes back, because this is a reference comparison.
    	Contract resolvedContract = this.resolveContract(contract);
    	if(contract != resolvedContract) {
    		this.contract.setContract(resolvedContract);
    	}

    	// checkContract lets null through, so the missing-contract error below is the second
    	// check.
    	if(!this.checkContract(resolvedContract)) {
    		return false;
    	}

    	if(resolvedContract == null) {

    		StringBuffer buffer = new StringBuffer();
    		buffer.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
    		MessageWindow message = new MessageWindow(buffer.toString(), true, MessageWindow.errorLevel);
    		message.showPopupTitled(this, title, true);
    		return false;
    	}
    	
    	if(Double.isNaN(this.offsetField.getPrice())) {

    		StringBuffer buffer = new StringBuffer();
    		buffer.append(Messages.getMessage("OrderEntry", "id_price_missing"));
    		MessageWindow message = new MessageWindow(buffer.toString(), true, MessageWindow.errorLevel);
    		message.showPopupTitled(this, title, true);
    		return false;
    	}
    	
    	double price = this.offsetField.getPrice();
    	double basePrice = this.offsetField.getBasePrice();
    	// A BUY whose price compares above the base price, or a SELL whose price compares below
    	// it, is on the wrong side. Example: with a base of 100, a BUY at 101 compares positive
    	// and asks for confirmation. With no quote the base is NaN, so any BUY price compares as 1
    	// and triggers the warning.
    	boolean warnWrongSideBuy = this.compareQuotes(price, basePrice) > 0;
    	boolean warnWrongSideSell = this.compareQuotes(price, basePrice) < 0;
    	boolean warnOrder = false;

    	EnumKey value = (EnumKey) this.sideCombo.getSelectedItem();
    	Object side = value.getValue();
    	if(warnWrongSideBuy && (side == Side.BUY)) {
    		warnOrder = true;
    	}
    	
    	if(warnWrongSideSell && (side == Side.SELL)) {
    		warnOrder = true;
    	}
    	
    	if(warnOrder) {

    		// The message receives the MIT order type description and a newline separator.
    		// Declining returns false, and confirming falls through to true.
    		HashMap<String, String> substitutions = new HashMap<>(2);
    		String orderTypeDescription;
    		orderTypeDescription = OrderTextFormatter.describeOrderType(OrderType.MIT);
    		substitutions.put("orderType", orderTypeDescription);
    		substitutions.put("lineSeparator", "\n");
    		String text = Messages.getMessage("OrderEntry", "wrong_side_order_warning", substitutions);
    		ConfirmationDialog confirmation = new ConfirmationDialog(text, true, String.valueOf("Yes"), "No", null, null, IconLoader.loadIcon("Close Modern Large"));
    		confirmation.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
    		if(!confirmation.wasConfirmed()) {
    			return false;
    		}
    	}

    	return true;

    }

    /**
     * NaN sorts below any number: both NaN gives 0, NaN first gives -1, and NaN second gives 1.
     * Otherwise the contract's own comparison is used, falling back to Double.compare on any
     * Throwable, such as when no contract is set.
     */
    private int compareQuotes(double price1, double price2) {

    	if(Double.isNaN(price1) && Double.isNaN(price2)) {
    		return 0;
    	}
    	
    	if(Double.isNaN(price1)) {
    		return -1;
    	}
    	
    	if(Double.isNaN(price2)) {
    		return 1;
    	}
    	
    	try {
    		Contract contract = this.contract.getContract();
    		return contract.compareValues(price1, price2);
    	} catch(Throwable error) {
    		return Double.compare(price1, price2);
    	}
    }

    /**
     * Points the offset at the selected side and re-applies it; runs on every side change.
     */
    final void updateDirection() {
        EnumKey selected = (EnumKey) this.sideCombo.getSelectedItem();
        this.offsetField.setDirection(sideSign((Side) selected.getValue()));
        this.offsetField.applyOffset();
    }

    /**
     * BUY maps to -1 and SELL to 1; this is the direction passed to the offset field.
     */
    private int sideSign(Side side) {
    	return side == Side.BUY ? -1 : 1;
    }

    /**
     * Only the "contract" command is handled here. It resubscribes, retargets the offset field and
     * resizes the quantity editor, doubling its height for rate contracts (20 becomes 40).
     */
    @Override
    protected void onTextChanged(String command) {
    	if(command.equals("contract")) {

    		Contract contract = this.contract.getContract();
    		this.setPendingContract(contract);
    		this.offsetField.setInstrument(contract);

    		int height = this.rowHeight;
            
            ContractFactory factory = ContractFactory.getInstance();
    		if(factory.isRate(contract)) {
    			height *= 2;
    		}

    		this.quantityField.setOrder(contract);
    		this.quantityField.setHeight2(height);
    	} else {
    		super.onTextChanged(command);
    	}
    }

    /**
     * Leaving focus resubscribes to the current contract and retargets the offset field. Each time
     * it queues a subscription task, even when the contract is unchanged.
     */
    @Override
    protected void onFocusLost(FocusEvent e) {

    	Contract contract = this.contract.getContract();
    	this.setPendingContract(contract);
    	this.offsetField.setInstrument(this.contract.getContract());
    }

    /**
     * Every new market price becomes the offset field's base price, so offsets and the wrong-side
     * check in validateEntry follow the live quote.
     */
    @Override
    protected void onPriceUpdated(double newPrice) {

    	super.onPriceUpdated(newPrice);
    	this.offsetField.setBasePrice(newPrice);
    }

    /**
     * The value becomes getModel's divisor and is also passed to setIndent and setPadding, with
     * Integer.MAX_VALUE as the upper bound. The field's quantity is reset to offset scaled up
     * through scaleUpQuantity.
     */
    @Override
    public void setOffset(int offset) {

    	this.multiplier = offset;
    	int quantity = OrderEntryUtilities.scaleUpQuantity(this.contract.getContract(), (double) offset);
    	this.quantityField.setIndent(offset);
    	this.quantityField.setPadding(offset, Integer.MAX_VALUE);
    	this.quantityField.setRowHeight(quantity);
    }
}
