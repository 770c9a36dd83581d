/*
 * Task the pad posts to the event thread to run its hide logic when hiding is requested from
 * another thread.
 */
package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

class HidePadTask extends RunnableTask {
    
    final ServerHistoryPad pad;
    
    HidePadTask(ServerHistoryPad pad) {
        super();
        
        this.pad = Objects.requireNonNull(pad);
    }

    @Override
    protected void execute() {
        pad.hidePad();
    }
}
