package CVS.q.u.orderentry;

import CVS.collections.ObjectListView;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * CellClickHandler is added as a MouseListener to the LegsList.  When the user clicks on the
 * "edit" icon for a SymbolItem that has multiple children, the dialog to edit the children is
 * displayed.  The user can also toggle the "selected" box for a SymbolItem.
 */
class CellClickHandler extends MouseAdapter {
	final LegsList owner;

	CellClickHandler(LegsList owner) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	/**
	 * Handle clicks on the "edit" icon and on checkboxes.  A click on the check box toggles
	 * the selection state; a click on the "edit" icon opens the dialog to choose children.
	 * @param e the event being processed by the listener
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (!owner.isEnabled())
			return;

		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		// locationToIndex returns the nearest cell, so a click below the last row still maps to
		// it; the height check below rejects that case.
		int index = owner.locationToIndex(e.getPoint());

		if (index < 0)
			return;

		Rectangle r = owner.getCellBounds(index, index);

		if (r == null)
			return;

		// ignore clicks below the cell returned by locationToIndex
		if (r.y + r.height < e.getY())
			return;

		boolean check = false;
		boolean edit = false;

		// The check box region is tested first, so it wins where the two regions overlap.
		if (owner.getCellRenderer() instanceof LegCellRenderer) {
			LegCellRenderer cell = (LegCellRenderer) owner.getCellRenderer();

			if (cell.checkBox.getX() <= e.getX() && e.getX() <= cell.checkBox.getX() + cell.checkBox.getWidth())
				check = true;

			else if (cell.iconLabel.getX() <= e.getX() && e.getX() <= cell.iconLabel.getX() + cell.iconLabel.getWidth())
				edit = true;
		}

		// Indexes into owner.items, which must be the list backing the current model.
		SelectableItem item = (SelectableItem) owner.items.get(index);

		// if they clicked on a checkbox, invert the selected value for this item
		if (check) {
			item.toggle();

			owner.repaint();
			owner.notifyChange();
		}

		// if they clicked on an edit icon that has children, show dialog to select children
		else if (edit && item.getItem().hasMultipleChildren()) {
			SymbolItemDialog dlg = new SymbolItemDialog(item.getItem(), item.isSelected());

			dlg.showDialog(owner, "Legs", true);

			if (dlg.isConfirmed()) {
				ObjectListView selection = dlg.getSelection();

				// if they selected some child symbols, this item is selected.  if they unchecked
				// all children, this item is no longer selected.
				item.selected = (selection.size() != 0);
				item.getItem().setChildren(selection);

				// repaint to reflect the new selection and children
				owner.repaint();
				owner.notifyChange();
			}
		}
	}
}
