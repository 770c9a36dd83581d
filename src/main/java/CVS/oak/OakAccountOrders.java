package CVS.oak;

import CVS.collections.ObjectList;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;

import java.util.Objects;

/** Internal structure holding the orders, fills and positions of one account. */
@SuppressWarnings("unchecked")
class OakAccountOrders {

	ObjectList orders;
	ObjectList fills;
	ObjectList positions;
	
	OakAccountOrders(OakOrderEntryAPI owner) {
		// The owner must be non-null. It is checked but not kept.
		Objects.requireNonNull(owner);
		orders	   = new ObjectList();
		fills 	   = new ObjectList();
		positions  = new ObjectList();
	}

	// releases the cached fills and positions and empties all lists
	public void releaseAll() {
		// Fills and positions are released before clearing, so they must not be used after this
		// call.
		for(final FilledOrder i: (Iterable<FilledOrder>) fills) {
			i.release();
		}
		fills.clear();

		for(final OpenOrder i: (Iterable<OpenOrder>) positions) {
			i.release();
		}
		positions.clear();

		// NOTE: orders are not released here, only cleared
		orders.clear();
	}
	
}
