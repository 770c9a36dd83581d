/*
 * A RunnableTask whose execute calls hideDepth on the recenterer given at construction, which must
 * not be null.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ViewCenterTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    ViewCenterTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    public void execute() {
        recenterer.hideDepth();
    }
}
