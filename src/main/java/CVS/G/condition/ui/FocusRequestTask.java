/*
 * Runnable task that, when executed, requests window focus for the overlay component held by the
 * given TreeMouseListener.
 */
package CVS.G.condition.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class FocusRequestTask extends RunnableTask {

    final TreeMouseListener listener;

    FocusRequestTask(TreeMouseListener listener) {
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.component.requestFocusInWindow();
    }

}
