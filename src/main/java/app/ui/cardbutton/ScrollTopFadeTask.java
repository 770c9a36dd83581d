/*
 * Tick scheduled on the timer for the scroll-top fade. Each execution passes the owner's
 * progressionTask to SwingUtils.invokeLater instead of calling the button directly.
 */
package app.ui.cardbutton;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class ScrollTopFadeTask extends ScheduledTask {

    final CardScrollTopButton owner;

    ScrollTopFadeTask(CardScrollTopButton owner) {

        this.owner = Objects.requireNonNull(owner);

    }

    @Override
    public void execute() {

        SwingUtils.invokeLater(owner.progressionTask);

    }

}
