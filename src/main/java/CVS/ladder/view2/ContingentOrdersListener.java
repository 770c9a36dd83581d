/*
 * Relays changes of the "Enable contingent orders" property to the ladder as a relayout of its
 * header; other property changes are ignored.
 */
package CVS.ladder.view2;

import java.util.Objects;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class ContingentOrdersListener implements PropertyListener 
{
	final PriceLadderPane ladder;

	ContingentOrdersListener(PriceLadderPane ladder) {
		Objects.requireNonNull(ladder);
		this.ladder = ladder;
	}

	@Override
	public void propertyChanged(Property property) 
	{
		if (property.getName().equals("Enable contingent orders"))
		{
			// reset the layout of the header panel
			this.ladder.relayout();
		}
	}
}
