/*
 * Edits a trailing stop exit: stop gap, stop or reverse stop, stop order type, stop-limit gap,
 * activation and trailing triggers, and an optional breakeven value. Two enable rules are kept.
 * The stop-limit gap and its label are enabled only when the order type is STWL, and the breakeven
 * value only while the breakeven box is checked. Both rules are applied once in the constructor,
 * then maintained by StopOrderTypeListener, BreakevenCheckListener, and setValue when it writes
 * ORDER_TYPE or BREAKEVEN_FLAG. setValue and getValue map eight parameters, and only for
 * TRAILING_STOP_EXIT.
 */
package CVS.contingency3;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.accounts.combo.EnumKey;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.OrderEntryType;
import CVS.theme.ThemeRules;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class TrailingStopExitPanel extends ContingencyEditorBase {
	private IntegerEditor stopGap;
	private TextComboBox reverseStopType;
	private JLabel stopLimitLabel;
	private IntegerEditor stopLimitGap;
	private TextComboBox stopOrderType;
	private IntegerEditor trailingTrigger;
	private IntegerEditor chaseActivationTrigger;
	private CVSCheckBox breakevenCheck;
	/**
	 * Package-visible so that BreakevenCheckListener can reset it to 0.
	 */
	IntegerEditor breakevenValue;
	private BreakevenCheckListener breakevenListener;

	public TrailingStopExitPanel(ExitConfig config) {
		super(config);
		// These calls need the components that initComponents creates. They set the enabled states
		// before the listeners below are attached.
		updateStopLimitEnabled();
		updateBreakevenEnabled();
		breakevenCheck.addCheckListener(breakevenListener);
		stopOrderType.addComboListener(new StopOrderTypeListener(this));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(createLabeledRow("Stop Gap", stopGap));
		this.add(createLabeledRow("Stop or Reverse", reverseStopType));
		this.add(createLabeledRow("Order Type", stopOrderType));
		this.add(createRow(stopLimitLabel, stopLimitGap));
		this.add(createLabeledRow("Stop Activation Trigger", chaseActivationTrigger));
		this.add(createLabeledRow("Stop Trailing Trigger", trailingTrigger));
		this.add(createRow(breakevenCheck, breakevenValue));
		this.add(Box.createVerticalGlue());
	}

	@Override
	protected void initComponents() {
		// Created here but only registered with breakevenCheck in the constructor.
		breakevenListener = new BreakevenCheckListener(this);
		stopGap = new IntegerEditor("gap", 1, 1, Integer.MAX_VALUE);
		trailingTrigger = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
		// The activation trigger and breakeven value start at and allow 0; the other integer
		// editors start at and bottom out at 1.
		chaseActivationTrigger = new IntegerEditor("", 0, 0, Integer.MAX_VALUE);
		reverseStopType = new TextComboBox("reverseStopType");
		reverseStopType.addItem(OrderEntryType.STOP);
		reverseStopType.addItem(OrderEntryType.REVERSE_STOP);
		breakevenCheck = new CVSCheckBox("breakeven", "Breakeven");
		breakevenValue = new IntegerEditor("", 0, 0, Integer.MAX_VALUE);
		stopLimitLabel = new JLabel("Stop Limit Gap");
		stopLimitGap = new IntegerEditor("stopLimitGap", 1, 1, Integer.MAX_VALUE);
		stopOrderType = new TextComboBox("stopOrderType");
		stopOrderType.addItem(new EnumKey<CVS.order.OrderType>(CVS.order.OrderType.STOP));
		// STL is offered only in unlocked mode, while STOP and STWL are always offered.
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
		trailingTrigger.destroy();
		chaseActivationTrigger.destroy();
		breakevenValue.destroy();
		breakevenCheck.dispose();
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
		if (type != OrderType.TRAILING_STOP_EXIT) {
			return;
		}
		if (param == OrderParameter.OFFSET) {
			stopGap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.REVERSE_FLAG) {
			boolean reverse = ((Boolean) v).booleanValue();
			// true selects REVERSE_STOP and false selects STOP; getValue reverses this by
			// comparing the selection with REVERSE_STOP.
			reverseStopType.setSelectedItem(reverse ? OrderEntryType.REVERSE_STOP : OrderEntryType.STOP);
		} else if (param == OrderParameter.STOP_OFFSET) {
			stopLimitGap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.ORDER_TYPE) {
			stopOrderType.setSelectedItem(new EnumKey<CVS.order.OrderType>((CVS.order.OrderType) v));
			// Recomputed here so the stop-limit gap matches the new order type without depending
			// on the combo's listener.
			updateStopLimitEnabled();
		} else if (param == OrderParameter.TRAILING_TRIGGER) {
			trailingTrigger.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.CHASE_ACTIVATION_TRIGGER) {
			chaseActivationTrigger.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.BREAKEVEN_VALUE) {
			breakevenValue.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.BREAKEVEN_FLAG) {
			breakevenCheck.setSelected(((Boolean) v).booleanValue());
			// Enables or disables breakevenValue to match the flag, so BREAKEVEN_VALUE can be
			// written before or after it.
			updateBreakevenEnabled();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		if (type != OrderType.TRAILING_STOP_EXIT) {
			return null;
		}
		try {
			if (param == OrderParameter.OFFSET) {
				return stopGap.getValue();
			} else if (param == OrderParameter.REVERSE_FLAG) {
				// Boxed to a Boolean by a reference comparison; any selection other than
				// REVERSE_STOP counts as false.
				return reverseStopType.getSelectedItem() == OrderEntryType.REVERSE_STOP;
			} else if (param == OrderParameter.STOP_OFFSET) {
				return stopLimitGap.getValue();
			} else if (param == OrderParameter.ORDER_TYPE) {
				EnumKey<CVS.order.OrderType> val = (EnumKey<CVS.order.OrderType>) stopOrderType.getSelectedItem();
				return val.getValue();
			} else if (param == OrderParameter.TRAILING_TRIGGER) {
				return trailingTrigger.getValue();
			} else if (param == OrderParameter.CHASE_ACTIVATION_TRIGGER) {
				return chaseActivationTrigger.getValue();
			} else if (param == OrderParameter.BREAKEVEN_VALUE) {
				return breakevenValue.getValue();
			} else if (param == OrderParameter.BREAKEVEN_FLAG) {
				return breakevenCheck.isSelected();
			}
		} catch (Throwable t) {
			// Any failure while reading an editor or the selection yields null.
			return null;
		}
		return null;
	}

	/**
	 * Unlike updateStopLimitEnabled, this has no null checks, so both breakeven components must
	 * already exist.
	 */
	final void updateBreakevenEnabled() {
		breakevenValue.setEnabled(breakevenCheck.isSelected());
	}

}
