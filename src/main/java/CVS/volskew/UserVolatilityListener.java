/*
 * Applies the value confirmed in the user volatility dialog to the chart: it finds the scale point
 * whose series value equals the chart's selected volatility, writes the dialog's value there and
 * fires the change, then records that value as selected and copies the dialog's settings into the
 * chart's model.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.cache.ContractCode;

import java.util.Objects;

class UserVolatilityListener implements SimpleListener {
    
    final VolChart owner;

    UserVolatilityListener(VolChart owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onEvent() {
        for (int i = 0; i < owner.scale.getPoints().size(); i++) {
            ContractCode point = (ContractCode)owner.scale.getPoints().get(i);
            // The match is exact, and only the first matching point is changed.
            if (Double.compare(owner.volSeries.getValue(point), owner.selectedVol) == 0) {
                owner.volSeries.setValue(point, owner.dialog.getUserVol(), owner.isRelative());
                owner.fireVolChanged(owner.dialog.getUserVol(), point, owner.isRelative());
                break;
            }            
        }
        owner.selectedVol = owner.dialog.getUserVol();
        owner.settingsModel.getSettings().copyFrom(owner.dialog.getModel().getSettings());
    }
}
