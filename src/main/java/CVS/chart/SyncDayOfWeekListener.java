/*
 * Changes a year or year-interpolated mode into year-plus-day-of-week when the dialog's
 * day-of-week box is checked. Unchecking does nothing, and other modes stay as they are, so
 * clearing the box keeps the day-of-week mode until a radio is chosen again.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Objects;

class SyncDayOfWeekListener implements CheckListener {

     final OverlayChartDialog owner;

    SyncDayOfWeekListener(OverlayChartDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void checkPerformed(String property, boolean isChecked) {
        if (isChecked) {
            PropertyContainer properties = owner.syncSettings.getProperties();
            Property sync = properties.getProperty("synchronization");
            String synchronization = owner.syncSettings.getSynchronization();
            OverlaySyncProperty current = OverlaySyncSettings.fromString(synchronization);

            if (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR ||
                    current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED) {
                sync.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
            }
        }
    }
}
