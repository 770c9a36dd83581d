/*
 * Task the pad queues for the event thread to run its show logic when showing is requested from
 * another thread.
 */
package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowPadTask extends RunnableTask {
    
    final ServerHistoryPad pad;
    
    ShowPadTask(ServerHistoryPad pad) {
        super();
        
        this.pad = Objects.requireNonNull(pad);
    }

    @Override
    protected void execute() {
        pad.showPad();
    }
}
