/*
 * Renders each CheckBoxList row with one reused JCheckBox, filled from the row's CheckItem with
 * its checked state and value text, then styled with the list's colors, font and enabled state.
 * Because every call returns the same component, each call must set every property again, or the
 * previous row's state would show.
 */
package CVS.ComponentsV2;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Cellrenderer for {@link CheckBoxList}.
 */	
class CheckBoxCellRenderer implements ListCellRenderer
{
	/**
	 * Renderer component reused for every row.
	 */
	private JCheckBox checkBox;
	/**
	 * Padding used around each rendered checkbox.
	 */
	private static final Border BORDER = new EmptyBorder(3, 5, 3, 5);

	/**
	 * Creates the single renderer component reused by the list.
	 */
	CheckBoxCellRenderer()
	{
		checkBox = new JCheckBox();
	}

	@Override
	public Component getListCellRendererComponent(
		JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The model is expected to hold only CheckItem objects; any other value throws
		// ClassCastException.
		CheckItem item = (CheckItem)value;
		checkBox.setSelected(item.isChecked());
		// A null value is shown as the text "null".
		checkBox.setText(String.valueOf(item.getValue()));

		// set colors
		checkBox.setBackground(
			isSelected ? list.getSelectionBackground() : list.getBackground());
		checkBox.setForeground(
			isSelected ? list.getSelectionForeground() : list.getForeground());

		// set enabled state
		checkBox.setEnabled(list.isEnabled());
		if(list.isEnabled()) {
			if(isSelected) {
				checkBox.setBackground(list.getSelectionBackground());
				checkBox.setForeground(list.getSelectionForeground());
			} else {
				checkBox.setBackground(list.getBackground());
				checkBox.setForeground(list.getForeground());
			}
		} else {
			// In a disabled list, selected rows lose their highlight and use the look-and-feel's
			// disabled combo foreground.
			checkBox.setForeground(UIManager.getColor("ComboBox.disabledForeground"));
			checkBox.setBackground(list.getBackground());
		}

		checkBox.setFont(list.getFont());
		checkBox.setBorder(BORDER);

		return checkBox;
	}
}
