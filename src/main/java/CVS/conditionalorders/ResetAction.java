/*
 * Timer task whose every run calls the owning manager's checkOEAvailability; it keeps no state
 * besides the owner.
 */
package CVS.conditionalorders;

import CVS.util.TimerTask;

class ResetAction extends TimerTask {

    final ConditionalOrdersManager owner;
    ResetAction(ConditionalOrdersManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.checkOEAvailability();
    }

}
