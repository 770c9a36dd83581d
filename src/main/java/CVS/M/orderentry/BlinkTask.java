/*
 * Each run first drops alarms that have stopped running from the owner's store, then blinks the
 * alarm icon while any alarm remains, and hides it once the store is empty. The blink state lives
 * in this task's own fields, and the store is shared with the row listener and the mouse handler.
 */
package CVS.M.orderentry;

import CVS.alarms.EmailNotification;
import CVS.util.ScheduledTask;

import java.awt.Color;
import java.util.Objects;

class BlinkTask extends ScheduledTask {
    BlinkTask(AlarmsStatusItem owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        // drop alarms that are no longer running
        for (int i = owner.alarmsStore.size() - 1; i >=0; i--) {
            EmailNotification row = (EmailNotification) owner.alarmsStore.get(i);
            if (row != null && !row.isRunning()) {
                owner.alarmsStore.removeRange(i, 1);
            }
        }

        if (owner.alarmsStore.size() > 0) {
            // The icon toggles only after a run of ticks. From 0, the 12th call toggles it first,
            // because the count is reset to 0 and then incremented to 1. After that it toggles
            // every 11th call.
            if (tickCount > 10) {
                if (blinkOn) {
                    owner.alarmIcon.hide();
                } else {
                    owner.alarmIcon.show();
                }

                tickCount = 0;
                blinkOn = !blinkOn;
            }
            tickCount++;

        } else {
            if (blinkOn) {
                owner.alarmIcon.hide();
            }

        }

        // The glow colour is reapplied on every run, whether or not anything is blinking.
        owner.alarmIcon.setGlowColor(Color.YELLOW);
    }

    final AlarmsStatusItem owner;

    private boolean blinkOn = false; // toggled on each blink
    private int tickCount = 0;
}
