/*
 * Watches the general settings for the up/down arrows option of number editors and, on that
 * property only, queues a SettingsRefreshTask so the NumberEditor rebuilds its button layout.
 */
package CVS.ComponentsV2.editors;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ThreadSupport;

import java.util.Objects;

class PropertyChangeHandler implements PropertyListener {
	final NumberEditor target;

	PropertyChangeHandler(NumberEditor target) {
		Objects.requireNonNull(target);
		this.target = target;
	}

	@Override
	public void propertyChanged(Property property)
	{
		if (property.getName().equals("Use UP / DOWN arrows in number editors"))
		{
			ThreadSupport.invokeLater(new SettingsRefreshTask(this));
		}
	}
}
