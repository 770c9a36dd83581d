/*
 * Group overlay that also serves as a source overlay; setting a paint spec copies its side, total
 * quantity and group flag into the first child, which must already exist.
 */
package CVS.chart.overlay;

import app.trade.order.OrderSpec;
import CVS.chart.ui.GridDescriptor;

public abstract class OrderOverlay extends GroupOverlay implements Overlay
{	

	public OrderOverlay(GridDescriptor context)
	  { super(context); 
	  } 
	
	public void setPaintSpec(OrderSpec spec)
	  { ((OrderItem)this.getChildren().first()).setSide(spec.getBuySell());
	    ((OrderItem)this.getChildren().first()).setQuantity(spec.getTotalQty());
	    ((OrderItem)this.getChildren().first()).setGroup(spec.isGroup());
	  }
}
