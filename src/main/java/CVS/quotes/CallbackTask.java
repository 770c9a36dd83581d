/*
 * Scheduled task whose execution asks its required, non-null NewsApi2 owner to refresh its news.
 */
package CVS.quotes;

import java.util.Objects;

import CVS.util.ScheduledTask;

class CallbackTask extends ScheduledTask {

    final NewsApi2 owner;

    CallbackTask( NewsApi2 anOwner ) {
        super();
        Objects.requireNonNull(anOwner);
        owner = anOwner;
    }

    @Override
    public void execute() {
        owner.refreshNews();
    }
}
