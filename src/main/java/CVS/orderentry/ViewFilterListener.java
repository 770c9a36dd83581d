package CVS.orderentry;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * The account-group lists view filter listener.
 */
class ViewFilterListener implements PropertyListener {

	final AccountGroupsPanel owner;

	/**
	 * Constructs the listener.
	 * @param owner The main controller.
	 */
	ViewFilterListener(AccountGroupsPanel owner) {
		super();

		if (owner == null) {
			throw new NullPointerException();
		}

		this.owner = owner;
	}

	@Override
	public void propertyChanged(Property prop) {

		// Only these two view-filter properties reload the filters; all other property changes are
		// ignored.
		if (prop.getName().equals("groups window - hide disabled") || prop.getName().equals("groups window - show custom only")) {
			owner.loadFilters();
		}

	}
}
