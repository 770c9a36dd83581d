/*
 * Maps a synchronisation command to a value of the dialog's synchronization property. It then
 * enables only the controls that apply to that mode: the offset editor, the interpolation check
 * and the day-of-week check.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Objects;

class SynchronizationListener implements StringActionListener {
    SynchronizationListener(final NewOverlayChartDialog parent) {
        Objects.requireNonNull(parent);
        this.owner = parent;
    }

    @Override
    public void actionPerformed(final String command) {
        PropertyContainer parent = owner.overlayProperties.getProperties();
        Property prop = parent.getProperty("synchronization");
        // All three controls start disabled, so an unrecognised command leaves the property
        // unchanged but still disables them.
        boolean offsetState = false;
        boolean interpolationState = false;
        boolean dayOfWeekState = false;

        // Time stamp synchronisation sets the property and leaves all three controls disabled.
        if (command.equals(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString())) {
            prop.setValue(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString());
        } else if (command.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString())) {
            // When matching by year, the day-of-week check wins over interpolation if both are
            // ticked.
            if (owner.dayOfWeekCheck.isSelected()) {
                prop.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
            } else if (owner.interpolationCheck.isSelected()) {
                prop.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
            } else {
                prop.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString());
            }
            // Year mode keeps both refinement checks available, while weeks mode offers only
            // interpolation.
            interpolationState = dayOfWeekState = true;
        } else if (command.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString())) {
            if (owner.interpolationCheck.isSelected()) {
                prop.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());
            } else {
                prop.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString());
            }
            interpolationState = true;
        } else if (command.equals(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString()) || command.equals("offset")) {
            offsetState = true;
            prop.setValue(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString());
        }

        parent.getProperty("offset").getOrCreateComponent().setEnabled(offsetState);
        owner.interpolationCheck.setEnabled(interpolationState);
        owner.dayOfWeekCheck.setEnabled(dayOfWeekState);
    }

    final NewOverlayChartDialog owner;
}
