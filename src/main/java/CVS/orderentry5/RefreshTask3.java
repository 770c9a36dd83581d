/*
 * Monitor task that asks its AdditionalInfoPane to recompute its layout when executed.
 */
package CVS.orderentry5;

import CVS.util.MonitorTask;

import java.util.Objects;

class RefreshTask3 extends MonitorTask {

    final AdditionalInfoPane owner;

    RefreshTask3(AdditionalInfoPane owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        owner.updateLayout();
    }
}
