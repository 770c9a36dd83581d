/*
 * Turns the end of a data-loading action that carries an account into a reload request on the
 * owning pane's scheduler; other action endings are ignored. The pane registers it only in
 * foreground mode.
 */
package CVS.trades.recap;

import CVS.orderentry2.AccountDescription;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class ModelListener extends NoOpParkCareListener {
    final ContentPane owner;

    ModelListener(ContentPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void fireActionEnded(EventType type, Object param) {
        if (type == EventType.LOADING_DATA
                && param instanceof AccountDescription) {
            if (owner.reloadScheduler != null) {
                owner.reloadScheduler.scheduleReload();
            }
        }
    }
}
