package CVS.order.editors.instruction;

import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.QuantityPresets;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Menu which displays the checked preset values and sets the selected one on the spinner.
 *
 */
class PresetMenu extends PopupMenu implements StringActionListener {

	/**
	 * Spinner on which the menu will operate.
	 */
	private EditorField target;

	/**
	 * Owner of this menu.
	 */
	final EditorField owner;


	/**
	 * Creates the menu.
	 * @param owner Reference to the spinner owning the menu.
	 * @param target Reference to the spinner whose value the menu sets.
	 * @param model Reference to the model of the spinner.
	 *
	 * @throws NullPointerException		if {@code owner} is {@code null}.
	 */
	PresetMenu(EditorField owner, EditorField target, Property model) {
		super();

		// owner must not be null. target may be null, in which case selections are ignored.
		Objects.requireNonNull(owner);
		this.owner = owner;

		// Set target.
		this.target = target;

		// Add listener.
		addActionListener(this);

		// Add all preset values that have the 'checked' flag.
		populateItems();
	}
	
	/**
	 * Removes the listener and drops the target spinner.
	 */
	@Override
	public void dispose() {
		// Remove listener.
		removeActionListener(this);

		// Dereference original spinner field.
		target = null;
	}

	/**
	 * Populates the menu items with the selected preset values.
	 */
	private void populateItems() {
		JMenuItem menuItem;
		// Presets are read once, when the menu is built, so later settings changes only show up in
		// a new menu.
		QuantityPresets qp = OrderEntrySettings.getInstance().getQuantityPresets();
		int presetCount = qp.getPresetCount();
		String qty;

		// Iterate through preset quantities.
		for (int i = 0; i < presetCount; i++) {
			// Only show selected values.
			if (qp.isChecked(i)) {
				// Get the formatted quantity value.
				qty = qp.getPresetQuantity(i);
				// Presets with no quantity string are skipped rather than shown as empty items.
				if (qty != null) {
					// Create a JMenuItem with the preset value.
					menuItem = new JMenuItem(qty);

					// Set the text alignment.
					menuItem.setHorizontalAlignment(SwingConstants.RIGHT);

					// Add the menu item to the menu.
					addMenuItem(menuItem);
				}
			}
		}
	}

	/**
	 * Sets the selected preset value on the spinner and its model.
	 */
	@Override
	public void actionPerformed(String presetValue) {
		// A preset label that is not an integer raises NumberFormatException, which is reported
		// and leaves both editor and model unchanged.
		try {
			// Parse the preset value.
			int quantity = Integer.parseInt(presetValue);

			if (target != null) {
				target.setValue(quantity);
				// Both the editor and the owner's model are set, so the two agree even when target
				// and owner are different editors.
				owner.model.setValue(Integer.valueOf(quantity));
			}
		} catch (java.lang.Exception ex) {
			ErrorReporter.report(ex, EditorField.class, "selected value");
		}
	}
}
