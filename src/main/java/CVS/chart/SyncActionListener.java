/*
 * Turns a radio or offset-field action into a synchronization mode in the dialog's working
 * settings, then enables only the controls that mode can use. The year and week choices take their
 * refined mode from the dialog's current check boxes.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Objects;

class SyncActionListener implements StringActionListener {

     final OverlayChartDialog owner;

    /**
     * Creates a new instance of SyncActionListener
     */
    SyncActionListener(OverlayChartDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String action) {
        PropertyContainer properties = owner.syncSettings.getProperties();
        Property sync = properties.getProperty("synchronization");
        // All three controls start disabled and only the branch taken turns its own controls back
        // on; an unknown action leaves the mode unchanged but disables all three.
        boolean offset = false;
        boolean interpol = false;
        boolean dayOfWeek = false;
        if (action.equals(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString())) {
            String item = OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString();
            sync.setValue(item);
        } else if (action.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString())) {
            // Day of week wins over interpolation: with both boxes checked, the year choice stores
            // the year-plus-day-of-week mode.
            if (owner.dayOfWeekCheck.isSelected()) {
                String item = OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString();
                sync.setValue(item);
            }
            else if (owner.interpolationCheck.isSelected()) {
                String item = OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString();
                sync.setValue(item);
            }
            else {
                String item = OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString();
                sync.setValue(item);
            }
            // Year modes enable both refinement boxes.
            interpol = true;
            dayOfWeek = true;
        } else if (action.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString())) {
            if (owner.interpolationCheck.isSelected()) {
                String item = OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString();
                sync.setValue(item);
            }
            else {
                String item = OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString();
                sync.setValue(item);
            }
            // Week modes enable interpolation only, so day of week stays disabled.
            interpol = true;
        } else if (action.equals(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString())
                || action.equals("offset")) {
            offset = true;
            String item = OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString();
            sync.setValue(item);
        }

        Property offsetProperty = properties.getProperty("offset");
        offsetProperty.getOrCreateComponent().setEnabled(offset);
        owner.interpolationCheck.setEnabled(interpol);
        owner.dayOfWeekCheck.setEnabled(dayOfWeek);
    }
}
