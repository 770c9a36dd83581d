package CVS.ComponentsV2.toolbar;

import CVS.test.InstanceMonitor;

import javax.swing.ImageIcon;

/**
 * a class to store the key information on a category of tools
 */
class CategoryKey {

	// The actual name of the category
	private String name;

	// Category title
	private String label;

	// Category tool tip
	private String tooltip;

	// Category icon
	private ImageIcon icon;

	public CategoryKey(String name, ImageIcon icon, String label, String tooltip) {
		// Construct

		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

		// Setup
		this.name = name;

		// Title
		this.label = label;

		// Tool-tip
		this.tooltip = tooltip;

		// Icon
		this.icon = icon;
	}

	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
		super.finalize();
	}

	// Getters

	public String getName() {
		return name;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	/**
	 * Keys are equal when their names match; label, tooltip and icon are ignored. A null or
	 * non-CategoryKey argument raises an exception that is caught and yields false.
	 */
	@Override
	public boolean equals(Object key) {
		// Check if key equal to name
		try {
			// Try to get key
			CategoryKey k = (CategoryKey) key;

			if (!k.getName().equals(this.name)) {
				// Not the same
				return false;
			}

			// Same name
			return true;
		} catch (Throwable t) {
			// Must be not
			return false;
		}

	}

	/**
	 * Hashes the name only, consistent with equals.
	 */
	@Override
	public int hashCode() {
		// Get according to name
		return this.name.hashCode();
	}
}
