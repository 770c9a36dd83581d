/*
 * Runnable that advances its button's transparency animation by one step each time it runs.
 * ScrollTopFadeTask queues it through SwingUtils.invokeLater.
 */
package app.ui.cardbutton;

import CVS.util.RunnableTask;

import java.util.Objects;

class ScrollTopProgressionTask extends RunnableTask {

    final CardScrollTopButton owner;

    ScrollTopProgressionTask(CardScrollTopButton owner) {

        this.owner = Objects.requireNonNull(owner);

    }

    @Override
    protected void execute() {

        owner.performTransparencyProgression();

    }

}
