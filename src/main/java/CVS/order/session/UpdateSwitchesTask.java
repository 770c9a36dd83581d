/*
 * Applies visibility and selection, already worked out by the editor's refreshSwitches, to the
 * switch components in the UI thread.
 */
package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

//--------------------------------------------------------
// A task that updates the switches in the UI thread.
class UpdateSwitchesTask extends RunnableTask {

	final boolean parkVisible;
	final boolean careVisible;
	/**
	 * This receives the PNT-eligibility flag from refreshSwitches, so when it is set the care
	 * switch, which was forced on, is shown but disabled.
	 */
	final boolean careDisabled;
	
	final ParkCareEditor owner;
	
    UpdateSwitchesTask(ParkCareEditor owner,boolean parkVisible,boolean careVisible,boolean careDisabled) {
    	this.parkVisible = parkVisible;
    	this.careVisible = careVisible;
    	this.careDisabled = careDisabled;
    	
    	this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
	
		owner.parkButton.setVisible(parkVisible);
		owner.careButton.setVisible(careVisible);
		owner.spacer.setVisible(parkVisible && careVisible);

		// Selection is read from the owner when the task runs, not when it was built, so later
		// changes to the fields win.
		owner.parkButton.setSelected(owner.parkSelected);
		owner.careButton.setSelected(owner.careSelected);

		// The enabled state changes only when care is shown, so a hidden switch keeps its last
		// enabled state.
		if( careVisible ) {
			if( careDisabled )
				owner.careButton.setEnabled(false);
			else
				owner.careButton.setEnabled(true);
		}

    }

}
