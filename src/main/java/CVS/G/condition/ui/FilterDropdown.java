package CVS.G.condition.ui;

import CVS.G.condition.FilterManager;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Drop-down button of one filter attribute. Pressing it lists the attribute's values below it;
 * checking values filters by them (see FilterItemMouseListener).
 */
class FilterDropdown extends JButton {
	final FilterListPanel listPanel;
	private final String attribute;

	FilterDropdown(FilterManager manager, String attribute) {
		super(attribute);
		this.attribute = attribute;
		listPanel = new FilterListPanel(this, manager);
		addActionListener(e -> showList());
	}

	/**
	 * Reloads the values offered for the attribute and shows them in a popup under the button.
	 */
	void showList() {
		listPanel.refreshItems(attribute);
		JPopupMenu popup = new JPopupMenu();
		popup.add(listPanel);
		popup.show(this, 0, getHeight());
	}
}
