package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class TimeAlarmPanelRefreshTask extends RunnableTask {

    /**
     * Task panel
     */
    final TimeAlarmPanel panel;

    /**
     *
     * Sole constructor.
     *
     * @param panel Owner of the task
     */
    TimeAlarmPanelRefreshTask(TimeAlarmPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute() {
        // The panel is rebuilt from scratch so the message row, omitted while the message was
        // empty, gets added; validate then lays it out again.
        panel.removeAll();
        panel.createContent();
        panel.validate();
        panel.onAction();
        // The new check box starts unticked: it is set from the alarm as refresh sets it.
        panel.boxCheckBox.setSelected(!panel.alarm.isSent());
    }
}
