/*
 * Timer task whose every run calls the owning manager's saveOrdersIfDirty; it keeps no state
 * besides the owner.
 */
package CVS.conditionalorders;

import CVS.util.TimerTask;

class StopAction extends TimerTask {

    final ConditionalOrdersManager owner;
    StopAction(ConditionalOrdersManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.saveOrdersIfDirty();
    }

}
