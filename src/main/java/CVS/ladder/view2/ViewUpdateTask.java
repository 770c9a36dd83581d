/*
 * On execute, has the recenterer, required non-null at construction, perform a vertical recenter.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ViewUpdateTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    ViewUpdateTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    public void execute() {
        recenterer.performVerticalRecenter();
    }
}
