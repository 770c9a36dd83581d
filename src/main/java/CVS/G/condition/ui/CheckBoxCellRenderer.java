/*
 * Draws each filter value as a check box showing the item's label and check state, and reuses one
 * JCheckBox for every cell. Colors follow the list's selection, and the box is greyed out whenever
 * the owning dropdown is disabled.
 */
package CVS.G.condition.ui;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class CheckBoxCellRenderer implements ListCellRenderer {
	protected Border emptyBorder;
	protected JCheckBox checkBox;
	final FilterDropdown dropdown;

	public CheckBoxCellRenderer(FilterDropdown dropdown) {
		Objects.requireNonNull(dropdown);
		this.dropdown = dropdown;
		emptyBorder = new EmptyBorder(1, 1, 1, 1);
		checkBox = new JCheckBox();
	}

	public Component getListCellRendererComponent(JList list,
	                                              Object value,            // value to display
	                                              int index,               // cell index
	                                              boolean isSelected,      // is the cell selected
	                                              boolean cellHasFocus)    // the list and the cell have the focus
	{
		// Each list value must be a FilterItem; any other type throws ClassCastException here.
		FilterItem item = (FilterItem) value;
		checkBox.setSelected(item.selected);
		checkBox.setText(item.label);
		checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		checkBox.setEnabled(dropdown.isEnabled());
		checkBox.setFont(list.getFont());
		checkBox.setFocusPainted(false);
		checkBox.setBorderPainted(true);
		// The selected cell takes the look-and-feel focus highlight border, and every other cell
		// takes the one-pixel empty border.
		checkBox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);
		// The same instance is returned for every cell, so each call must reset every property it
		// sets.
		return checkBox;
	}
}
