package CVS.contingency3;

import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.OrderEntryType;
import CVS.theme.ThemeRules;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Editor for a stop loss exit. The stop limit gap is enabled only for STWL.
 */
class StopLossPanel extends ContingencyEditorBase {
	private IntegerEditor stopGap;
	private TextComboBox reverseStopType;
	private JLabel stopLimitLabel;
	private IntegerEditor stopLimitGap;
	private TextComboBox stopOrderType;

	public StopLossPanel(ExitConfig config) {
		super(config);
		updateStopLimitEnabled();
		stopOrderType.addComboListener(new ValueListener() {
			@Override
			public void putString(String field, String v) {
			}

			@Override
			public void putBoolean(String field, boolean b) {
			}

			@Override
			public void putObject(String field, Object o) {
				updateStopLimitEnabled();
			}
		});
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(createLabeledRow("Stop Gap", stopGap));
		this.add(createLabeledRow("Stop or Reverse", reverseStopType));
		this.add(createLabeledRow("Order Type", stopOrderType));
		this.add(createRow(stopLimitLabel, stopLimitGap));
		this.add(Box.createVerticalGlue());
	}

	@Override
	protected void initComponents() {
		stopGap = new IntegerEditor("gap", 1, 1, Integer.MAX_VALUE);
		reverseStopType = new TextComboBox("reverseStopType");
		reverseStopType.addItem(OrderEntryType.STOP);
		reverseStopType.addItem(OrderEntryType.REVERSE_STOP);
		stopLimitLabel = new JLabel("Stop Limit Gap");
		stopLimitGap = new IntegerEditor("stopLimitGap", 1, 1, Integer.MAX_VALUE);
		stopOrderType = new TextComboBox("stopOrderType");
		stopOrderType.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.STOP));
		// STL is offered only in unlocked mode, so the list of items differs between modes.
		if (ThemeRules.isUnlockedMode()) {
			stopOrderType.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.STL));
		}
		stopOrderType.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.STWL));
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		reverseStopType.dispose();
		stopGap.destroy();
		stopOrderType.dispose();
		stopLimitGap.destroy();
		super.destroy();
	}

	@SuppressWarnings("unchecked")
	final void updateStopLimitEnabled() {
		boolean stopLimitEnabled = false;
		if (stopOrderType != null) {
			EnumKey<CVS.order.OrderType> val = (EnumKey<CVS.order.OrderType>) stopOrderType.getSelectedItem();
			stopLimitEnabled = val.getValue() == CVS.order.OrderType.STWL;
		}
		if (stopLimitGap != null) {
			stopLimitGap.setEnabled(stopLimitEnabled);
			stopLimitLabel.setEnabled(stopLimitEnabled);
		}
	}

	@Override
	public void setValue(OrderType type, OrderParameter param, Object v) {
		if (type != OrderType.STOP_LOSS_EXIT) {
			return;
		}
		if (param == OrderParameter.OFFSET) {
			stopGap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.REVERSE_FLAG) {
			boolean reverse = ((Boolean) v).booleanValue();
			reverseStopType.setSelectedItem(reverse ? OrderEntryType.REVERSE_STOP : OrderEntryType.STOP);
		} else if (param == OrderParameter.STOP_OFFSET) {
			stopLimitGap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.ORDER_TYPE) {
			stopOrderType.setSelectedItem(new EnumKey<CVS.order.OrderType>((CVS.order.OrderType) v));
			updateStopLimitEnabled();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		if (type != OrderType.STOP_LOSS_EXIT) {
			return null;
		}
		try {
			if (param == OrderParameter.OFFSET) {
				return stopGap.getValue();
			} else if (param == OrderParameter.REVERSE_FLAG) {
				return reverseStopType.getSelectedItem() == OrderEntryType.REVERSE_STOP;
			} else if (param == OrderParameter.STOP_OFFSET) {
				return stopLimitGap.getValue();
			} else if (param == OrderParameter.ORDER_TYPE) {
				EnumKey<CVS.order.OrderType> val = (EnumKey<CVS.order.OrderType>) stopOrderType.getSelectedItem();
				return val.getValue();
			}
		} catch (Throwable t) {
			return null;
		}
		return null;
	}

}
