/*
 * Edits a timed exit: a gap, an order type chosen from limit, market and stop, and a date-and-time
 * offset duration. The gap is enabled only for limit order types. That state is set once from the
 * combo's initial selection, then kept current by an OrderTypeChangeListener that reaches the
 * package-visible gap field. setValue and getValue map OFFSET, ORDER_TYPE and DATE_AND_TIME_OFFSET
 * to these editors, and only for TIMED_EXIT.
 */
package CVS.contingency3;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.order.text.OrderEntryUtilities;
import CVS.accounts.combo.EnumKey;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class TimedExitPanel extends ContingencyEditorBase {
	private TextComboBox orderTypeBox;
	/**
	 * Package-visible so that OrderTypeChangeListener can toggle it.
	 */
	IntegerEditor gap;
	private DurationEditor dateTimeOffset;

	public TimedExitPanel(ExitConfig config) {
		super(config);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(createLabeledRow("Gap", gap));
		this.add(createLabeledRow("Order Type", orderTypeBox));
		this.add(dateTimeOffset);
		this.add(Box.createVerticalGlue());
	}

	@Override
	protected void initComponents() {
		gap = new IntegerEditor("gap", 1, 1, Integer.MAX_VALUE);
		orderTypeBox = new TextComboBox("orderType");
		orderTypeBox.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.LIMIT));
		orderTypeBox.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.MKT));
		orderTypeBox.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.STOP));
		@SuppressWarnings("unchecked")
		EnumKey<CVS.order.OrderType> key = (EnumKey<CVS.order.OrderType>) orderTypeBox.getSelectedItem();
		gap.setEnabled(OrderEntryUtilities.isLimitType(key.getValue()));
		dateTimeOffset = new DurationEditor();
		TitledBorder tb = BorderFactory.createTitledBorder("Date & Time Offset");
		tb.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		dateTimeOffset.setBorder(tb);
		// Attached last, after the initial enabled state has been set by hand.
		orderTypeBox.addComboListener(new OrderTypeChangeListener(this));
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		gap.destroy();
		orderTypeBox.dispose();
		dateTimeOffset.destroy();
		super.destroy();
	}

	@Override
	public void setValue(OrderType type, OrderParameter param, Object v) {
		if (type != OrderType.TIMED_EXIT) {
			return;
		}
		if (param == OrderParameter.OFFSET) {
			gap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.ORDER_TYPE) {
			orderTypeBox.setSelectedItem(new EnumKey<CVS.order.OrderType>((CVS.order.OrderType) v));
		} else if (param == OrderParameter.DATE_AND_TIME_OFFSET) {
			// Expects a Long, matching the 600000 ten-minute default that ExitDefaults stores.
			dateTimeOffset.setDuration(((Long) v).longValue());
		}
	}

	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		if (type != OrderType.TIMED_EXIT) {
			return null;
		}
		try {
			if (param == OrderParameter.OFFSET) {
				return gap.getValue();
			} else if (param == OrderParameter.ORDER_TYPE) {
				@SuppressWarnings("unchecked")
				EnumKey<CVS.order.OrderType> key = (EnumKey<CVS.order.OrderType>) orderTypeBox.getSelectedItem();
				return key.getValue();
			} else if (param == OrderParameter.DATE_AND_TIME_OFFSET) {
				return dateTimeOffset.getDuration();
			}
		} catch (Throwable t) {
			return null;
		}
		return null;
	}

}
