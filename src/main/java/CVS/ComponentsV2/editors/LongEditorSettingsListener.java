/*
 * Watches the general settings and, when the arrow-layout property changes, queues a
 * LongEditorRefreshTask through SwingUtils.invokeLater instead of rebuilding inside the callback;
 * other properties are ignored.
 */
package CVS.ComponentsV2.editors;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

import java.util.Objects;

class LongEditorSettingsListener implements PropertyListener
{
	final LongEditor owner;

	LongEditorSettingsListener(LongEditor owner0)
	{
		super();
		Objects.requireNonNull(owner0);
		owner = owner0;
	}

	public void propertyChanged(Property property)
	{
		if (property.getName().equals("Use UP / DOWN arrows in number editors")){  
			SwingUtils.invokeLater(new LongEditorRefreshTask(this));
	    }
	}
}
