/*
 * Draws AccountKey list entries, keeping the superclass styling, adding a client-side or
 * server-side icon according to the key's side, and showing the key's formatted feature text. Any
 * list value that is not an AccountKey fails the cast.
 */
package CVS.orderentry3;

import CVS.IconLoader;
import CVS.order.OrderOrigin;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Displays an entry's side as an icon next to its text.
 */

class SideCellRenderer extends DefaultListCellRenderer
{
    final ContingencyPanel parent;
	
	SideCellRenderer(ContingencyPanel parent) {
		super();
        this.parent = Objects.requireNonNull(parent);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		AccountKey key = (AccountKey) value;
		OrderOrigin side = key.getSide();
		// Any other side shows no icon, since the superclass call sets a null icon for a value
		// that is not an icon.
		if (side == OrderOrigin.CLIENT) {
			setIcon(IconLoader.loadIcon("client-side"));
		} else if (side == OrderOrigin.SERVER) {
			setIcon(IconLoader.loadIcon("server-side"));
		}
		
		setText(key.toString());
		return this;
	}
}
