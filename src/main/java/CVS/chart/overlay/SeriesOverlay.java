/*
 * Composite source overlay numbered from its own static counter starting at 1; it reports active
 * only when its first child, which must exist, is active.
 */
package CVS.chart.overlay;

import CVS.chart.ui.GridDescriptor;

public abstract class SeriesOverlay extends CompositeOverlay implements Overlay
{
	private static int count;   
	private int serial;

	public SeriesOverlay(GridDescriptor context)
	  { super(context);
	    serial = ++count;
	  }

	public int getSerial()
	  { return serial; }
	
	public boolean isActive()	
	  { boolean value = false;
	  
	    OrderItem item = (OrderItem)this.getChildren().first();
	    if (item.isActive()) value=true;
	    
	    return value;
	  }
}
