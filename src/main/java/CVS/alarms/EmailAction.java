/*
 * Swing action whose trigger passes the event's action command, plus the notification and alarm
 * type it was built with, to the owning BaseMenuFactory's handleAction.
 */
package CVS.alarms;

import CVS.alarm.AlarmType;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

public class EmailAction
    extends AbstractAction {
    private EmailNotification account;
    private AlarmType action;
    final BaseMenuFactory owner;

    public EmailAction(BaseMenuFactory factory, String actionCommand, String name, EmailNotification notification, AlarmType alarmType) {
        super(name);
        Objects.requireNonNull(factory);
        this.owner = factory;
        this.account = notification;
        this.action = alarmType;
        // "ActionCommandKey" is the standard Action command key, so buttons built from this action
        // report actionCommand in their events.
        this.putValue("ActionCommandKey", actionCommand);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        this.owner.handleAction(actionCommand, this.account, this.action);
    }
}
