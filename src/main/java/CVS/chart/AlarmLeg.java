package CVS.chart;

import CVS.LifecycleObject;
import CVS.alarm.AlarmDialog;
import CVS.chart.alarm.AlarmStore;
import CVS.chart.alarm.AlarmTriggerListener;
import CVS.chart.alarm.ChartAlarm;
import CVS.chart.alarm.ChartAlarmsManager;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ThreadSupport;

/**
 * The alarms of one chart: those that ChartAlarmsManager keeps under the chart's symbol. Carries
 * out the actions of the alarm track on them and tells its listener, on the event thread, when the
 * list or an alarm's state changes.
 */
class AlarmLeg
extends LifecycleObject
implements AlarmStore, AlarmTriggerListener {
    private AlarmLegListener listener;
    private ChartAlarmsManager manager;
    private AbstractChart chart;
    private ObjectList alarms;

    public AlarmLeg(AlarmLegListener listener) {
        super();
        this.listener = listener;
        this.alarms = new ObjectList(1);
        this.manager = ChartAlarmsManager.getInstance();
        this.manager.addAlarmListener(this);
        this.manager.addAlarmTriggerListener(this);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.manager.removeAlarmListener(this);
        this.manager.removeAlarmTriggerListener(this);
        this.listener = null;
        this.chart = null;
        super.release();
    }

    public void bindChart(AbstractChart chart) {
        this.chart = chart;
        this.reload();
    }

    /**
     * Reads the chart's alarms from the manager again.
     */
    public void resetZoom() {
        this.reload();
    }

    public ObjectListView getAlarms() {
        return this.alarms.getView();
    }

    /**
     * Alarms are filed by chart name, the symbol of the chart's series (as the chart's alarm menu
     * and dialog look them up). Null before a chart is bound.
     */
    private String getChartName() {
        AbstractChart chart = this.chart;
        if (chart == null || chart.getSymbolInfo() == null) {
            return null;
        }
        return chart.getSymbolInfo().getSymbol();
    }

    private boolean isOwn(ChartAlarm alarm) {
        String name = this.getChartName();
        return alarm != null && name != null && name.equalsIgnoreCase(alarm.getDescription());
    }

    private boolean contains(ChartAlarm alarm) {
        return alarm != null && this.alarms.indexOf(alarm) >= 0;
    }

    private void reload() {
        if (this.isReleased2()) {
            return;
        }
        String name = this.getChartName();
        ObjectList found = name == null ? null : this.manager.getAlarmsByName(name);
        synchronized (this.alarms) {
            this.alarms.clear();
            if (found != null) {
                this.alarms.addAll(found.getView());
            }
        }
        if (found != null) {
            found.release();
        }
        this.fireChanged();
    }

    private void fireChanged() {
        ThreadSupport.invokeNowOrLater(this::notifyListener);
    }

    private void notifyListener() {
        AlarmLegListener l = this.listener;
        if (l == null) {
            return;
        }
        l.legChanged();
    }

    // ------------------------------------------------------------ manager events

    @Override
    public void addAlarm2(ChartAlarm alarm) {
        if (this.isOwn(alarm)) {
            this.reload();
        }
    }

    @Override
    public void removeAlarm2(ChartAlarm alarm) {
        if (this.isOwn(alarm) || this.contains(alarm)) {
            this.reload();
        }
    }

    @Override
    public void replaceAlarm(ChartAlarm oldAlarm, ChartAlarm newAlarm) {
        if (this.contains(oldAlarm) || this.isOwn(newAlarm)) {
            this.reload();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Muting all alarms changes neither the chart's alarms nor their states.
    }

    @Override
    public void onTriggered(ChartAlarm activeAlarm) {
        // The track shows the state in each alarm's icon.
        if (this.contains(activeAlarm)) {
            this.fireChanged();
        }
    }

    @Override
    public void onConsumed(ChartAlarm idleAlarm) {
        if (this.contains(idleAlarm)) {
            this.fireChanged();
        }
    }

    // ------------------------------------------------------------ track actions

    /**
     * A triggered alarm was pressed: its monitoring is brought in line with its state again.
     */
    public void addAlarm(ChartAlarm alarm) {
        if (alarm == null) {
            return;
        }
        this.manager.addAlarmAndNotify(alarm);
        this.fireChanged();
    }

    public void removeAlarm(ChartAlarm alarm) {
        // The manager calls removeAlarm2 back, which reloads the list.
        this.manager.removeAlarm2(alarm);
    }

    /**
     * Edits the alarm in the alarm dialog, over the listener's component. The alarm is switched off
     * while edited; an accepted edit replaces it, a cancelled one switches it back on.
     */
    public void updateAlarm(ChartAlarm alarm) {
        if (alarm == null) {
            return;
        }
        AlarmLegListener l = this.listener;
        AlarmDialog dialog = new AlarmDialog(alarm);
        boolean active = alarm.isEnabled();
        if (active) {
            alarm.setSelected(false);
        }
        dialog.showDialog(l == null ? null : l.getComponent(), true);
        if (dialog.isAccepted()) {
            ChartAlarm newAlarm = (ChartAlarm) dialog.getAlarm();
            newAlarm.setSent(true);
            this.manager.replaceAlarm(alarm, newAlarm);
        } else if (active) {
            alarm.setSelected(true);
        }
        dialog.release();
    }

    /**
     * Resets a triggered alarm to IDLE; the manager tells the trigger listeners.
     */
    public void selectAlarm(ChartAlarm alarm) {
        if (alarm == null) {
            return;
        }
        this.manager.consumeAlarm(alarm);
    }

    /**
     * Switches the alarm on; the manager then monitors it again.
     */
    public void hoverAlarm(ChartAlarm alarm) {
        if (alarm == null) {
            return;
        }
        alarm.setSelected(true);
        this.manager.addAlarmAndNotify(alarm);
        this.fireChanged();
    }

    /**
     * Switches the alarm off; the manager then stops monitoring it.
     */
    public void dropAlarm(ChartAlarm alarm) {
        if (alarm == null) {
            return;
        }
        alarm.setSelected(false);
        this.manager.addAlarmAndNotify(alarm);
        this.fireChanged();
    }
}
