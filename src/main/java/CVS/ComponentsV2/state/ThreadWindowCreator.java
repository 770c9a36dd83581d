/*
 * Builds the waiting window for a WaitingThread from the thread's descriptor, storing it in the
 * thread's window field when executed.
 */
package CVS.ComponentsV2.state;

import CVS.util.RunnableTask;

import java.util.Objects;

class ThreadWindowCreator extends RunnableTask {

    final WaitingThread thread;

    ThreadWindowCreator(WaitingThread thread) {
        Objects.requireNonNull(thread);
        this.thread = thread;
    }

    @Override
    public void execute() {
        thread.window = new WaitingWindow(thread.descriptor);
    }
}
