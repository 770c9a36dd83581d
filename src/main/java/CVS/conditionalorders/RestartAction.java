/*
 * Timer task whose every run calls the owning manager's checkSessionStatus; it keeps no state
 * besides the owner.
 */
package CVS.conditionalorders;

import CVS.util.TimerTask;

class RestartAction extends TimerTask {

    final ConditionalOrdersManager owner;
    RestartAction(ConditionalOrdersManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.checkSessionStatus();
    }

}
