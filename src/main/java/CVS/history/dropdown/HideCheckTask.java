package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

class HideCheckTask extends RunnableTask {
    
    final ServerHistoryPad pad;
    
    HideCheckTask(ServerHistoryPad pad) {
        super();
        
        this.pad = Objects.requireNonNull(pad);
    }
    
    @Override
    public void execute() {
        // Pause a bit before checking if the popup should be hidden.
        try {
            // The 400 ms delay gives the pointer time to move between the anchor and the pad. An
            // interrupt shortens the wait, but the idle check still runs.
            Thread.sleep(400);
        }
        catch(InterruptedException ignored) {}

        // Ask the pad to check if it should be hidden.
        pad.hideIfIdle();
    }
}
