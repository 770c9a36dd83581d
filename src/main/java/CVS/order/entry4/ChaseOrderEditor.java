/*
 * Builds the editor panel for a chasing stop order and converts between its controls, a
 * TrailingStopExitOrder and saved XML settings. The constructor builds the controls first. Then,
 * when a reference order with a contract exists, it binds the offset and quantity fields to that
 * contract and sets their base price and a buy or sell direction. The package-visible combo, check
 * box and fields are shared with ChaseComboListener and ChaseCheckListener, which toggle enabled
 * states. Quotes arrive through onPriceUpdated and formatMarket, and formatMarket also maintains
 * marketPriceToActivate, which getModel writes back into the order.
 */
package CVS.order.entry4;

import CVS.i18n.Messages;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.text.OeDefaults;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.accounts.combo.EnumKey;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.quotes.QuoteModel;
import CVS.theme.ThemeRules;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;

/**
 * Editor panel state for a chasing stop order.
 */
class ChaseOrderEditor extends ContingencyEntryPanel
{
	/**
	 * Package-visible so ChaseComboListener can read the selection and toggle stwlOffsetField.
	 */
	TextComboBox orderTypeCombo;
	PriceOffsetPanelSimple stwlOffsetField;

	private TextComboBox standardOrReverseCombo;
	private PriceOffsetPanelSimple offsetField;

	private QuantityPanel ticksToActivateField;
	private QuantityPanel ticksToChaseField;

	/**
	 * Package-visible so ChaseCheckListener can tie the offset field's enabled state to this box.
	 */
	CVSCheckBox breakevenCheckBox;
	QuantityPanel breakevenOffsetField;

	/**
	 * NaN when the order carries no activation price. It is recomputed by formatMarket for editors
	 * built with isNew false and copied into every model from getModel.
	 */
	private double marketPriceToActivate;

	private OrderState referenceOrder;

	/**
	 * Stays null without a reference order; then sideSign gives -1 and updateOffsetLabels picks
	 * the upward labels.
	 */
	private Side side;
	private boolean isNew;

	/**
	 * True when the reference order has no price (NaN), so each price update moves both offset
	 * fields' base price.
	 */
	private boolean priceFollowsMarket;

	private ChaseComboListener orderTypeListener;
	private ChaseCheckListener breakevenListener;

	/**
	 * Created by the field initializer, which runs before the constructor body, so it exists by
	 * the time buildControls attaches it.
	 */
	private ChaseEntryListener fieldListener = new ChaseEntryListener(this);

	public ChaseOrderEditor(final TrailingStopExitOrder order, boolean isNew, OrderState referenceOrder)
	{
		super();
		this.isNew = isNew;
		// A missing parameter becomes NaN; a present value must be a Double or the cast throws.
		Object o = order.getField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE);
		marketPriceToActivate = o != null ? ((Double)o).doubleValue() : Double.NaN;
		this.referenceOrder = referenceOrder;
		// Must run first: every field used below is created here.
		buildControls(order, isNew);
		if (referenceOrder != null && referenceOrder.getOrder() != null)
		{
			Contract contract = referenceOrder.getOrder();
			setPendingContract(contract);
			stwlOffsetField.setInstrument(contract);
			offsetField.setInstrument(contract);
			stwlOffsetField.setBasePrice(referenceOrder.getPrice());
			offsetField.setBasePrice(referenceOrder.getPrice());
			priceFollowsMarket = Double.isNaN(referenceOrder.getPrice());
			// without a reference price the base price follows the market
			if (priceFollowsMarket)
			{
				// Seeds the base price with the contract's last price until onPriceUpdated
				// supplies market prices.
				double price = getLastPrice(referenceOrder.getOrder());
				stwlOffsetField.setBasePrice(price);
				offsetField.setBasePrice(price);
			}
			this.side = referenceOrder.getInstrument();
			// Direction is set before applyOffset so the offset is reapplied with the side's sign:
			// BUY gives 1, any other side -1.
			stwlOffsetField.setDirection(sideSign(side));
			stwlOffsetField.applyOffset();
			offsetField.setDirection(sideSign(side));
			offsetField.applyOffset();
			ticksToActivateField.setContract(referenceOrder.getOrder());
			ticksToChaseField.setContract(referenceOrder.getOrder());
			breakevenOffsetField.setContract(referenceOrder.getOrder());
		}
		updateOffsetLabels();
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;

		orderTypeCombo.dispose();
		stwlOffsetField.destroy();
		standardOrReverseCombo.dispose();
		offsetField.destroy();
		ticksToActivateField.destroy();
		ticksToChaseField.destroy();
		breakevenCheckBox.dispose();
		breakevenOffsetField.destroy();
		super.destroy();
	}

	private int sideSign(Side side)
	{
		return side == Side.BUY ? 1 : -1;
	}

	private void buildControls(TrailingStopExitOrder order, boolean isNew)
	{
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(defaultFont);
		// Height is the font height plus 3 but at least 20, e.g. 15 gives 20 and 19 gives 22.
		// Combo width is seven W widths but at least 123.
		int height = Math.max(fm.getHeight() + 3, 20);
		int comboWidth = Math.max(fm.stringWidth("W") * 7, 123);
		// extra combo width for large fonts
		int width = defaultFont.getSize() > 16 ? 50 : 0;

		orderTypeCombo = new TextComboBox("combo");
		orderTypeCombo.setFont(defaultFont);
		orderTypeCombo.applySize(comboWidth, height);
		orderTypeCombo.addItem(new EnumKey(OrderType.STOP));
		// STL is offered only in unlocked mode; STOP and STWL are always present.
		if (ThemeRules.isUnlockedMode())
			orderTypeCombo.addItem(new EnumKey(OrderType.STL));
		orderTypeCombo.addItem(new EnumKey(OrderType.STWL));

		stwlOffsetField = new PriceOffsetPanelSimple(Messages.getMessage("OrderEntry", "id_stop_limit"));
		stwlOffsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));

		standardOrReverseCombo = new TextComboBox("combo");
		standardOrReverseCombo.setFont(defaultFont);
		// Only this combo gets the extra 50 pixels when the font size exceeds 16.
		standardOrReverseCombo.applySize(comboWidth + width, height);
		standardOrReverseCombo.addItem(OrderEntryType.STOP);
		standardOrReverseCombo.addItem(OrderEntryType.REVERSE_STOP);

		offsetField = new PriceOffsetPanelSimple("Stop");
		offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));

		ticksToActivateField = new QuantityPanel("offset");
		// Activation ticks may be 0, while chase ticks start at 1.
		ticksToActivateField.setRange(0, Integer.MAX_VALUE);

		ticksToChaseField = new QuantityPanel("offset");
		ticksToChaseField.setRange(1, Integer.MAX_VALUE);

		orderTypeListener = new ChaseComboListener(this);
		breakevenListener = new ChaseCheckListener(this);

		breakevenCheckBox = new CVSCheckBox("", Messages.getMessage("OrderEntry", "id_breakeven"));
		breakevenOffsetField = new QuantityPanel("");

		breakevenCheckBox.addCheckListener(breakevenListener);

		orderTypeCombo.addComboListener(orderTypeListener);

		// Passes the entry listener to the activation field; its two-argument onUpdate calls
		// updateQuoteSubscription, so edits to the activation ticks re-apply the current quote.
		ticksToActivateField.setFormat(fieldListener);
		// With isNew true every control takes the order's values. Otherwise fixed defaults apply:
		// STOP type, 2-tick offsets, activation 0, chase 1, and breakeven off with 2 ticks.
		if (isNew)
		{
			orderTypeCombo.setSelectedItem(new EnumKey(order.getOrderType4()));
			stwlOffsetField.setOffsetTicks(order.getStopOffset());
			standardOrReverseCombo.setSelectedItem(order.getOrder());
			offsetField.setOffsetTicks(order.getOffset());
			ticksToActivateField.setQuantity(order.getChaseActivationTrigger());
			ticksToChaseField.setQuantity(order.getTrailingTrigger());
			breakevenCheckBox.setSelected(order.isBreakevenFlag());
			breakevenOffsetField.setQuantity(order.getBreakevenValue());
		}
		else
		{
			orderTypeCombo.setSelectedItem(new EnumKey(OrderType.STOP));
			stwlOffsetField.setOffsetTicks(2);
			standardOrReverseCombo.setSelectedItem(OrderEntryType.STOP);
			offsetField.setOffsetTicks(2);
			ticksToActivateField.setQuantity(0);
			ticksToChaseField.setQuantity(1);
			breakevenCheckBox.setSelected(false);
			breakevenOffsetField.setQuantity(2);
		}
		// Enabled states are synced here directly, so the initial state does not depend on whether
		// the programmatic selections above notified the listeners.
		EnumKey type = (EnumKey)orderTypeCombo.getSelectedItem();
		boolean stwlSelected = type.getValue() == OrderType.STWL;
		stwlOffsetField.setEnabled(stwlSelected);
		breakevenOffsetField.setEnabled(breakevenCheckBox.isSelected());

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(createLabeledRow(Messages.getMessage("OrderEntry", "id_stop_order_type"), orderTypeCombo));
		add(stwlOffsetField);
		add(createLabeledRow(Messages.getMessage("OrderEntry", "id_stop_or_reverse"), standardOrReverseCombo));
		add(offsetField);
		add(createLabeledRow(Messages.getMessage("OrderEntry", "id_stop_activation_trigger"), ticksToActivateField));
		add(createLabeledRow(Messages.getMessage("OrderEntry", "id_stop_trailing_trigger"), ticksToChaseField));
		add(createRow(breakevenCheckBox, breakevenOffsetField));
	}

	@Override
	public boolean validateEntry()
	{
		return true;
	}

	/**
	 * Build a configuration element for the panel.
	 * @param name the element name.
	 * @return the element constructed from the fields in the panel.
	 */
	@Override
	protected XmlNode buildSettings(String name)
	{
		// Attributes are written as strings: integers in decimal, the flag as true or false, the
		// order type through the codec and the stop-or-reverse type by its label.
		XmlNode result = new XmlNode(name);

		EnumKey keyEntry = (EnumKey)orderTypeCombo.getSelectedItem();
		OrderType orderType = (OrderType)keyEntry.getValue();
		result.setAttribute("orderType", OeDefaults.BuySellCodec.encode(orderType));
		int stwlOffset = stwlOffsetField.getOffsetTicks();
		result.setAttribute("stwlOffset", String.valueOf(stwlOffset));
		OrderEntryType stdRevType = (OrderEntryType)standardOrReverseCombo.getSelectedItem();
		result.setAttribute("standardOrReverse", stdRevType.getLabel());
		int offset = offsetField.getOffsetTicks();
		result.setAttribute("offset", String.valueOf(offset));
		int trigger = ticksToActivateField.getQuantity();
		result.setAttribute("ticksToActivateChase", String.valueOf(trigger));
		int chase = ticksToChaseField.getQuantity();
		result.setAttribute("ticksToChase", String.valueOf(chase));
		boolean flag = breakevenCheckBox.isSelected();
		result.setAttribute("breakevenFlag", String.valueOf(flag));
		int breakeven = breakevenOffsetField.getQuantity();
		result.setAttribute("breakevenOffset", String.valueOf(breakeven));
		return result;
	}

	/**
	 * Set the state of the panel from the configuration node.
	 * @param settings a configuration node.
	 */
	@Override
	protected void applySettings(XmlNode settings)
	{
		// Reads the attributes buildSettings writes. A missing or non-numeric integer attribute
		// makes Integer.parseInt throw NumberFormatException, while a missing breakevenFlag reads
		// as false.
		String value = settings.getAttribute("orderType");
		OrderType orderType = OeDefaults.BuySellCodec.decode(value);
		orderTypeCombo.setSelectedItem(new EnumKey(orderType));
		value = settings.getAttribute("stwlOffset");
		int stwlOffset = Integer.parseInt(value);
		stwlOffsetField.setOffsetTicks(stwlOffset);
		stwlOffsetField.applyOffset();
		value = settings.getAttribute("standardOrReverse");
		standardOrReverseCombo.setSelectedItem(OrderEntryType.fromLabel(value));
		value = settings.getAttribute("offset");
		int offset = Integer.parseInt(value);
		offsetField.setOffsetTicks(offset);
		offsetField.applyOffset();
		value = settings.getAttribute("ticksToActivateChase");
		ticksToActivateField.setQuantity(Integer.parseInt(value));
		value = settings.getAttribute("ticksToChase");
		ticksToChaseField.setQuantity(Integer.parseInt(value));
		value = settings.getAttribute("breakevenFlag");
		breakevenCheckBox.setSelected(Boolean.parseBoolean(value));
		value = settings.getAttribute("breakevenOffset");
		breakevenOffsetField.setQuantity(Integer.parseInt(value));
		// The check box was set programmatically, so the breakeven field's enabled state is synced
		// directly.
		breakevenOffsetField.setEnabled(breakevenCheckBox.isSelected());
	}

	@Override
	public TrailingStopExitOrder getModel()
	{
		// Builds a fresh order from the current controls on each call; the offsets are tick
		// counts, not prices.
		TrailingStopExitOrder result = new TrailingStopExitOrder();
		result.setStopOffset(stwlOffsetField.getOffsetTicks());
		EnumKey keyEntry = (EnumKey)orderTypeCombo.getSelectedItem();
		result.setOrderType((OrderType)keyEntry.getValue());
		result.setOffset(offsetField.getOffsetTicks());
		OrderEntryType stdRevType = (OrderEntryType)standardOrReverseCombo.getSelectedItem();
		result.setLimitType(stdRevType);
		int offset = ticksToActivateField.getQuantity();
		result.setChaseActivationTrigger(offset);
		int chase = ticksToChaseField.getQuantity();
		result.setTrailingTrigger(chase);
		boolean flag = breakevenCheckBox.isSelected();
		result.setBreakevenFlag(flag);
		int breakeven = breakevenOffsetField.getQuantity();
		result.setBreakevenValue(breakeven);
		// Boxed even when NaN, so an order without a computed activation price carries NaN rather
		// than no value.
		result.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, Double.valueOf(marketPriceToActivate));
		return result;
	}

	@Override
	protected void onPriceUpdated(double price)
	{
		// The base class handles the update first; the offset fields are rebased only while the
		// price follows the market.
		super.onPriceUpdated(price);
		if (priceFollowsMarket) {
			stwlOffsetField.setBasePrice(price);
			offsetField.setBasePrice(price);
		}
	}

	@Override
	protected String formatMarket(char fieldId, double fieldValue)
	{
		// Without a reference order the text is a single space.
		if (referenceOrder == null)
			return " ";
		boolean isBuy = referenceOrder.getInstrument() == Side.BUY;
		StringBuffer sb = new StringBuffer();
		sb.append("Market: ");
		sb.append(PriceCodec.formatValue(fieldId, fieldValue));
		sb.append("; Chase Activation: ");
		sb.append(" Market ");
		sb.append(isBuy ? "<=" : ">=");
		sb.append(" ");
		Contract contract = referenceOrder.getOrder();
		if (contract != null)
		{
			// Editors built with isNew true keep the activation price loaded from the order; the
			// others recompute it from each quote.
			if (!isNew)
			{
				// For a buy with market 100.00, 4 activation ticks and tick size 0.25, the result
				// is 100.00 - 4 * 0.25 = 99.00, shown as Market <= 99.00. A sell gives 101.00 with
				// >=.
				int sign = isBuy ? -1 : 1;
				marketPriceToActivate = fieldValue + ticksToActivateField.getQuantity() * contract.getTickSize() * sign;
			}
			sb.append(PriceCodec.formatValue(fieldId, marketPriceToActivate));
		}
		else
		{
			sb.append("N/A");
		}
		return sb.toString();
	}

	/**
	 * Re-applies the current quote, if any, to the panel.
	 */
	final void updateQuoteSubscription()
	{
		// ChaseEntryListener calls this after the activation ticks are edited; with no quote yet
		// it does nothing.
		QuoteModel quote = getQuote();
		if (quote != null) {
			updateQuote(quote);
		}
	}
	
	@Override
	public void setOffset(int tickOffset)
	{
	}

	private void updateOffsetLabels()
	{
		// A buy activates as the market falls, matching the <= shown in formatMarket, so it gets
		// the downward labels; a sell or a missing side gets the upward ones.
		if (side == Side.BUY)
		{
			String conv = Messages.getMessage("OrderEntry", "id_offset_down");
			ticksToActivateField.setLabel(conv);
			ticksToChaseField.setLabel(conv);
		}
		else
		{
			String conv = Messages.getMessage("OrderEntry", "id_offset_up");
			ticksToActivateField.setLabel(conv);
			ticksToChaseField.setLabel(conv);
		}
	}

}
