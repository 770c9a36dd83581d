/*
 * Edits the single gap value of a synthetic stop exit, stored as OFFSET. setValue and getValue
 * respond only to SYNTHETIC_STOP_EXIT with OFFSET; any other type or parameter is ignored on write
 * and reads as null.
 */
package CVS.contingency3;

import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import javax.swing.Box;
import javax.swing.BoxLayout;

class SyntheticStopExitPanel extends ContingencyEditorBase {

	private IntegerEditor gap;

	public SyntheticStopExitPanel(ExitConfig config) {
		super(config);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(createLabeledRow("Gap", gap));
		this.add(Box.createVerticalGlue());
	}

	@Override
	protected void initComponents() {
		// The gap starts at 1 and accepts 1 through Integer.MAX_VALUE. It must exist before the
		// constructor body adds it to the layout.
		gap = new IntegerEditor("gap", 1, 1, Integer.MAX_VALUE);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		gap.destroy();
		super.destroy();
	}

	@Override
	public void setValue(OrderType type, OrderParameter param, Object v) {
		if (type != OrderType.SYNTHETIC_STOP_EXIT) {
			return;
		}
		if (param == OrderParameter.OFFSET) {
			// v must be a non-null Integer, or the cast or unboxing throws.
			gap.setValue(((Integer) v).intValue());
		}
	}

	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		if (type != OrderType.SYNTHETIC_STOP_EXIT) {
			return null;
		}
		try {
			if (param == OrderParameter.OFFSET) {
				return gap.getValue();
			}
		} catch (Throwable t) {
			return null;
		}
		return null;
	}

}
