/*
 * On execute, asks the recenterer given at construction, which must not be null, to update its
 * recentering status.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ViewSyncTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    ViewSyncTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    public void execute() {
        recenterer.updateRecenteringStatus();
    }
}
