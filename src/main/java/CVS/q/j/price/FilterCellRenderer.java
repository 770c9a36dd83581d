/*
 * Draws list entries that are TreeNode2 nodes: a shared DefaultListCellRenderer applies the
 * standard selection styling, then its text is replaced by the node label and colored nodes gain a
 * swatch icon sized to the owning pane's font height.
 */
package CVS.q.j.price;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class FilterCellRenderer implements ListCellRenderer {
	private DefaultListCellRenderer delegate;
	final FiltersPane owner;
	public FilterCellRenderer(FiltersPane owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		delegate = new DefaultListCellRenderer();
	}
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		TreeNode2 node = (TreeNode2)value;
		delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String label = node.getLabel();
		int height = owner.getFontMetrics(owner.getFont()).getHeight();
		// Index 0 never gets an icon, and neither does the -1 index Swing uses for a combo box's
		// closed display. Each icon drawn also records label to color in the owner's colorIcons
		// map, and a later entry with the same label overwrites an earlier one.
		if (index > 0 && !label.isEmpty() && node.getColor() != null) {
			delegate.setIcon(new ColorIcon(node.getColor(), height));
			owner.colorIcons.put(label, node.getColor());
		}
		delegate.setText(label);
		return delegate;
	}
	
}
