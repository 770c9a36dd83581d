package CVS.chart.ui2;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * One tick that sees dirty arms a refresh. A later tick with no new change performs it.
 */
class BufferRefresh extends ScheduledTask {

    final MatrixView owner;

    BufferRefresh(MatrixView view) {
        Objects.requireNonNull(view);
        this.owner = view;
    }

    @Override
    public void execute() {
        synchronized (owner.lock) {

            if (!owner.dirty && !owner.awaitingRefresh) {
                // nothing changed, bail immediately
                return;
            }

            // Any new change clears the idle count and restarts the wait.
            if (owner.dirty) {

                owner.idleTicks = 0;
                owner.awaitingRefresh = true;
                owner.dirty = false;

            } else if (owner.awaitingRefresh) {
                // we have pending refresh work to do. there must
                // have been a period of time where there was no
                // activity to allow us to do work

                owner.idleTicks++;
                // refreshView runs while holding the lock, so a scroll that sets dirty meanwhile
                // waits until it finishes.
                if (owner.idleTicks >= 1) {

                    // there was a period without change. lets proceed
                    owner.host.getMatrixView().bufferData();

                    // reset our status - we are no longer awaiting refresh
                    owner.idleTicks = 0;
                    owner.awaitingRefresh = false;
                }

            }

        }
    }
}
