package CVS.ComponentsV2.clock;

import CVS.LifecycleObject;

/**
 * Represents the clock setup state machine.
 */
class SetupStateMachine extends LifecycleObject
{
    // Clock is adding seconds.
    private boolean secondsEnabled;

    // The state.
    private SetupState state;

    /**
     * Creates the clock setup state machine.
     * @param secondsEnabled Have seconds hand enabled.
     */
    public SetupStateMachine(boolean secondsEnabled)
    {
        this.secondsEnabled = secondsEnabled;
        state               = SetupState.NOTHING_SET;
    }

    /**
     * Releases resources held by the setup state machine.
     */
    @Override
    public void release()
    {
        // Don't double release.
        if (isReleased())
            return;

        // Let the base do it's work.
        super.release();
    }

    /**
     * This is fixed at construction. It decides whether MINUTE_SET leads to SETTING_SECOND or
     * wraps back to SETTING_HOUR.
     */
    public boolean getSecondsEnabled()
    {
        return secondsEnabled;
    }

    /**
     * Gets the setup state.
     * @return The state.
     */
    public SetupState getState()
    {
        return state;
    }

    /**
     * Advances the clock setup state to the next step or starts the state machine properly.
     */
    public void advance()
    {
        // Only NOTHING_SET and the SET states move forward. In a SETTING state advance does
        // nothing, so repeated mouse-enter events cannot skip a step.
        switch(state)
        {
            case NOTHING_SET:
                state = SetupState.SETTING_HOUR;
                break;

            case HOUR_SET:
                state = SetupState.SETTING_MINUTE;
                break;

            case MINUTE_SET:
                if (secondsEnabled)
                {
                    state = SetupState.SETTING_SECOND;
                }
                else  // Hour comes first.
                {
                    state = SetupState.SETTING_HOUR;
                }
                break;

            case SECOND_SET:
                state = SetupState.SETTING_HOUR;
                break;
        }
    }

    /**
     * Sets the current state of the clock to the "XXX_SET" properly.
     */
    public void confirm()
    {
        // This has an effect only in a SETTING state. Any other state is kept.
        switch(state)
        {
            case SETTING_HOUR:
                state = SetupState.HOUR_SET;
                break;

            case SETTING_MINUTE:
                state = SetupState.MINUTE_SET;
                break;

            case SETTING_SECOND:
                state = SetupState.SECOND_SET;
                break;
        }
    }

    /**
     * Cancels the current setup.
     */
    public void cancel()
    {
        // Cancel steps back to the SET state before the current step, or to NOTHING_SET for the
        // hour. Outside SETTING states it does nothing.
        switch(state)
        {
            case SETTING_HOUR:
                state = SetupState.NOTHING_SET;
                break;

            case SETTING_MINUTE:
                state = SetupState.HOUR_SET;
                break;

            case SETTING_SECOND:
                state = SetupState.MINUTE_SET;
                break;
        }
    }

    /**
     * Completes the current setup.
     */
    public void complete()
    {
        // Same transitions as confirm. The controller uses this one for a skip, where no value is
        // applied.
        switch(state)
        {
            case SETTING_HOUR:
                state = SetupState.HOUR_SET;
                break;

            case SETTING_MINUTE:
                state = SetupState.MINUTE_SET;
                break;

            case SETTING_SECOND:
            state = SetupState.SECOND_SET;
                break;
        }
    }
};
