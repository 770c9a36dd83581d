package CVS.contract.lookup;

import CVS.util.RunnableTask;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Each tick queues the owner's text source on the Swing thread until cancelled.
 */
class RepeatScrollTask extends ScheduledTask {
    private RunnableTask scrollAction;
    final TooltipList owner;

    public RepeatScrollTask(TooltipList owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;

        scrollAction = owner.getTextSource();
    }

    /**
     * Besides stopping the ticks, hides the owner's tooltip and clears the action and the
     * owner's tooltipItem.
     */
    @Override
    public void cancel() {
        super.cancel();

        owner.hideTooltip();

        scrollAction = null;

        owner.tooltipItem = null;
    }

    @Override
    public void execute() {
        if (scrollAction != null) {
            SwingUtils.invokeLater(scrollAction);
        }
    }
}
