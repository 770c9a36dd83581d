package CVS.chart.alarm;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Forwards the action string of the settings panel's buttons to AlarmSettingsPanel.handleAction.
 */
class ButtonListener implements StringActionListener {

    final AlarmSettingsPanel panel;

    ButtonListener(AlarmSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String action) {
        panel.handleAction(action);
    }
}
