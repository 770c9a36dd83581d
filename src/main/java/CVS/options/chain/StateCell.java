package CVS.options.chain;

import CVS.test.InstanceMonitor;

/*
 * Cell class forms part of the StateGrid object and tracks the
 * state of one cell: -2 is not started, -1 is started, and
 * advance() moves a started cell through 1, 2 and 3 back to
 * not started.
 */
class StateCell 
{
	/**
	 * Holds -2 not started, -1 started, or 1 to 3; setState can store any other byte.
	 */
	private byte state;
	private boolean changed;

	/*
	 * Construct a state cell in the not started state 
	 */
	public StateCell()
	{
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		state = -2;
		changed = false;
	}

        @Override
        protected void finalize() throws Throwable
        {
            InstanceMonitor.getInstance().onInstanceReleased(getClass());
            super.finalize();
        }

	/*
	 * Advance the cell to the next state in sequence until
	 * eventually resetting it to the not started state
	 */
	public void advance()
	{
		// Only started or stepped cells move: -1, 1, 2, 3, then -2. A not-started cell, or any
		// other value, stays as it is.
		switch (state)
		{
		case -1:		 //advance the started state to state 1 
			state = 1;
			changed = true;
			break;
		case 1:		 //advance the state to state 2 
			state=2;
			changed = true;
			break;
		case 2:		 //advance the state to state 3 
			state=3;
			changed = true;
			break;
		case 3:		 //advance the state to not started
			state=-2;
			changed = true;
			break;
		default:			// ignore anything else
			break;
		}
	}

	/*
	 * Force the cell to the started state 
	 */
	public void start()
	{
		state=-1;
		changed = true;
	}

        /**
         * Values outside the cycle stay fixed under advance until start or reset.
         */
        public void setState(byte newState)
        {
            state = newState;
            changed = true;
        }

	/*
	 * Reset the cell to the not started state 
	 */
	public void reset()
	{
		// changed is set only when the state really differs.
		if (state!=-2)
		{
			state=-2;
			changed = true;
		}
	}

	/*
	 * Get the current state of the cell monitor
	 */
	public byte getState()
	{
		return state;
	}
}
