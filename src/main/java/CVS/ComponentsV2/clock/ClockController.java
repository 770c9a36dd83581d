package CVS.ComponentsV2.clock;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

// Description: The clock controller handles the different states that the time setup
//              progresses through.  It is also responsible for manipulating the different
//              time variables to generate the appropriate display.

/**
 * Represents the clock controller responsible for state transition.
 */
class ClockController extends LifecycleObject
{
    // The setup state.
    private SetupState state;

    // The hand being set.
    private ClockHand hand;

    // The current hand value.
    private int value;

    // The mouse handler.
    private MouseHandler mouseHandler;

    // The clock setup state machine.
    private SetupStateMachine setupMachine;

    // The clock we are controlling.
    private AnalogClock clock;

    /**
     * Creates a new controller for the specified analog clock.
     * @param clock The clock to control.
     */
    public ClockController(AnalogClock clock)
    {
        // All members.
        this.clock    = clock;
        // Seconds are offered only for the TIME_HH_MM_SS format, so the clock's time format must
        // already be set.
        setupMachine  = new SetupStateMachine(clock.getTimeFormat() == TimeFormat.TIME_HH_MM_SS);
        mouseHandler  = new MouseHandler(this);

        // Track mouse messages
        clock.addMouseListener(mouseHandler);
        // The handler is registered on both listener lists, and release removes it from both.
        clock.addMouseMotionListener(mouseHandler);

        // All the defaults.
        this.state  = SetupState.NOTHING_SET;
        // This matches the machine's NOTHING_SET start, so nothing is highlighted until the mouse
        // enters.
        this.hand   = ClockHand.HOUR;
        this.value  = 0;
    }

    /**
     * Releases resources held by the clock controller.
     */
    @Override
    public void release()
    {
        // Don't double release.
        if (isReleased())
            return;

        // Shutdown the state machine.
        setupMachine.release();

        // Disconnect from the clock.
        if (clock != null)
        {
            clock.removeMouseMotionListener(mouseHandler);
            clock.removeMouseListener(mouseHandler);

            // Cleared so the disconnect above runs only once.
            clock = null;
        }

        // Let the base do it's work.
        super.release();
    }

    /**
     * Advances the setup and previews the value selected by the mouse location.
     * @param x X-coordinate of the mouse.
     * @param y Y-coordinate of the mouse.
     */
    final void beginPreview(int x, int y)
    {
        try
        {
            // Advance the state machine
            setupMachine.advance();
            // paintComponent reads this cached state, so it is refreshed after every machine
            // transition and before repainting.
            state = setupMachine.getState();

            // Setting the hour
            if (state == SetupState.SETTING_HOUR)
            {
                // Calculate the hour to show labelled "preview" hour.
                hand  = ClockHand.HOUR;
                // Hours are 0..11, binned from the minute by 5, e.g. minute 58 gives hour 11.
                // Seconds reuse the minute mapping because both use the 60-step dial.
                value = hourFromLocation(x, y);

                // Paint the hour and minute hands properly
                clock.repaint();
            }

            // Setting the minute
            else if (state == SetupState.SETTING_MINUTE)
            {
                // Calculate the minute to show labelled "preview" minute.
                hand  = ClockHand.MINUTE;
                value = minuteFromLocation(x, y);

                // Paint the minute hand properly.
                clock.repaint();
            }
            else if (state == SetupState.SETTING_SECOND)
            {
                // Calculate the second to show labelled "preview" minute.
                hand  = ClockHand.SECOND;
                value = minuteFromLocation(x, y);

                // Paint the minute hand properly.
                clock.repaint();
            }
            else
                return;

            // Notify the listeners.
            clock.getSetupNotifier().notifySetupPrepared(hand, value);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - mouse entered");
        }
    }

    /**
     * Perform clock hand preview updates
     * @param x X-coordinate of the mouse.
     * @param y Y-coordinate of the mouse.
     */
    final void updatePreview(int x, int y)
    {
        // This does not advance the machine. Moving in a SET state changes nothing and notifies no
        // one.
        try
        {
            // Update the state to preview the correct hand.
            state = setupMachine.getState();

            // Setting the hour
            if (state == SetupState.SETTING_HOUR)
            {
                // Calculate the hour to show labelled "preview" hour.
                hand  = ClockHand.HOUR;
                value = hourFromLocation(x, y);

                // Paint the hour and minute hands properly
                clock.repaint();
            }

            // Setting the minute
            else if (state == SetupState.SETTING_MINUTE)
            {
                // Calculate the minute to show labelled "preview" minute.
                hand  = ClockHand.MINUTE;
                value = minuteFromLocation(x, y);

                // Paint the minute hand properly.
                clock.repaint();
            }
            else if (state == SetupState.SETTING_SECOND)
            {
                // Calculate the second to show labelled "preview" minute.
                hand  = ClockHand.SECOND;
                value = minuteFromLocation(x, y);

                // Paint the minute hand properly.
                clock.repaint();
            }
            else
                return;

            // Notify the listeners.
            clock.getSetupNotifier().notifySetupPrepared(hand, value);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - mouse moved");
        }
    }

    /**
     * End hand preview updates.
     */
    final void endPreview()
    {
        // Back out of state.
        setupMachine.cancel();

        // Cancel runs before the try and whatever the state is. Listeners get a cancel for the
        // last hand even when the machine had nothing to undo.
        try
        {
            // Move the state to reflect the appropriate hand of the clock we should paint.
            state = setupMachine.getState();
            clock.repaint();

            // Notify setup canceled.
            clock.getSetupNotifier().notifySetupCanceled(hand);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - mouse exited");
        }
    }

    /**
     * Commit the value.
     * @param x X-coordinate of the mouse.
     * @param y Y-coordinate of the mouse.
     */
    final void commitValue(int x, int y)
    {
        // See if the state machine is in the correct state to handle setup commit.
        SetupState   currentState   = setupMachine.getState();
        // Only a SETTING state accepts a click. After the last step a click does nothing until the
        // mouse leaves and re-enters, which restarts at the hour.
        boolean ready = (currentState == SetupState.SETTING_HOUR)   ||
                        (currentState == SetupState.SETTING_MINUTE) ||
                        (currentState == SetupState.SETTING_SECOND);

        // If not ready, don't.
        if (!ready)
            return;

        // Commit the change to the state machine.
        setupMachine.confirm();

        try
        {
            // Move the state to reflect the appropriate hand of the clock we should paint.
            state = setupMachine.getState();

            // Setting the hour
            if (state == SetupState.HOUR_SET)
            {
                // Calculate the hour to show labelled "dest" hour.
                hand  = ClockHand.HOUR;
                // The value comes from the click point itself, not from the last preview.
                value = hourFromLocation(x, y);
                clock.repaint();

                // Set the display.
                clock.setHour(value);
                // Committing an hour resets the minute to 0, so the hour hand shows no creep until
                // a minute is set.
                clock.setMinute(0);
            }

            // Setting the minute
            else if (state == SetupState.MINUTE_SET)
            {
                // Calculate the minute to show labelled "dest" minute.
                hand  = ClockHand.MINUTE;
                value = minuteFromLocation(x, y);
                clock.repaint();

                // Set the display.
                clock.setMinute(value);
            }

            // Setting the second
            else if (state == SetupState.SECOND_SET)
            {
                // Calculate the second to show labelled "dest" minute.
                hand  = ClockHand.SECOND;
                value = minuteFromLocation(x, y);
                clock.repaint();

                // Set the display.
                clock.setSecond(value);
            }
            else
                return;

            // Notify setup completed.
            clock.getSetupNotifier().notifySetupCompleted(hand, value);

            // Reconnect to the hand we are intending to set.  (To be done for hour and minute).
            if ((state == SetupState.HOUR_SET) ||
                ((state == SetupState.MINUTE_SET) && setupMachine.getSecondsEnabled()))
            {
                // The next step starts at once, without a new mouse-enter. HOUR_SET goes on to
                // minutes, and MINUTE_SET goes on to seconds only when they are enabled.
                beginPreview(x, y);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - left mouse clicked");
        }
    }

    /**
     * Confirm the value of a clock hand.
     * @param x X-coordinate of the mouse.
     * @param y Y-coordinate of the mouse.
     */
    final void confirmValue(int x, int y)
    {
        // Complete the state machine.
        setupMachine.complete();

        // The clock's time is not touched here. The machine moves to the SET state as if the value
        // had been committed, and from HOUR_SET, or from MINUTE_SET when seconds are enabled, the
        // next step starts.
        try
        {
            // Move the state to reflect the appropriate hand of the clock we should paint.
            state = setupMachine.getState();
            clock.repaint();

            // Notify setup skipped.
            clock.getSetupNotifier().notifySetupSkipped(hand);

            // Reconnect to the hand we are intending to set.  (To be done for hour and minute).
            if ((state == SetupState.HOUR_SET) || ((state == SetupState.MINUTE_SET) && setupMachine.getSecondsEnabled()))
            {
                beginPreview(x, y);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - right mouse clicked");
        }
    }

    /**
     * Gets the current clock setup state.
     * @return The state.
     */
    public SetupState getState()
    {
        return state;
    }

    /**
     * Gets the current hand of the clock.
     * @return The hand.
     */
    public ClockHand getHand()
    {
        return hand;
    }

    /**
     * Gets the current value of the clock hand.
     * @return The value.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Determines the hour selected by the specifed location.
     * @param  x The x component of the location
     * @param  y The y component of the location
     * @return The hour not meant to scale (0..11).
     */
    private int hourFromLocation(int x, int y)
    {
        // Translate the location to minutes and divide by 5 (bin).
        return minuteFromLocation(x, y) / 5;
    }

    /**
     * Determines the second/minute selected by the specifed location.
     * @param  x The x component of the location
     * @param  y The y component of the location
     * @return The minute not meant to scale (0..59).
     */
    private int minuteFromLocation(int x, int y)
    {
        // Perform the operation
        int minute = 0;

        try
        {
            // Perform the operation
            int w  = clock.getWidth();
            int h  = clock.getHeight();
            int cx = w >> 1;
            int cy = h >> 1;

            // We take the centers of the components and arrange that as the origin (0, 0)
            // to find the cartesian coordinate.
            int rx = x - cx;
            // Offsets are in screen pixels from the component center, and ry is negative above the
            // center.
            int ry = y - cy;

            // Find the radius from the origin.
            double r  = Math.sqrt((double)Math.abs(rx) * Math.abs(rx) + (double)Math.abs(ry) * Math.abs(ry));
            // acos of |rx| / r gives the angle from the horizontal axis in 0..90 degrees. A point
            // at the exact center gives 0 and falls to the last branch, which is minute 0.
            double ar = (Double.compare(r, 0) == 0) ? 0 : Math.acos(Math.abs(rx) / r);
            // Adding 3 before dividing by 6 rounds to the nearest 6-degree step. For example, rx =
            // 10 and ry = -10 give a = 45, shifted 48 and b = 8 in the upper-right branch, then
            // (60 - (8 - 15)) % 60 = 7. Points on an axis take fixed values: right 15, top 0, left
            // 45, bottom 30. The result is always 0..59.
            int    a  = (int)Math.round(Math.toDegrees(ar));

            // Alter the angle into a coordinate in the first quadrant.
            double shifted = (a % 90) + 3.0;

            // Find the nearest, above coordinate.
            int b = (int)Math.floor(shifted / 6.0);

            // In the first quadrant, quantization will give us either 0 or 15.
            if ((rx > 0) && (ry < 0))
                b = b;         // 0..15
            else if ((rx > 0) && (ry > 0))
                b = 60 - b;     // 45..60
            else if (rx > 0)
                b = 0;         // 60/0
            else if ((rx < 0) && (ry < 0))
                b = 30 - b;  // 15..30
            else if ((rx < 0) && (ry > 0))
                b = 30 + b;  // 30..45
            else if (rx < 0)
                b = 30;        // 30
            else if (ry < 0)
                b = 15;        // 15
            else if (ry > 0)
                b = 45;        // 45
            else
                b = 15;        // 15

            // Move them to a meaunfull minute of 3 oclock.
            b = (60 - (b - 15)) % 60;

            // This is the second/minute.
            minute = b;
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - determine value for location");
        }

        // This is the minute of the data.
        return minute;
    }

}
