package CVS.connection;

/**
 * A simple state machine driven by boolean pulses, with a pulse counter.<br>
 * In {@link #STATE_ON_POSITIVE} and {@link #STATE_OFF} the machine switches to
 * the other of these two states after {@link #DELAY} negative pulses. A
 * positive pulse moves it to {@link #STATE_ON_DOUBLE} or
 * {@link #STATE_OFF_DOUBLE}, from which a negative pulse returns it to
 * {@link #STATE_ON_POSITIVE}.
 */
class StateMachine
{
    /** The number of negative pulses before changing internal state */
    public static final int DELAY = 2;
    /** Initial state */
    public static final int STATE_ON = 0;
    public static final int STATE_ON_POSITIVE = 1;
    public static final int STATE_ON_DOUBLE = 2;
    public static final int STATE_OFF = 3;
    public static final int STATE_OFF_DOUBLE = 4;

    /** The current state of the machine */
    private int state;
    /** The count for state loop back */
    private int count;

    /**
     * Constructs a new state machine in its initial state
     */
    public StateMachine()
    {
        reset();
    }

    /**
     * Reset to start conditions
     */
    public void resetState()
    {
        reset();
    }

    /**
     * Get the current state
     * 
     * @return {@link #STATE_ON} if the current state is STATE_ON<br>
     *         {@link #STATE_ON_POSITIVE} if the current state is
     *         STATE_ON_POSITIVE<br>
     *         {@link #STATE_ON_DOUBLE} if the current state is STATE_ON_DOUBLE<br>
     *         {@link #STATE_OFF} if the current state is STATE_OFF<br>
     *         {@link #STATE_OFF_DOUBLE} if the current state is STATE_OFF_DOUBLE
     */
    public int getState()
    {
        return state;
    }

    public void reset()
    {
        state = STATE_ON;
        count = 0;
    }

    /**
     * Accepts any int without checking, and the counter restarts at zero.
     */
    public void setState(int newState)
    {
        state = newState;
        count = 0;
    }

    /**
     * Advance to the next state according to the received pulse.
     * 
     * @param pulseValue
     *            - The received pulse
     * @return The new state of the machine
     */
    public int advance(boolean pulseValue)
    {
        // Any pulse moves STATE_ON to STATE_ON_POSITIVE. Unknown values set through setState stay
        // unchanged.
        switch (state)
        {
            case STATE_ON :
                state = STATE_ON_POSITIVE;
                break;
            case STATE_ON_POSITIVE :
                if (pulseValue)
                {
                    state = STATE_ON_DOUBLE;
                }
                else
                {
                    // A positive pulse does not clear the count, so negatives on either side of a
                    // double state add up. Negative (count 1), positive (DOUBLE), negative (back,
                    // count 1), negative (count 2) reaches STATE_OFF.
                    count++;
                    if (count == DELAY)
                    {
                        count = 0;
                        state = STATE_OFF;
                    }
                }
                break;
            case STATE_ON_DOUBLE :
                if (!pulseValue)
                {
                    state = STATE_ON_POSITIVE;
                }
                break;
            case STATE_OFF :
                if (pulseValue)
                {
                    state = STATE_OFF_DOUBLE;
                }
                else
                {
                    count++;
                    if (count == DELAY)
                    {
                        count = 0;
                        state = STATE_ON_POSITIVE;
                    }
                }
                break;
            // Leaving STATE_OFF_DOUBLE goes to STATE_ON_POSITIVE, not back to STATE_OFF, and keeps
            // any count gathered in STATE_OFF.
            case STATE_OFF_DOUBLE :
                if (!pulseValue)
                {
                    state = STATE_ON_POSITIVE;
                }
                break;
            default :
                break;
        }
        return state;
    }

    /**
     * Switches between {@link #STATE_ON_POSITIVE} and {@link #STATE_OFF};
     * other states are left unchanged.
     * 
     * @return The new state of the machine after the step
     */
    public int toggle()
    {
        // Clears the counter so the next DELAY negative pulses are counted from the new state.
        switch (state)
        {
            case STATE_ON_POSITIVE :
                count = 0;
                state = STATE_OFF;
                break;
            case STATE_OFF :
                count = 0;
                state = STATE_ON_POSITIVE;
                break;
            default :
                // ignore
                break;
        }
        return state;
    }
}
