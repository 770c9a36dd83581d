/*
 * Switches the dialog's working mode to its interpolated form when the interpolation box is
 * checked; unchecking changes nothing.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Objects;

class SyncInterpolationListener implements CheckListener {

     final OverlayChartDialog owner;

    /**
     * Creates a new instance of SyncInterpolationListener
     */
    SyncInterpolationListener(OverlayChartDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void checkPerformed(String property, boolean isChecked) {
        if (isChecked) {
            PropertyContainer properties = owner.syncSettings.getProperties();
            Property sync = properties.getProperty("synchronization");
            String synchronization = owner.syncSettings.getSynchronization();
            OverlaySyncProperty current = OverlaySyncSettings.fromString(synchronization);

            // Example: weeks becomes weeks-interpolated, and year or year-plus-day-of-week become
            // year-interpolated, which drops the day-of-week refinement; any other mode, including
            // those already interpolated, stays unchanged.
            if (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS) {
                sync.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());
            }
            else if (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR ||
                    current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK) {
                sync.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
            }
        }
    }
}
