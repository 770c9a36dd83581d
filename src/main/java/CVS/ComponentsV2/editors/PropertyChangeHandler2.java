package CVS.ComponentsV2.editors;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Handles property changes related to integer editor behavior.
 */
class PropertyChangeHandler2 implements PropertyListener
{
    /**
     * Reference to the owning integer editor.
     */
    final IntegerEditor owner;

    PropertyChangeHandler2(IntegerEditor owner)
    {
	this.owner = Objects.requireNonNull(owner);
    }

    /**
     * When the "Use UP / DOWN arrows in number editors" property changes,
     * schedules a refresh of the editor layout.
     */
    @Override
    public void propertyChanged(Property property)
    {
	// Only this setting affects the layout; the rebuild is queued as a RefreshTask instead of run
	// inside the listener call.
	if (property.getName().equals("Use UP / DOWN arrows in number editors"))
	{
	    SwingUtils.invokeLater(new RefreshTask(this));
	}
    }
}
