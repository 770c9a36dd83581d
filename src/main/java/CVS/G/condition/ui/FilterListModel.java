/*
 * List model of one column's values as FilterItems. populate formats each value for display and
 * pre-checks those found among the given selected values, also collecting them in selectedItems.
 */
package CVS.G.condition.ui;

import CVS.pricing.ValueConverter;
import CVS.G.f.c.expression.Variable;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * @noinspection ALL
 */
class FilterListModel extends DefaultListModel {
	/**
	 * Raw set of checked items; FilterItem does not override equals, so membership is by identity.
	 */
	Set selectedItems = new HashSet();
	private Variable variable;
	private Vector items;
	private Vector selectedValues;
	final FilterDropdown dropdown;

	public FilterListModel(FilterDropdown dropdown, Variable v, Vector items1, Vector selected) {
		super();
		Objects.requireNonNull(dropdown);
		this.dropdown = dropdown;
		if (items1 == null) return;
		variable = v;
		items = items1;
		selectedValues = selected;
	}

	@SuppressWarnings("unchecked")
	public void populate() {
		for (int i = 0; i < items.size(); i++) {
			Object value = items.get(i);
			// Each value gets a new FilterItem, so repeated values in items become separate
			// entries.
			FilterItem item = new FilterItem(ValueConverter.formatValue(value, variable.getType()), false);
			boolean isSelected = false;
			if (selectedValues != null) for (int j = 0; j < selectedValues.size(); j++) {
				Object obj = selectedValues.get(j);
				// strings compare case-insensitively, numbers by value
				if ((obj instanceof String || value instanceof String) && obj.toString().equalsIgnoreCase(value.toString())) {
					isSelected = true;
					break;
				}
				// Numbers compare through doubleValue, so Integer 5 matches Double 5.0.
				if (obj instanceof Number && value instanceof Number) {
					Number n0 = (Number) obj;
					Number n1 = (Number) value;
					if (n0.doubleValue() == n1.doubleValue()) {
						isSelected = true;
						break;
					}
				} else {
					// Other pairs fall back to equals.
					if (value.equals(obj)) {
						isSelected = true;
						break;
					}
				}
			}
			item.selected = isSelected;
			if (item.selected) this.selectedItems.add(item);
			this.addElement(item);
		}
	}
}
