/*
 * Relays alarm events to its ConditionAlarms owner. A failed event makes the owner recompute and
 * announce the bound for that alarm's side. A queued event reports the alarm as an enabled
 * addition or removal depending on its current enabled flag. The other five callbacks are ignored.
 */
package CVS.alarms;

import java.util.Objects;

class ConditionAlarmListener implements EmailNotificationListener {
    final ConditionAlarms owner;

    ConditionAlarmListener(ConditionAlarms owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onFailed(EmailNotification alarm) {
        // The cast means only PriceAlarm instances may carry this listener; any other notification
        // throws ClassCastException.
        owner.updateBounds( (PriceAlarm)alarm );
    }

    @Override
    public void onQueued(EmailNotification alarm) {
        if( alarm.isEnabled() ) {
            owner.onEnabledAlarmAdded();
        }else {
            owner.onEnabledAlarmRemoved();
        }
    }

    @Override
    public void onSent(EmailNotification alarm) {
    }

    @Override
    public void onRemoved(EmailNotification notification) {
    }

    @Override
    public void onStarted(EmailNotification notification) {
    }

    @Override
    public void onFinished(EmailNotification notification) {
    }

    @Override
    public void onUpdated(EmailNotification notification) {
    }
}
