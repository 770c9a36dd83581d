package CVS.workspace;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Refreshes the hidden state of the {@link MobileVisibilityController}
 * whenever the "Hide the Mobile Data" property changes.
 */
class HideMobileDataListener implements PropertyListener {
	
	final MobileVisibilityController controller;

	HideMobileDataListener(final MobileVisibilityController controller) {
		this.controller = Objects.requireNonNull(controller);
	}

	@Override
	public void propertyChanged(Property p) {
		// Only this one property triggers a refresh, and any other property change is ignored.
		if (p.getName().equals("Hide the Mobile Data"))
			controller.refreshHiddenState();
	}
}
