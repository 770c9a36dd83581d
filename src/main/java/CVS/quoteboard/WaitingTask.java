/*
 * WaitingThread whose work is only to wait: doWork sleeps in 100 ms steps until the task is
 * released, so release is noticed up to about 100 ms late. The task argument is checked non-null
 * but not kept.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;
import java.util.Objects;

class WaitingTask extends WaitingThread {

    @Override
    public boolean isReleased() {
        return super.isReleased();
    }

    WaitingTask(CellContractsTask cellpanel, Component p_Component, String s) {
        super(p_Component, s);
        Objects.requireNonNull(cellpanel);
    }

    // Polls until released; an interrupted sleep ends the wait.
    @Override
    public void doWork() {
        while (!isReleased()) {
            try {
                Thread.sleep(100L);
            } catch (Throwable throwable) {
                break;
            }
        }
    }
}
