/*
 * Wraps one chooser entry in either a check box, for multi-select, or a radio button, for single
 * select, labelled by the chooser's labelFor. Exactly one of the two fields is set, and each
 * accessor acts on whichever exists.
 */
package CVS.orderentry;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class ChooserItem {
	private JCheckBox checkBox;
	private JRadioButton radioButton;
	private Object item;

	public ChooserItem(ItemsChooser itemsChooser, Object item, boolean isMulti) {
		Objects.requireNonNull(itemsChooser);
		String label = itemsChooser.labelFor(item);
		// Check boxes start checked, so in multi-select every entry begins selected; radio buttons
		// start unchecked and the chooser selects the first one.
		if (isMulti) {
			checkBox = new JCheckBox(label, true);
			checkBox.setFont(OrderEntrySettings.getInstance().getFont());
		}
		else {
			radioButton = new JRadioButton(label, false);
			radioButton.setFont(OrderEntrySettings.getInstance().getFont());
		}
		this.item = item;
	}

	public boolean isSelected() {
		if (radioButton != null) {
			return radioButton.isSelected();
		}
		else {
			return checkBox.isSelected();
		}
	}

	public void setSelected(boolean flag) {
		if (radioButton != null) {
			radioButton.setSelected(flag);
		}
		else {
			checkBox.setSelected(flag);
		}
	}

	public JComponent getComponent() {
		if (radioButton != null) {
			return radioButton;
		}
		else {
			return checkBox;
		}
	}

	public Object getItem() {
		return item;
	}

	public JRadioButton getRadioButton() {
		return radioButton;
	}

	public void setEnabledState(boolean state) {
		if (checkBox != null) {
			checkBox.setEnabled(state);
		}
		if (radioButton != null) {
			radioButton.setEnabled(state);
		}
	}

	/**
	 * Reads the check box when present and otherwise the radio button, since only one of them
	 * exists.
	 */
	public boolean isEnabled() {

		return checkBox != null ? checkBox.isEnabled() : radioButton.isEnabled();
	}
}
