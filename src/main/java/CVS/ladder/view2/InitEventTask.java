package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs the recenterer's initialisation on the book event thread.
 */
class InitEventTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private BooleanHolder settings;

    InitEventTask(PriceLadderRecenterer recenterer, BooleanHolder settings) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.settings = settings;
    }

    @Override
    protected void execute() {
        recenterer.performInit(settings);
    }
}
