/*
 * Turns clicks on the park and care switches into the owner's selection fields, keeping the two
 * fields mutually exclusive, and then notifies the owner's listeners.
 */
package CVS.order.session;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.util.ErrorReporter;

import java.util.Objects;

class SwitchObserver implements CheckListener {
	
	final ParkCareEditor owner;
	
	SwitchObserver(ParkCareEditor owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void checkPerformed(String action, boolean newState) {
		
		try {
			if( owner.canClose() ) return;
			
			//------------------------
			// Park switch changed state
			if( action.equals(owner.parkButton.getActionCommand2()) ) {
				if( newState ) {
					owner.parkSelected = true;
					owner.careSelected = false;
					// Turning one switch on also clears the other button, so the buttons shown
					// follow the fields; turning one off leaves the other as it is.
					owner.careButton.setSelected(false);
				}
				else owner.parkSelected = false;
				owner.notifyListeners();
			}
			//------------------------
			// Care order changed state
			else if( action.equals(owner.careButton.getActionCommand2()) ) {
				if( newState ) {
					owner.careSelected = true;
					owner.parkSelected = false;
					owner.parkButton.setSelected(false);
				}
				else owner.careSelected = false;
				owner.notifyListeners();
			}
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> CheckBoxObserver.checkPerformed()");
		}
			
	}
	
}
