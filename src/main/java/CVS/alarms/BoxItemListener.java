package CVS.alarms;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Check box listener for the time alarm pop-up
 *
 */
class BoxItemListener implements ItemListener {

    /**
     * Pop-up panel of alarm
     */
    final TimeAlarmPanel panel;

    /**
     * Create with required panel
     *
     * @param panel Alarm panel
     */
    BoxItemListener(TimeAlarmPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * @see ItemListener#itemStateChanged(ItemEvent)
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // The source is checked against the panel's current check box. Ticked means box is
            // off, so the alarm receives the inverse.
            if (e.getSource() == panel.boxCheckBox) {
                panel.alarm.setSent(!panel.boxCheckBox.isSelected());
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }
}
