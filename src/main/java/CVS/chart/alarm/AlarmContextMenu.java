/*
 * Context menu for chart alarms. On top of the general alarm entries from AlarmMenu, it adds a
 * creation panel preset with the chart period and name, and one submenu per alarm in the given
 * list. Chart-alarm commands are handled here by opening a modal AlarmDialog and writing the
 * result to the shared ChartAlarmsManager store; all other alarm types go to the superclass.
 */
package CVS.chart.alarm;

import CVS.alarms.AlarmCreationPanel;
import CVS.alarms.AlarmItemMenu;
import CVS.alarms.AlarmMenu;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;

import java.awt.Component;

import javax.swing.JMenu;

public class AlarmContextMenu extends AlarmMenu {
    private ObjectListView alarms;
    private ChartAlarmsManager store;
    /**
     * mnemonic and shortcut are passed to every AlarmDialog, and to the add panel as chart period
     * and name.
     */
    private char mnemonic;
    private String shortcut;

    public AlarmContextMenu(String owner, Contract market,
                            ObjectListView pPrices, ObjectListView pPrice,
                            ObjectListView atmStrike, ObjectListView alarms,
                            char mnemonic, String shortcut) {
        super(owner, market, pPrices, pPrice, atmStrike, false);
        this.alarms = alarms;
        store = ChartAlarmsManager.getInstance();
        this.mnemonic = mnemonic;
        this.shortcut = shortcut;
        // The fields are assigned before populateMenu so that the overrides below can read them;
        // anything the super constructor invokes still sees them null or zero.
        populateMenu();
    }

    @Override
    protected Component createAddItem() {
        AlarmCreationPanel it =
                new AlarmCreationPanel(Messages.getMessage("General", "Add Alarm"),
                        getMarket(), true, false);
        it.setChartPeriod(mnemonic);
        it.setChartName(shortcut);
        it.setFont(getFont2());
        return it;
    }

    @Override
    protected void addAlarmItems() {
        super.addAlarmItems();
        // The separator and the per-alarm submenus appear only when the list has entries, and each
        // submenu is titled with its alarm's rule expression.
        if (alarms != null && alarms.size() > 0) {
            addSeparator();
            for (ChartAlarm alarm : (Iterable<ChartAlarm>) alarms) {
                JMenu menu = new AlarmItemMenu(this,
                        alarm.getRule().toExpression(), alarm);
                menu.setFont(getFont2());
                add(menu);
            }
        }
    }

    @Override
    protected void handleAction(String command, EmailNotification target,
                                AlarmType type) {
        if (type == AlarmType.CHART_ALARM) {
            // The target is cast before the command is checked, so for CHART_ALARM it must be a
            // ChartAlarm or null. Unrecognized commands are ignored.
            ChartAlarm alarm = (ChartAlarm) target;
            if ("Add Alarm".equals(command)) {
                addAlarm();
            } else {
                if ("Edit Alarm".equals(command)) {
                    addAlarm((ChartAlarm) target);
                } else {
                    if ("Delete Alarm".equals(command)) {
                        store.removeAlarm2(alarm);
                    }
                }
            }
        } else {
            super.handleAction(command, target, type);
        }
    }

    private void addAlarm() {
        // Unlike the edit path below, no existing alarm is passed, and the dialog is given the
        // current market before it is shown.
        AlarmDialog dialog =
                new AlarmDialog(null, AlarmType.CHART_ALARM, mnemonic, shortcut,
                        null);
        dialog.applyChanges(getMarket());
        dialog.showDialog(this, true);
        if (dialog.isAccepted()) {
            ChartAlarm chartAlarm = (ChartAlarm) dialog.getAlarm();
            // New and edited alarms are stored with sent set, which the settings panel shows as
            // its disable box cleared.
            chartAlarm.setSent(true);
            store.addAlarm2(chartAlarm);
        }
        // The dialog is released whether or not the user accepted.
        dialog.release();
    }

    private void addAlarm(ChartAlarm alarm) {
        AlarmDialog dialog =
                new AlarmDialog(alarm, AlarmType.CHART_ALARM, mnemonic, shortcut, null);
        // The enabled state is captured first, so a cancelled edit re-selects only an alarm that
        // was on.
        boolean active = alarm.isEnabled();
        // the alarm is switched off while it is being edited
        if (active) {
            alarm.setSelected(false);
        }
        dialog.showDialog(this, true);
        if (dialog.isAccepted()) {
            ChartAlarm newAlarm = (ChartAlarm) dialog.getAlarm();
            newAlarm.setSent(true);
            // The store swaps the edited alarm for the dialog's result; the original is not
            // re-selected on this path.
            store.replaceAlarm(alarm, newAlarm);
        } else {
            if (active) {
                alarm.setSelected(true);
            }
        }
        dialog.release();
    }
}
