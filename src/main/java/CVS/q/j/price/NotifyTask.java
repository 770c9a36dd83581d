/*
 * Timer task that, when it fires, calls onChange on the owning DelayedNotifier's current listener;
 * the notifier schedules it after selection changes.
 */
package CVS.q.j.price;

import CVS.util.ScheduledTask;

import java.util.Objects;

class NotifyTask extends ScheduledTask {

    NotifyTask(DelayedNotifier owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }


    @Override
    public void execute() {

        owner.listener.onChange();
    }


    final DelayedNotifier  owner;
}
