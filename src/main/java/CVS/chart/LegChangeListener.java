package CVS.chart;

import java.awt.Component;

/**
 * Told by {@link AlarmLeg} when the alarms of its chart change. Gives the component that the alarm
 * dialogs open over.
 */
public interface LegChangeListener {

    void legChanged();

    Component getComponent();
}
