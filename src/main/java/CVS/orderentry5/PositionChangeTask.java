package CVS.orderentry5;

import CVS.orderentry.VirtualPLEngine;
import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * A new set of positions can open or close the position the realized P/L refers to, so the flag
 * and the layout are worked out again and the values re-read from the engine.
 */
class PositionChangeTask extends MonitorTask {

    final AdditionalInfoPane owner;
    final VirtualPLEngine engine;

    PositionChangeTask(AdditionalInfoPane owner, VirtualPLEngine engine) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.engine = engine;
    }

    @Override
    protected void execute() {
        owner.refreshRealizedFlag();
        owner.updateLayout();
        if (engine != null) {
            owner.updateLabelValue(owner.realizedLabel, engine.getMarketValue(0));
        }
    }
}
