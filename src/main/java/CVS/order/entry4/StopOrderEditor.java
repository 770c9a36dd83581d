/*
 * Builds the editor panel for a stop order and converts between its controls, a
 * StopLossExitDescriptor and saved XML settings. Each of its two offset fields works either as a
 * tick offset or as an explicit price. The owner positions them with setReferenceContract,
 * setReferencePrice and setSide; setSide reapplies offsets only for fields in offset mode.
 * getModel and validateEntry read the resulting prices, while saved settings hold only tick
 * offsets.
 */
package CVS.order.entry4;

import CVS.i18n.Messages;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.order.text.OeDefaults;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.accounts.combo.EnumKey;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderState;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.theme.ThemeRules;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Editor panel state for Stop order.
 */
class StopOrderEditor extends ContingencyEntryPanel
{
	/**
	 * Package-visible, like stwlOffsetField; the TriggerComboListener built in buildControls
	 * receives this editor.
	 */
	TextComboBox orderTypeCombo;
	PriceOffsetPanelSimple stwlOffsetField;

	private TextComboBox standardOrReverseCombo;
	private PriceOffsetPanelSimple offsetField;

	/**
	 * Kept as fields so setEnabled can grey the labels along with their controls.
	 */
	private JLabel stopOrderTypeLabel;
	private JLabel stopOrReverseLabel;

	private TriggerComboListener comboListener;

	public StopOrderEditor(StopLossExitDescriptor order, boolean isNew, OrderState referenceOrder)
	{
		buildControls(order, isNew);
		// Without a reference order or its contract, the controls keep what buildControls gave
		// them.
		if (referenceOrder == null)
			return;
		Contract contract = referenceOrder.getOrder();
		if (contract == null)
			return;
		stwlOffsetField.setInstrument(contract);
		offsetField.setInstrument(contract);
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
		super.destroy();
	}

	private void buildControls(StopLossExitDescriptor order, boolean isNew)
	{
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(defaultFont);
		// Height is at least 20 and combo width at least 123 pixels; larger fonts raise them, e.g.
		// a font height of 19 gives 22.
		int height = Math.max(fm.getHeight() + 3, 20);
		int comboWidth = Math.max(fm.stringWidth("W")*7, 123);
		// extra combo width for large fonts
		int width = defaultFont.getSize() > 16 ? 50 : 0;

		orderTypeCombo = new TextComboBox("combo");
		orderTypeCombo.setFont(defaultFont);
		orderTypeCombo.applySize(comboWidth, height);
		orderTypeCombo.addItem(new EnumKey(OrderType.STOP));
		// STL appears only in unlocked mode.
		if (ThemeRules.isUnlockedMode())
			orderTypeCombo.addItem(new EnumKey(OrderType.STL));
		orderTypeCombo.addItem(new EnumKey(OrderType.STWL));

		stwlOffsetField = new PriceOffsetPanelSimple(Messages.getMessage("OrderEntry", "id_stop_limit"));
		stwlOffsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

		standardOrReverseCombo = new TextComboBox("combo");
		standardOrReverseCombo.setFont(defaultFont);
		// Only this combo gets 50 extra pixels when the font size exceeds 16.
		standardOrReverseCombo.applySize(comboWidth + width, height);
		standardOrReverseCombo.addItem(OrderEntryType.STOP);
		standardOrReverseCombo.addItem(OrderEntryType.REVERSE_STOP);

		offsetField = new PriceOffsetPanelSimple(Messages.getMessage("OrderEntry", "id_stop"));
		offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

		comboListener = new TriggerComboListener(this);
		orderTypeCombo.addComboListener(comboListener);

		if (isNew)
		{
			// The order's contract is bound to both fields before their values are set.
			Contract contract = order.getContract();
			stwlOffsetField.setInstrument(contract);
			offsetField.setInstrument(contract);

			orderTypeCombo.setSelectedItem(new EnumKey(order.getOrderType4()));
			// A NaN price means the order stores a tick offset, so the field works in offset mode;
			// otherwise the stored price is shown in price mode.
			if (Double.isNaN(order.getStwlPrice()))
			{
				stwlOffsetField.setMode(TriggerMode.OFFSET);
				stwlOffsetField.setOffsetTicks(order.getStopOffset());
			}
			else
			{
				stwlOffsetField.setMode(TriggerMode.PRICE);
				stwlOffsetField.setPrice(order.getStwlPrice());
			}

			standardOrReverseCombo.setSelectedItem(order.getOrder());
			if (Double.isNaN(order.getPrice()))
			{
				offsetField.setMode(TriggerMode.OFFSET);
				offsetField.setOffsetTicks(order.getOffset());
			}
			else
			{
				offsetField.setMode(TriggerMode.PRICE);
				offsetField.setPrice(order.getPrice());
			}
		}
		else
		{
			// Otherwise fixed defaults apply: STOP type, plain stop rather than reverse, and
			// 2-tick offsets.
			orderTypeCombo.setSelectedItem(new EnumKey(OrderType.STOP));
			stwlOffsetField.setOffsetTicks(2);
			standardOrReverseCombo.setSelectedItem(OrderEntryType.STOP);
			offsetField.setOffsetTicks(2);
		}
		// Syncs the stop-limit field's enabled state directly: it is enabled only for STWL.
		EnumKey type = (EnumKey)orderTypeCombo.getSelectedItem();
		boolean stwlSelected = type.getValue() == OrderType.STWL;
		stwlOffsetField.setEnabled(stwlSelected);

		stopOrderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_order_type"));
		stopOrReverseLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_or_reverse"));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createRow(stopOrderTypeLabel, orderTypeCombo));
		add(stwlOffsetField);
		add(createRow(stopOrReverseLabel, standardOrReverseCombo));
		add(offsetField);
	}

	@Override
	public boolean validateEntry()
	{
		// Only the stop price is checked; when it is NaN, an error window is shown over the panel
		// and the entry is rejected.
		double price = offsetField.getPrice();
		if (Double.isNaN(price))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(Messages.getMessage("OrderEntry", "id_price_missing"));
			MessageWindow window =
				new MessageWindow(sb.toString(), true, MessageWindow.errorLevel);
			window.showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
			return false;
		}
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
		// Only tick offsets are saved, not the field modes or explicit prices.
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
		return result;
	}

	/**
	 * Set the state of the panel from the configuration node.
	 * @param settings a configuration node.
	 */
	@Override
	protected void applySettings(XmlNode settings)
	{
		// A missing or non-numeric offset attribute makes Integer.parseInt throw
		// NumberFormatException.
		String value = settings.getAttribute("orderType");
		OrderType orderType = OeDefaults.BuySellCodec.decode(value);
		orderTypeCombo.setSelectedItem(new EnumKey(orderType));
		value = settings.getAttribute("stwlOffset");
		int stwlOffset = Integer.parseInt(value);
		stwlOffsetField.setOffsetTicks(stwlOffset);
		value = settings.getAttribute("standardOrReverse");
		standardOrReverseCombo.setSelectedItem(OrderEntryType.fromLabel(value));
		value = settings.getAttribute("offset");
		int offset = Integer.parseInt(value);
		offsetField.setOffsetTicks(offset);
	}

	@Override
	public StopLossExitDescriptor getModel()
	{
		// The model holds prices, not ticks; an unset price stays NaN, the same value
		// buildControls reads as offset mode.
		StopLossExitDescriptor result = new StopLossExitDescriptor();
		result.setStwlPrice(stwlOffsetField.getPrice());
		EnumKey entry = (EnumKey)orderTypeCombo.getSelectedItem();
		result.setOrderType((OrderType)entry.getValue());
		result.setPrice(offsetField.getPrice());
		OrderEntryType limitType = (OrderEntryType)standardOrReverseCombo.getSelectedItem();
		result.setLimitType(limitType);
		return result;
	}

	@Override
	public void setEnabled(boolean b)
	{
		// Enables or disables each child control and both labels together.
		orderTypeCombo.setEnabled(b);
		stwlOffsetField.setEnabled(b);
		standardOrReverseCombo.setEnabled(b);
		offsetField.setEnabled(b);
		stopOrderTypeLabel.setEnabled(b);
		stopOrReverseLabel.setEnabled(b);
	}

	private int sideSign(Side side)
	{
		return side == Side.BUY? 1: -1;
	}

	public void setSide(Side side)
	{
		// BUY gives direction 1 and any other side -1. A field's offset is reapplied only in
		// offset mode, so an explicit price is left unchanged.
		offsetField.setDirection(sideSign(side));
		if (offsetField.getMode() == TriggerMode.OFFSET)
		{
			offsetField.applyOffset();
		}
		stwlOffsetField.setDirection(sideSign(side));
		if (stwlOffsetField.getMode() == TriggerMode.OFFSET)
		{
			stwlOffsetField.applyOffset();
		}
	}

	public void setReferenceContract(Contract contract)
	{
		// Binds both fields to the contract, as the constructor does for a reference order.
		offsetField.setInstrument(contract);
		stwlOffsetField.setInstrument(contract);
	}
	
	public void setReferencePrice(double referencePrice)
	{
		// Both fields share one base price.
		offsetField.setBasePrice(referencePrice);
		stwlOffsetField.setBasePrice(referencePrice);
	}
	
	@Override
	public void setOffset(int tickOffset)
	{
	}
}
