package CVS.orderentry5;

import CVS.orderentry.VirtualPLEngine;
import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Shows the engine's new values on the pane: the premium (total cost or revenue of the order)
 * and the potential realized P/L of the position at the first leg.
 */
class PriceChangeTask extends MonitorTask {

    final AdditionalInfoPane owner;
    final VirtualPLEngine engine;

    PriceChangeTask(AdditionalInfoPane owner, VirtualPLEngine engine) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.engine = engine;
    }

    @Override
    protected void execute() {
        if (engine == null) {
            return;
        }
        owner.updateLabelValue(owner.premiumLabel, engine.getTotalValue());
        owner.updateLabelValue(owner.realizedLabel, engine.getMarketValue(0));
    }
}
