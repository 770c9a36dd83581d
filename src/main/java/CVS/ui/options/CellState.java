package CVS.ui.options;

import CVS.test.InstanceMonitor;

/** Describes the state of a single cell. The state is -2 when reset,
    -1 when pending, and 1, 2 or 3 in the later pending stages. You
    can set the pending state by invoking 'setPending()'.<P>

    From this moment on, you can advance and reset the state. You can
    advance the state three times. The fourth time advancing the state
    results in the reset state. Advancing a reset state does nothing.<P>

    A more generic way of performing those tasks is to invoke the
    'setState(newState)'.*/
    
class CellState{

    /** current state. The initial state is reset. The state is
        described by bytes. */
    private byte state;

    /** Flag that contains whether the state has changed since the
        last check. */
    private boolean changed;
	
    public CellState(){
        // Counts live instances for the instance monitor; finalize reports the release.
        InstanceMonitor.getInstance().onInstanceCreated(
            this.getClass()
        );
        // Starts in the reset state, with no change recorded.
        this.state = -2;	    
        this.changed = false;
    }

    protected void finalize() throws Throwable{
        InstanceMonitor.getInstance().onInstanceReleased(
            this.getClass()
        );
        super.finalize();
    }

    /** This function advances the cell state: pending (-1) becomes 1,
        1 becomes 2, 2 becomes 3, and 3 becomes reset (-2). Other
        states stay unchanged.*/
    public void advance(){
        // -2 and any value set through setState other than -1, 1, 2 or 3 stay as they are and
        // leave the change flag untouched. From pending, four calls return to reset.
        switch(state){
            case -1:
                state = 1;
                changed = true;
                return;
            case 1:
                state = 2;
                changed = true;
                return;
            case 2:
                state = 3;
                changed = true;
                return;
            case 3:
                state = -2;
                changed = true;
                return;
        }
    }

    /** This method sets the state to pending*/
    public void setPending(){
        state = -1;
        changed = true;
    }

    /** Sets any state indeed*/
    public void setState(byte state){
        // Marks a change even when the value is the same; any byte is accepted, not only the known
        // states.
        this.state = state;
        changed = true;
    }

    /** Resets the state of this cell*/
    public void reset(){
        // only mark a change when the state was not reset yet
        if (state != -2) {
            // Resetting an already reset cell leaves the change flag alone.
            state = -2;
            changed = true;
        }
    }

    /** Gets the state of the cell: reset (-2), or one of the
        pending states.*/
    public byte getState(){return state;}
	
} // end of class: cell state
