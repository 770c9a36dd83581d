/*
 * Task that calls the panel's stopBlink; HighlightPanel runs it on the Swing event thread through
 * invokeAndWait.
 */
package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

class StopBlinkTask extends RunnableTask {
    final HighlightPanel owner;

    StopBlinkTask(final HighlightPanel owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        this.owner.stopBlink();
    }
}
