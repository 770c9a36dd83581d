/*
 * Monitor task that, when executed, shows or hides the owning AdditionalInfoPane's realized label,
 * using the visibility flag fixed at construction.
 */
package CVS.orderentry5;

import CVS.util.MonitorTask;

import java.util.Objects;

class SetVisibleTask extends MonitorTask {

    final boolean visible;
    final AdditionalInfoPane owner;

    SetVisibleTask(AdditionalInfoPane owner, boolean visible) {
        super();
        this.visible = visible;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        owner.realizedLabel.setVisible(visible);
    }
}
