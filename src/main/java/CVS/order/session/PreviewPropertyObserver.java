/*
 * Watches settings property changes and has the owning editor recompute its switches when the
 * preview option changes. It stops once the owner can close.
 */
package CVS.order.session;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.util.Objects;

class PreviewPropertyObserver implements PropertyListener {
	
	final ParkCareEditor owner;
	
	PreviewPropertyObserver(ParkCareEditor owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void propertyChanged(Property prop) {
		
		try {
			if( owner.canClose() ) return;
			
			// This name must match the key that refreshSwitches reads, or toggling the option will
			// not update the switches.
			if( prop!=null &&
					prop.getName().equals("order preview - show park order option") ) {
				owner.refreshSwitches();
			}
				
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor - PropertyObserver.propertyChanged()");
		}
		
	}
}
