/*
 * Timer task that, each time it runs, calls fireAction on the ScrollButton it was built with.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.util.TimerTask;

class ActionForwarder extends TimerTask {

    final ScrollButton target;

    ActionForwarder(ScrollButton target) {
        super();
        this.target = target;
    }

    @Override
    public void execute() {
        target.fireAction();
    }

}
