/*
 * Collects order event listeners and components so they can be dropped together through
 * unregisterAll.
 */
package CVS.orderentry;

import CVS.collections.ObjectList;

import javax.swing.JComponent;

public class CurrencyLabelRegistry {

	private ObjectList listeners;
	private ObjectList components;
	
	public CurrencyLabelRegistry() {
		listeners = new ObjectList();
		components = new ObjectList();
	}
	
	public void unregisterAll() {
		for(OrderEventMarker m : (Iterable<OrderEventMarker>) listeners) removeListener(m);
		components.release();
	}
	
	public void addListener( OrderEventMarker m ) {
		listeners.add(m);
	}
	
	public void removeListener( OrderEventMarker m ) {
		// Removes by identity, so an equal but distinct listener stays registered.
		listeners.removeIdentity(m);
	}
	
	public void addComponent( JComponent c ) {
		if (c == null) return;
		components.add(c);
	}
	
}
