package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

//--------------------------------------------------------
// A task that hides and clears the switches in the UI thread.
class ResetSwitchesTask extends RunnableTask {

	/**
	 * The caller has already cleared the owner's selection flags; this task only hides and
	 * unselects the buttons.
	 */
	final ParkCareEditor owner;
    ResetSwitchesTask(ParkCareEditor owner) {
    	this.owner = Objects.requireNonNull(owner);
	}

    @Override
    public void execute() {
	
		owner.parkButton.setVisible(false);
		owner.careButton.setVisible(false);
		owner.spacer.setVisible(false);
		owner.parkButton.setSelected(false);
		owner.careButton.setSelected(false);

    }

}
