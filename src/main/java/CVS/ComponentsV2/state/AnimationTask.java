package CVS.ComponentsV2.state;

import CVS.util.ScheduledTask;

import java.awt.EventQueue;
import java.util.Objects;

/**
 * Repeating task of a WaitingWindow with an owner: the window shows while its owner, or a
 * component inside it, holds the focus, and hides otherwise.
 */
class AnimationTask extends ScheduledTask {
    final WaitingWindow owner;

    AnimationTask(WaitingWindow owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        EventQueue.invokeLater(() -> owner.showWindow(owner.isOwnerFocused(owner.getOwnerComponent())));
    }
}
