/*
 * Timer task whose every run calls the owning manager's saveHitsIfDirty; it keeps no state besides
 * the owner.
 */
package CVS.conditionalorders;

import CVS.util.TimerTask;

class PauseAction extends TimerTask {

    final ConditionalOrdersManager owner;
    PauseAction(ConditionalOrdersManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.saveHitsIfDirty();
    }

}
