package CVS.contingency3;

import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.OrderEntryType;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Editor for a profitable exit: the gap (OrderParameter.OFFSET) and whether the exit reverses the
 * position (OrderParameter.REVERSE_FLAG).
 */
class ProfitExitPanel extends ContingencyEditorBase {
	private IntegerEditor gap;
	private TextComboBox reverseType;

	public ProfitExitPanel(ExitConfig config) {
		super(config);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(createLabeledRow("Profit Gap", gap));
		this.add(createLabeledRow("Limit or Reverse", reverseType));
		this.add(Box.createVerticalGlue());
	}

	@Override
	protected void initComponents() {
		gap = new IntegerEditor("gap", 1, 1, Integer.MAX_VALUE);
		reverseType = new TextComboBox("reverseLimitType");
		reverseType.addItem(OrderEntryType.LIMIT);
		reverseType.addItem(OrderEntryType.REVERSE_LIMIT);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		gap.destroy();
		reverseType.dispose();
		super.destroy();
	}

	@Override
	public void setValue(OrderType type, OrderParameter param, Object v) {
		if (type != OrderType.PROFITABLE_EXIT) {
			return;
		}
		if (param == OrderParameter.OFFSET) {
			gap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.REVERSE_FLAG) {
			boolean reverse = ((Boolean) v).booleanValue();
			reverseType.setSelectedItem(reverse ? OrderEntryType.REVERSE_LIMIT : OrderEntryType.LIMIT);
		}
	}

	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		if (type != OrderType.PROFITABLE_EXIT) {
			return null;
		}
		try {
			if (param == OrderParameter.OFFSET) {
				return gap.getValue();
			} else if (param == OrderParameter.REVERSE_FLAG) {
				return reverseType.getSelectedItem() == OrderEntryType.REVERSE_LIMIT;
			}
		} catch (Throwable t) {
			return null;
		}
		return null;
	}

}
