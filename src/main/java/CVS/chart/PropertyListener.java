/*
 * Callback that OverlayDescriptor relays its synchronization property changes to.
 */
package CVS.chart;

import CVS.properties.Property;

public interface PropertyListener {
	public void propertyChanged(Property property);
}
