package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Component;
import java.util.Objects;

/**
 * Hands the changes of {@link AlarmLeg}'s alarm list on to {@link AlarmPanel}, and gives the chart
 * component that the alarm dialogs open over. Does nothing once released.
 */
class ContractList
extends LifecycleObject
implements AlarmLegListener {
    final AlarmPanel owner;
    private Component component;

    /**
     * owner must be non-null. The view model is not needed here.
     */
    public ContractList(AlarmPanel owner, Component comp, ViewModel target) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.component = comp;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.component = null;
        super.release();
    }

    @Override
    public void legChanged() {
        if (this.isReleased2()) {
            return;
        }
        this.owner.updateState();
    }

    @Override
    public Component getComponent() {
        return this.component;
    }
}
