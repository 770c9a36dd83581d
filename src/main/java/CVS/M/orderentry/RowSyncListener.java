/*
 * Keeps the owner's alarm store in step with alarm events. Each update callback appends its alarm
 * only when it is not already present, and the removal callback takes it out. The value and
 * timestamp arguments are ignored. The blink task and the mouse handler also remove entries from
 * the same store.
 */
package CVS.M.orderentry;

import CVS.alarms.AlarmUpdateListener;
import CVS.alarms.EmailNotification;
import CVS.alarms.PriceAlarm;
import CVS.alarms.TimeAlarm;
import CVS.alarms.TradeSizeAlarm;
import CVS.alarms.VolumeAlarm;

import java.util.Objects;

/**
 * A listener of alarm events. Updated alarms that are not yet in the status item's list are added to it,
 * removed ones are taken out of it.
 */
class RowSyncListener implements AlarmUpdateListener {

    RowSyncListener(AlarmsStatusItem owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onPriceUpdate(PriceAlarm alarm, String value, String timeStamp) {
        // The indexOf check keeps each alarm in the store once, however many updates arrive for
        // it.
        if (owner.alarmsStore.indexOf(alarm) < 0) {
            owner.alarmsStore.add(alarm);
        }
    }

    @Override
    public void onVolumeUpdate(VolumeAlarm alarm, String value, String timeStamp) {
        if (owner.alarmsStore.indexOf(alarm) < 0) {
            owner.alarmsStore.add(alarm);
        }
    }

    @Override
    public void onTimeAlarm(TimeAlarm alarm) {
        if (owner.alarmsStore.indexOf(alarm) < 0) {
            owner.alarmsStore.add(alarm);
        }
    }

    @Override
    public void onTradeUpdate(TradeSizeAlarm alarm, String value, String timeStamp) {
        if (owner.alarmsStore.indexOf(alarm) < 0) {
            owner.alarmsStore.add(alarm);
        }
    }

    @Override
    public void onAlarmRemoved(EmailNotification alarm) {
        // Removal looks the alarm up by reference or equality in the store, whichever the store
        // uses, and is not limited to the four update types.
        owner.alarmsStore.remove(alarm);
    }

    final AlarmsStatusItem owner;
}
