/*
 * Builds and runs the entry form for trailing-limit trigger orders: contract, side, quantity, a
 * price/offset editor and two tick counts, one for chase activation and one for chasing. The
 * constructor reads the stored chase-activation price. buildLayout then creates the editors, fills
 * them from the order or from defaults, and stacks them vertically. Side changes and tick edits
 * come back through ComboRefreshListener and TrailingLimitListener into updateSide and
 * updateQuoteSubscription, while market prices reach the offset editor as its base price. getModel
 * reads the editors into a new TRAILING_LIMIT order, and buildSettings/applySettings round-trip
 * the side, offset, mode and tick counts through XML.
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
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.order.algo.OrderFactory;
import CVS.order.algo.TriggerOrder;
import CVS.quotes.QuoteModel;
import CVS.accounts.combo.EnumKey;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class TrailingLimitPanel extends ContingencyEntryPanel {

	private     ContractField               contractField;
	private     TextComboBox                buySellCombo;
	/**
	 * Edits the order price as a tick offset from a base price. The base price is set from the
	 * last price and from each onPriceUpdated, and the sign comes from directionSign.
	 */
	PriceOffsetPanelSimple      priceOffsetEditor;
	private     OrderEditorPanel            quantityEditor;
	private     QuantityPanel               activateChaseTicks;
	/**
	 * The market price at which chasing starts, or NaN when the order has no
	 * MKT_PRICE_TO_ACTIVATE_CHASE value. formatMarket recomputes it only when editable is false,
	 * and getModel writes it back to the order.
	 */
	private     double                      chaseActivationPrice;
	private     QuantityPanel               chaseTicks;
	/**
	 * Comes from the constructor flag, which buildLayout also receives as fromOrder. When true,
	 * the contract and side rows are left off the form and chaseActivationPrice keeps its stored
	 * value.
	 */
	private     boolean                     editable;
	/**
	 * The divisor applied to the displayed quantity in getModel. It starts at 1 and is replaced by
	 * setOffset.
	 */
	private     int                         quantityMultiplier;

	private     final Font          font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	private     int                 rowHeight;
	private     int                 columnWidth;

	private     ComboRefreshListener buySellListener;
	private     TrailingLimitListener       ticksListener;

	public TrailingLimitPanel(TriggerOrder order, boolean editable, SecurityBundle security, OrderState state) {

		FontMetrics fm = FallbackFont.getMetrics(font);

		// Row height has a floor of 20 pixels. For example, a font 15 pixels high gives max(18,
		// 20) = 20.
		this.rowHeight = Math.max(fm.getHeight() + 3, 20);
		// Column width is nine widths of "W" with a floor of 123, plus 10. For example, a "W" 11
		// pixels wide gives max(99, 123) + 10 = 133.
		this.columnWidth = Math.max(9 * fm.stringWidth("W"), 123) + 10;

		this.quantityMultiplier = 1;

		this.buySellListener = new ComboRefreshListener(this::updateSide);

		this.ticksListener = new TrailingLimitListener(this);

		this.editable = editable;
		// This is read before buildLayout so the stored activation price of an existing order is
		// kept. An absent field becomes NaN, and a non-Double value would fail the cast.
		Object value = order.getField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE);
		this.chaseActivationPrice = value != null
				? ((Double) value).doubleValue()
				: Double.NaN;

		// editable doubles as buildLayout's fromOrder flag.
		buildLayout(order, editable, security);

		// This must follow buildLayout, because contractField is created there.
		setPendingContract(contractField.getContract());

	}

	@Override
	public void destroy() {

		// Tear-down runs only when canClose() returns false. When it returns true, nothing is
		// detached or destroyed, including the superclass.
		if (canClose()) {
			return;
		}

		// The value and focus handlers are detached before the field is destroyed, and
		// super.destroy runs last.
		contractField.removeActionListener(getValueHandler());
		contractField.removeFocusListener(getFocusListener());
		contractField.destroy();
		buySellCombo.dispose();
		priceOffsetEditor.destroy();
		quantityEditor.destroy();
		activateChaseTicks.destroy();
		chaseTicks.destroy();

		super.destroy();

	}

	/**
	 * Works in three phases: create and size the editors, load values (from the order when
	 * fromOrder is true, otherwise defaults), then lay out the rows.
	 */
	private void buildLayout(TriggerOrder order, boolean fromOrder, SecurityBundle security) {

		// Create all the editors.
		this.contractField = new ContractField("contract");
		contractField.setFilter(new InstrumentRights());

		this.buySellCombo = new TextComboBox("combo");
		buySellCombo.applySize(columnWidth, rowHeight);
		buySellCombo.addItem(new EnumKey(Side.BUY));
		buySellCombo.addItem(new EnumKey(Side.SELL));
		// This listener calls updateSide, so later side selections change the offset direction and
		// the tick-row labels.
		buySellCombo.addComboListener(buySellListener);

		this.priceOffsetEditor = new PriceOffsetPanelSimple();
		priceOffsetEditor.setScale(columnWidth);
		priceOffsetEditor.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

		// The starting quantity is one unit scaled for the contract. It is replaced below by the
		// order's quantity or by the configured default.
		int quantity = OrderEntryUtilities.scaleUpQuantity(order.getContract(), 1.0);
		this.quantityEditor = new OrderEditorPanel("editor",
				quantity, 1, Integer.MAX_VALUE, 1,
				order.getContract(), OrderMode.PLACE_ORDER);

		quantityEditor.setFont(font);
		quantityEditor.setFieldWidth(rowHeight);
		quantityEditor.setLabelWidth(columnWidth);
		quantityEditor.setEditable(false);

		this.activateChaseTicks = new QuantityPanel("ticksToActivateChase");
		// Activation may be 0 ticks, while chaseTicks below needs at least 1.
		activateChaseTicks.setRange(0, Integer.MAX_VALUE);
		// Hands ticksListener to this panel. That listener's two-argument onUpdate re-applies the
		// current quote.
		activateChaseTicks.setFormat(ticksListener);
		activateChaseTicks.setPrecision(columnWidth);

		this.chaseTicks = new QuantityPanel("ticksToChase");
		chaseTicks.setRange(1, Integer.MAX_VALUE);
		chaseTicks.setPrecision(columnWidth);

		// Set values and event handlers.
		contractField.setContract(order.getContract());
		contractField.addActionListener(getValueHandler());
		contractField.addFocusListener(getFocusListener());
		contractField.setSize2(new java.awt.Dimension(columnWidth * 2, rowHeight));
		contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		// Uses the order's side for an existing order; a new order starts as BUY.
		buySellCombo.setSelectedItem(new EnumKey(fromOrder ? order.getBuySell() : Side.BUY));
		double price = getLastPrice(order.getContract());
		priceOffsetEditor.setInstrument(order.getContract());
		Object key = buySellCombo.getSelectedItem();
		EnumKey actualKey = (EnumKey) key;
		// The direction is set before the base price and before the first applyOffset or
		// updateOffset below: BUY gives -1 and SELL gives +1.
		priceOffsetEditor.setDirection(directionSign((Side) actualKey.getValue()));
		priceOffsetEditor.setBasePrice(price);
		activateChaseTicks.setContract(order.getContract());
		chaseTicks.setContract(order.getContract());
		// This needs a selected side, so it must come after the combo selection above.
		updateOffsetLabels();

		if (fromOrder) {

			// For an existing order, the price is taken as given, the offset is worked back from
			// it, and the mode becomes PRICE.
			priceOffsetEditor.setPrice(order.getPrice());
			priceOffsetEditor.updateOffset();
			// setRowHeight carries the quantity here, and getModel reads it back with
			// getRowHeight.
			quantityEditor.setRowHeight(order.getQuantity());
			activateChaseTicks.setQuantity(order.getChaseActivationTrigger());
			chaseTicks.setQuantity(order.getTrailingTrigger());
			priceOffsetEditor.setMode(TriggerMode.PRICE);

		} else {

			// For a new order, the price starts 2 ticks from the base price and is computed from
			// that offset. Activation starts at 0 ticks and chasing at 2.
			priceOffsetEditor.setOffsetTicks(2);
			priceOffsetEditor.applyOffset();
			// The default quantity is looked up per security from the order-entry settings.
			quantity = OrderEntrySettings.getInstance().getQuantityForOrder(security);
			quantityEditor.setRowHeight(quantity);
			activateChaseTicks.setQuantity(0);
			chaseTicks.setQuantity(2);

		}

		// Layout components.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (!fromOrder) {
			// contract
			add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), contractField));

			// Buy/sell
			add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), buySellCombo));
		}

		// Quantity
		add(createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), quantityEditor));

		// Offset
		add(priceOffsetEditor);

		// Ticks to Activate Chase
		add(createLabeledRow(Messages.getMessage("OrderEntry", "id_chase_activation_trigger"), activateChaseTicks));

		// Ticks to Chase
		add(createLabeledRow(Messages.getMessage("OrderEntry", "id_limit_trailing_trigger"), chaseTicks));
	}


	/**
	 * Builds a fresh order from the editors instead of changing the order passed to the
	 * constructor.
	 */
	@Override
	public TriggerOrder getModel() {

		TriggerOrder order =
			(TriggerOrder) OrderFactory.createOrder(OrderType.TRAILING_LIMIT);
		order.setBuySell((Side) ((EnumKey) buySellCombo.getSelectedItem()).getValue());
		order.setContract(contractField.getContract());
		order.setPrice(priceOffsetEditor.getPrice());
		// The displayed quantity is divided by quantityMultiplier. For example, after setOffset(5)
		// a displayed 50 gives 10.
		order.setQuantity(quantityEditor.getRowHeight() / quantityMultiplier);
		order.setChaseActivationTrigger(activateChaseTicks.getQuantity());
		order.setTrailingTrigger(chaseTicks.getQuantity());

		// chaseActivationPrice is stored even when it is NaN.
		order.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE,
				Double.valueOf(chaseActivationPrice));

		return order;
	}

	/**
	 * Saves the side, offset ticks, mode and both tick counts, but not the contract, price or
	 * quantity. The mode is written as "price" for PRICE and "offset" otherwise.
	 */
	@Override
	protected XmlNode buildSettings(String name) {

		XmlNode node = new XmlNode(name);

		Side buySell = (Side) ((EnumKey) buySellCombo.getSelectedItem()).getValue();
		node.setAttribute("buySell", BuySellCodec.toCode(buySell));
		node.setAttribute("offset", String.valueOf(priceOffsetEditor.getOffsetTicks()));
		node.setAttribute("mode", priceOffsetEditor.getMode() == TriggerMode.PRICE
				? "price" : "offset");
		node.setAttribute("ticksToActivateChase",
				String.valueOf(activateChaseTicks.getQuantity()));
		node.setAttribute("ticksToChase", String.valueOf(chaseTicks.getQuantity()));

		return node;
	}

	/**
	 * Reads the attributes that buildSettings writes. Any mode other than "price" becomes OFFSET,
	 * and Integer.parseInt throws NumberFormatException on a non-numeric count. The mode and
	 * offset ticks are set before applyOffset, so the price is recomputed from the restored
	 * offset.
	 */
	@Override
	protected void applySettings(XmlNode settings) {

		Side buySell = BuySellCodec.fromCode(settings.getAttribute("buySell"));
		buySellCombo.setSelectedItem(new EnumKey(buySell));
		priceOffsetEditor.setMode(settings.getAttribute("mode").equals("price")
				? TriggerMode.PRICE : TriggerMode.OFFSET);
		priceOffsetEditor.setOffsetTicks(Integer.parseInt(settings.getAttribute("offset")));
		priceOffsetEditor.applyOffset();
		activateChaseTicks.setQuantity(Integer.parseInt(settings.getAttribute("ticksToActivateChase")));
		chaseTicks.setQuantity(Integer.parseInt(settings.getAttribute("ticksToChase")));

	}

	/**
	 * Returns false at the first failing check, in this order: checkContract, missing contract,
	 * missing price. Each of the last two shows a modal error popup.
	 */
	@Override
	public boolean validateEntry() {

		String msg;
		String title = Messages.getMessage("OrderEntry", "Error");
		Contract contract = contractField.getContract();

		Contract actual = resolveContract(contract);
		// When resolveContract returns a different object, it is written back to the field before
		// the checks.
		if (contract != actual) {
			contractField.setContract(actual);
		}
		if (!checkContract(actual)) {
			return false;
		}

		// Reached only if checkContract accepts a null contract.
		if (actual == null) {
			msg = Messages.getMessage("OrderEntry", "id_contract_missing");
			StringBuffer text = new StringBuffer();
			text.append(msg);
			new MessageWindow(text.toString(), true,
					MessageWindow.errorLevel).showPopupTitled(this, title, true);
			return false;
		}

		// A NaN from the offset editor counts as no price.
		if (Double.isNaN(priceOffsetEditor.getPrice())) {
			msg = Messages.getMessage("OrderEntry", "id_price_missing");
			StringBuffer text = new StringBuffer();
			text.append(msg);
			new MessageWindow(text.toString(), true,
					MessageWindow.errorLevel).showPopupTitled(this, title, true);
			return false;
		}

		return true;
	}

	/**
	 * BUY gives -1 and SELL gives +1. buildLayout and updateSide pass this sign to the offset
	 * editor.
	 */
	private int directionSign(Side side) {
		return side == Side.BUY ? -1 : +1;
	}

	@Override
	protected void onTextChanged(String attribute) {

		// A contract change goes to the pending contract, the offset editor and the quantity
		// editor. Rate contracts get twice the field width, for example 40 pixels instead of 20.
		if (attribute.equals("contract")) {
			Contract contract = contractField.getContract();
			setPendingContract(contract);
			priceOffsetEditor.setInstrument(contract);
			quantityEditor.setOrder(contract);
			int h = rowHeight;
			if (ContractFactory.getInstance().isRate(contract)) {
				h = rowHeight * 2;
			}
			quantityEditor.setFieldWidth(h);

		} else {
			// Other attributes are handled by the superclass.
			super.onTextChanged(attribute);
		}

	}

	@Override
	protected void onFocusLost(FocusEvent event) {
		// On focus loss, the pending contract and the offset editor are synced to the field, even
		// without a "contract" text change.
		setPendingContract(contractField.getContract());
		priceOffsetEditor.setInstrument(contractField.getContract());

	}

	@Override
	protected void onPriceUpdated(double price) {
		// The superclass handles the price first, then the price becomes the offset editor's base
		// price.
		super.onPriceUpdated(price);
		priceOffsetEditor.setBasePrice(price);

	}

	@Override
	protected String formatMarket(char type, double price) {

		// Returns a single space while buySellCombo is still null.
		if (buySellCombo == null) {
			return " ";
		}

		boolean buy =
			((EnumKey) buySellCombo.getSelectedItem()).getValue() == Side.BUY;
		StringBuffer text = new StringBuffer();
		text.append("Market: ");
		text.append(PriceCodec.formatValue(type, price));
		text.append("; Chase Activation: ");
		text.append(" Market ");
		// Shows >= for a buy and <= for a sell, matching the sign used below.
		text.append(buy ? ">=" : "<=");
		text.append(" ");

		Contract c = contractField.getContract();

		if (c != null) {

			// Only a non-editable panel recomputes the price: market + direction × tick size ×
			// activation ticks. A buy at 100.00 with tick 0.25 and 4 ticks gives 101.00, and a
			// sell gives 99.00. An editable panel shows the stored value, which may be NaN.
			if(!editable) {
				int direction=buy? +1: -1;
				chaseActivationPrice=
					price + direction * c.getTickSize() * activateChaseTicks.getQuantity();
			}

			text.append(PriceCodec.formatValue(type, chaseActivationPrice));
		} else {
			// With no contract there is no tick size, so "N/A" is shown.
			text.append("N/A");
		}

		return text.toString();

	}

	/**
	 * Re-applies the current quote through updateQuote, and does nothing while getQuote returns
	 * null. Called from TrailingLimitListener and updateSide.
	 */
	final void updateQuoteSubscription() {

		QuoteModel quote = getQuote();
		if (quote != null) {
			updateQuote(quote);
		}

	}

	/**
	 * Treats offset as the quantity multiplier. The quantity editor is reset to
	 * scaleUpQuantity(contract, offset), and getModel later divides by the same value.
	 */
	@Override
	public void setOffset(int offset) {

		this.quantityMultiplier = offset;

		int quantity = OrderEntryUtilities.scaleUpQuantity(contractField.getContract(), offset);

		quantityEditor.setIndent(offset);
		quantityEditor.setPadding(offset, Integer.MAX_VALUE);
		quantityEditor.setRowHeight(quantity);

	}

	/**
	 * Points the price offset at the selected side, relabels the offsets and re-applies the quote;
	 * runs on every side change.
	 */
	final void updateSide() {
		EnumKey key = (EnumKey) buySellCombo.getSelectedItem();
		priceOffsetEditor.setDirection(directionSign((Side) key.getValue()));
		// The price is recomputed after the direction changes so it is counted on the new side's
		// sign.
		priceOffsetEditor.applyOffset();
		updateOffsetLabels();
		updateQuoteSubscription();
	}

	/**
	 * Both tick rows share one label: id_offset_up for a buy, id_offset_down for a sell.
	 */
	final void updateOffsetLabels() {

		boolean buy = ((EnumKey) buySellCombo.getSelectedItem()).getValue()
		== Side.BUY;

		if (buy) {
			String s = Messages.getMessage("OrderEntry", "id_offset_up");
			activateChaseTicks.setLabel(s);
			chaseTicks.setLabel(s);

		} else {
			String s = Messages.getMessage("OrderEntry", "id_offset_down");
			activateChaseTicks.setLabel(s);
			chaseTicks.setLabel(s);
		}

	}

}
