/*
 * Schedules a refresh of the owner panel whenever the property named "Enable contingent orders"
 * changes; changes to any other property are ignored.
 */
package CVS.q.q.depthofmarket;

import CVS.properties.Property;

import java.util.Objects;

class PropertyListener implements CVS.properties.PropertyListener 
{
	final DepthOfMarketPanel owner;
	
	PropertyListener(DepthOfMarketPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
    @Override
    public void propertyChanged(Property p) 
    {
        if (p.getName().equals("Enable contingent orders")) 
        {
            owner.scheduleRefresh();
        }
    }     
}
