/*
 * Frame request that carries an order request from a master frame and gives every slave pane a
 * ModelDescriptor wrapping the same order.
 */
package CVS.M.linked;

import CVS.collections.ObjectListView;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ObservableBase;
import CVS.workspace.PlaceOrderRequest;

import java.util.Objects;

class OrderRequest 
	extends FrameRequest {

	private PlaceOrderRequest order;
	
	public OrderRequest(ObservableBase frame, ObjectListView frames, PlaceOrderRequest order) {
		super(frame, frames);
		this.order = order;
		}
	

	@Override
	protected void release() {
		super.release();
		
		order = null;
		}

	
	@Override
	Descriptor createAction(AbstractContentPane contentPane) {
		return new ModelDescriptor(order);
		}

	
	@Override
	String describe() {
		return "Order requested to " + order + " from " + getFrame().getTitle2();
		}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Equality needs the same source frame and slave view plus an equal order; GroupLoader
		// uses it to skip repeating a pending order.
		if (!super.equals(obj)) return false;
		
		OrderRequest that = (OrderRequest) obj;
		return Objects.equals(order, that.order);
		}

	@Override
	public int hashCode() {
		// Hashes only the order, which equal requests always share.
		return Objects.hash(order);
		}

	}
