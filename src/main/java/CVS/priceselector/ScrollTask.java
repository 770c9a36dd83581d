/*
 * Event-thread task that ScrollThread queues on each tick; it fires the arrow button's repeat
 * action.
 */
package CVS.priceselector;

import CVS.util.RunnableTask;

import java.util.Objects;

class ScrollTask extends RunnableTask {
    final ScrollThread thread;

    ScrollTask(ScrollThread thread) {
        Objects.requireNonNull(thread);
        this.thread = thread;
    }

    @Override
    public void execute() {
        this.thread.button.fireRepeat();
    }
}
