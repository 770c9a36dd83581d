package CVS.history.dropdown;

import CVS.ComponentsV2.listener.MouseOverListener;

import java.util.Objects;

class PadHoverListener
implements MouseOverListener {
    
    final ServerHistoryPad pad;
    
    PadHoverListener(ServerHistoryPad pad) {
        this.pad = Objects.requireNonNull(pad);
    }
    
    
    /**
     * The pointer has entered the pad.
     */
    @Override
    public void onEntered() {
        // Entering only refreshes the pad flag, and no hide check is scheduled.
        pad.updatePadHover();
    }
    
    /**
     * The pointer has exited the pad.
     */
    @Override
    public void onExited() {
        // Exiting refreshes the flag and also schedules a delayed hide check.
        pad.refreshPadHover();
    }
}
