/*
 * Writes the settings panel's check box changes into its alarm: ticking the disable box clears
 * sent, and ticking mute sets failed.
 */
package CVS.chart.alarm;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class SettingsItemListener implements ItemListener {
    final AlarmSettingsPanel panel;

    SettingsItemListener(AlarmSettingsPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        // Each box is handled in its own try block, so a failure with one still lets the other be
        // checked.
        try {
            // Event sources are compared by identity against the panel's current boxes.
            if (ie.getSource() == panel.disableBox) {
                panel.alarm.setSent(!panel.disableBox.isSelected());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        try {
            if (ie.getSource() == panel.muteBox) {
                panel.alarm.setFailed(panel.muteBox.isSelected());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }
}
