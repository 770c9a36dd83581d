package CVS.positions.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Observer of the global give-up setting and of the frame's properties; each change is passed to
 * the pane.
 */
class GiveUpSettingListener implements PropertyListener
// -----------------------------------------------------
{
		final OpmContentPane controller;

		GiveUpSettingListener(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void propertyChanged(Property property)
// -------------------------------------------
		{
				controller.onPropertyChanged(property);
		}
}
