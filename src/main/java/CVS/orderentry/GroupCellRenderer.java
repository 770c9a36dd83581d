/*
 * Renders account-group list cells: unsaved groups are drawn gray and saved ones in the list's
 * foreground color. For groups whose type is not CUSTOM, every "_trading" is removed from the
 * displayed text; custom groups keep the text set by the superclass.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountGroup;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The account-group list renderer.
 */
class GroupCellRenderer extends DefaultListCellRenderer {


	final AccountGroupsPanel owner;

	/**
	 * Constructs the cell renderer.
	 * @param owner The main controller.
	 */
	GroupCellRenderer(AccountGroupsPanel owner) {
		super();

		if (owner == null) {
			throw new NullPointerException();
		}

		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// One component is reused for every cell, so the background is set on each call to match
		// this cell's selection state.
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

		if (value instanceof AccountGroup) {

			AccountGroup group = (AccountGroup) value;

			if (!group.isSaved()) {
				setForeground(Color.GRAY);
			}
			else {
				setForeground(list.getForeground());
			}

			if (group.getType() != AccountType.CUSTOM) {
				// For example, a group whose text is "fx_trading" is shown as "fx".
				String text = value.toString();
				
				if (text != null && text.contains("_trading")) {
					text = text.replace("_trading", "");
				}
				
				setText(text);
			}
		}

		return this;
	}
}
