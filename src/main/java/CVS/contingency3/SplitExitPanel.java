package CVS.contingency3;

import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.OrderEntryType;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Editor for a split profitable exit: the percentage of the quantity that exits at the first gap
 * (OrderParameter.PERCENT_QUANTITY), the two gaps (OFFSET_1, OFFSET_2) and the reverse flag.
 */
class SplitExitPanel extends ContingencyEditorBase {
	private IntegerEditor percent;
	private IntegerEditor firstGap;
	private IntegerEditor secondGap;
	private TextComboBox reverseType;

	public SplitExitPanel(ExitConfig config) {
		super(config);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(createLabeledRow("First Exit Quantity %", percent));
		this.add(createLabeledRow("First Profit Gap", firstGap));
		this.add(createLabeledRow("Second Profit Gap", secondGap));
		this.add(createLabeledRow("Limit or Reverse", reverseType));
		this.add(Box.createVerticalGlue());
	}

	@Override
	protected void initComponents() {
		percent = new IntegerEditor("percent", 1, 1, 99);
		firstGap = new IntegerEditor("gap1", 1, 1, Integer.MAX_VALUE);
		secondGap = new IntegerEditor("gap2", 1, 1, Integer.MAX_VALUE);
		reverseType = new TextComboBox("reverseLimitType");
		reverseType.addItem(OrderEntryType.LIMIT);
		reverseType.addItem(OrderEntryType.REVERSE_LIMIT);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		percent.destroy();
		firstGap.destroy();
		secondGap.destroy();
		reverseType.dispose();
		super.destroy();
	}

	@Override
	public void setValue(OrderType type, OrderParameter param, Object v) {
		if (type != OrderType.SPLIT_PROFITABLE_EXIT) {
			return;
		}
		if (param == OrderParameter.PERCENT_QUANTITY) {
			percent.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.OFFSET_1) {
			firstGap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.OFFSET_2) {
			secondGap.setValue(((Integer) v).intValue());
		} else if (param == OrderParameter.REVERSE_FLAG) {
			boolean reverse = ((Boolean) v).booleanValue();
			reverseType.setSelectedItem(reverse ? OrderEntryType.REVERSE_LIMIT : OrderEntryType.LIMIT);
		}
	}

	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		if (type != OrderType.SPLIT_PROFITABLE_EXIT) {
			return null;
		}
		try {
			if (param == OrderParameter.PERCENT_QUANTITY) {
				return percent.getValue();
			} else if (param == OrderParameter.OFFSET_1) {
				return firstGap.getValue();
			} else if (param == OrderParameter.OFFSET_2) {
				return secondGap.getValue();
			} else if (param == OrderParameter.REVERSE_FLAG) {
				return reverseType.getSelectedItem() == OrderEntryType.REVERSE_LIMIT;
			}
		} catch (Throwable t) {
			return null;
		}
		return null;
	}

}
