package CVS.order.log;

import CVS.ComponentsV2.listener.PropertyListener;

import java.util.Objects;

/**
 * Loads the session picked in the archive window's session list.
 */
class SessionSelectionListener implements PropertyListener
{
	final ActivityArchiveWindow owner;

	SessionSelectionListener(ActivityArchiveWindow owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onPropertyChanged(String propertyName, Object propertyValue)
	{
		owner.loadSession(propertyValue);
	}
}
