/*
 * Settings listener that reacts only to the up/down arrows preference, scheduling a RefreshTask2
 * for its owning DateEditor through SwingUtils.invokeLater and ignoring other property changes.
 */
package CVS.ComponentsV2.editors;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

import java.util.Objects;

class PreferenceListener implements PropertyListener
{
	final DateEditor owner;

	PreferenceListener(DateEditor owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void propertyChanged(Property property)
	{
		if (property.getName().equals("Use UP / DOWN arrows in number editors"))
		{
			SwingUtils.invokeLater(new RefreshTask2(this));
		}
	}

}
