/*
 * Toggles the clicked value's check and at once rewrites that column's filter. It syncs the
 * model's selectedItems set with the item's flag, removes the column's conditions from the filter
 * collection, loads the expression FilterList builds from the selection, and notifies listeners.
 */
package CVS.G.condition.ui;

import CVS.G.filter.manager.FilterException;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class FilterItemMouseListener extends MouseAdapter {
	private FilterList list;
	final FilterDropdown dropdown;

	public FilterItemMouseListener(FilterDropdown dropdown, FilterList l) {
		super();
		Objects.requireNonNull(dropdown);
		this.dropdown = dropdown;
		list = l;
	}

	public void mousePressed(MouseEvent e) {
		// locationToIndex gives the nearest cell even for clicks in empty space, so the cell
		// bounds are checked; an empty list yields null bounds and the click is ignored.
		int index = list.locationToIndex(e.getPoint());
		Rectangle region = list.getCellBounds(index, index);
		if (region == null) return;
		if (region.y + region.height < e.getY()) {
			// click below the last cell
			return;
		}
		if (index != -1) {
			FilterItem item = (FilterItem) list.getModel().getElementAt(index);
			item.selected = !item.selected;
			FilterListModel filterModel = (FilterListModel) list.getModel();
			if (item.selected) filterModel.selectedItems.add(item);
			else if (filterModel.selectedItems.contains(item)) filterModel.selectedItems.remove(item);
			list.repaintPanel();
			dropdown.repaint();
		}
		list.filterOwner.getFilters().removeComponents(list.filterText, false);

		String expr = list.getFilterExpression();
		if (!expr.equals("")) {
			try {
				list.filterOwner.getFilters().loadComponent(expr, false);
				list.filterOwner.getFilters().notifyListeners();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				// With nothing selected and no filters left, the collection falls back to the
				// "none" filter.
				if (list.filterOwner.getFilters().countFilters() == 0) list.filterOwner.getFilters().setFilter("none", true);
				list.filterOwner.getFilters().notifyListeners();
			} catch (FilterException ignore) {
			}
		}
	}
}
