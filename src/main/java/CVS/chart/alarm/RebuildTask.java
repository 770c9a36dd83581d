/*
 * Task that clears an AlarmSettingsPanel and lays it out again; refresh schedules it through
 * SwingUtils.invokeLater.
 */
package CVS.chart.alarm;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask extends RunnableTask {
    final AlarmSettingsPanel panel;

    RebuildTask(AlarmSettingsPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        // Old components are removed first, since buildLayout adds a fresh set each time.
        panel.removeAll();
        panel.buildLayout();
        panel.validate();
        panel.onAction();
    }
}
