/*
 * Subscribes to MarkSettings until released and turns any change of mark method into a forced
 * update request on its PlUpdater, which the next timer pass carries out whatever the new method
 * is.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.order.ValuationMethod;
import CVS.orderentry2.MarkMethodListener;
import CVS.orderentry2.MarkSettings;

class MarketModeListener extends LifecycleObject implements MarkMethodListener {
    final PlUpdater updater;

    public MarketModeListener(PlUpdater updater) {
        super();

        this.updater = updater;

        MarkSettings.getInstance().addListener(this);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        MarkSettings.getInstance().removeListener(this);
        super.release();
    }

    @Override
    public void onMarkMethodChanged(ValuationMethod method) {
        updater.requestForcedUpdate();
    }
}
