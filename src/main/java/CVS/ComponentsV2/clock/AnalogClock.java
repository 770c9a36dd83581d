package CVS.ComponentsV2.clock;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Swing clock face that draws hour marks and hands and lets the user set the time with the mouse
 * through its ClockController. A hand being previewed is drawn from the controller's value in the
 * highlight color, not from the stored time.
 */
public class AnalogClock extends ComponentPanel
{
    // The hour (0..11).
    private int hour;

    // The minute (0..59).
    private int minute;

    // The second (0..59).
    private int second;

    // The clock background color
    private Color backgroundColor;

    // The clock mark color.
    private Color markColor;

    // The clock highlight color (for when setting the time).
    private Color highlightColor;

    // The setup change notifier.
    private SetupNotifier setupNotifier;

    // The clock controller.
    private ClockController controller;

    // Format of the time display.
    private TimeFormat timeFormat;

    /**
     * Creates a new analog clock component.
     * @param  timeFormat      The format of the time display.
     * @param  backgroundColor The clock background color.
     * @param  markColor       The clock mark color.
     * @param  highlightColor  The clock highlight color.
     */
    public AnalogClock(TimeFormat timeFormat, Color backgroundColor, Color markColor, Color highlightColor)
    {
        // The time format must be assigned before the controller is created below, because the
        // controller reads it to decide whether a seconds step exists.
        this.timeFormat      = timeFormat;
        this.backgroundColor = backgroundColor;
        this.markColor       = markColor;
        this.highlightColor  = highlightColor;

        hour   = 0;
        minute = 0;
        second = 0;

        // The clock background has the background color
        setBackground(backgroundColor);

        moveBy(200, 200);

        // Create the members.
        setupNotifier = new SetupNotifier();
        // Created last so that the time format and other fields are in place when the controller
        // reads them and attaches its mouse listeners.
        controller    = new ClockController(this);
    }

    @Override
    public void dispose()
    {
        // Don't double release.
        if (canClose())
            return;

        // Release the members.
        setupNotifier.release();
        controller.release();

        // Let the base class do it's job.
        super.dispose();
    }

    /**
     * Gets the time format.
     * @return The time format.
     */
    public TimeFormat getTimeFormat()
    {
        return timeFormat;
    }

    /**
     * Sets the current hour. (0..24)
     * @param hour The hour.
     */
    public void setHour(int hour)
    {
        // Values outside 0..24 are dropped silently, with no repaint.
        if ((hour < 0) || (hour > 24))
            return;

        // See if we should drop to AM hours.
        if ((hour > 12) && (hour <= 24))
            hour -= 12;

        // If we reach the boundary of the upper cutoff, push to AM again.
        if (hour == 12)
            hour = 0;

        // The stored hour is always 0..11. 13..24 map to 1..12, and 12 maps to 0, so 0, 12 and 24
        // all put the hand at the top.
        this.hour = hour;

        // Indicate the display needs to be updated.
        repaint();
    }

    /**
     * Sets the current minute. (0..59)
     * @param minute The minute.
     */
    public void setMinute(int minute)
    {
        // Out-of-range minutes are ignored, with no repaint.
        if ((minute < 0) || (minute > 59))
            return;

        this.minute = minute;

        // Indicate the display needs to be updated.
        repaint();
    }

    /**
     * Sets the current second. (0..59)
     * @param second The second.
     */
    public void setSecond(int second)
    {
        if ((second < 0) || (second > 59))
            return;

        this.second = second;

        // Indicate the display needs to be updated.
        repaint();
    }

    /**
     * Paints the clock face.
     * @param  g The Graphics object.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        // Call the base class to facilitate other components.
        super.paintComponent(g);

        // Any failure while painting is reported and swallowed, so it does not escape into the
        // Swing paint cycle.
        try
        {
            // Extract the center coordinates and total size.
            int width  = getWidth();
            int height = getHeight();
            // Halving by shift gives the integer center, e.g. a width of 201 gives cx = 100. The
            // face radius is 40% of the shorter side, e.g. 200 x 150 gives 60.
            int cx     = width  >> 1;
            int cy     = height >> 1;

            // Calculate the radius of the face to use for the hour marks.
            int radius = (int)Math.round(0.4 * Math.min(width, height));

            // Draw the clock face.
            paintFace(g, cx, cy, radius);

            // Draw the hands, the one being set last and highlighted.
            SetupState state = controller.getState();
            ClockHand  hand  = controller.getHand();

            // The state and the hand must both match before a hand is highlighted. Once the state
            // is a *_SET one, all hands are painted normally. The highlighted hand is painted last
            // so it lies on top of the others.
            if ((state == SetupState.SETTING_HOUR) && (hand == ClockHand.HOUR))   // Hour
            {
                paintMinuteHand(g, cx, cy, radius, false);
                paintSecondHand(g, cx, cy, radius, false);
                paintHourHand(g, cx, cy, radius, true);
            }
            else if ((state == SetupState.SETTING_MINUTE) && (hand == ClockHand.MINUTE))  // Minute
            {
                paintHourHand(g, cx, cy, radius, false);
                paintSecondHand(g, cx, cy, radius, false);
                paintMinuteHand(g, cx, cy, radius, true);
            }
            else if ((state == SetupState.SETTING_SECOND) && (hand == ClockHand.SECOND)) // Second
            {
                paintHourHand(g, cx, cy, radius, false);
                paintMinuteHand(g, cx, cy, radius, false);
                paintSecondHand(g, cx, cy, radius, true);
            }
            else  // paint as normal
            {
                paintHourHand(g, cx, cy, radius, false);
                paintMinuteHand(g, cx, cy, radius, false);
                paintSecondHand(g, cx, cy, radius, false);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - paint component");
        }
    }

    /**
     * Paints the highlight mark for the minute hand.
     * @param  g  The Graphics object.
     * @param  cx The center x coordinate of the rectangle.
     * @param  cy The center y coordinate of the rectangle.
     * @param  r  The magnitude of the hand.
     */
    private void paintMinuteHighlight(Graphics g, int cx, int cy, int r)
    {
        // Seconds share the minute dial's 6-degree steps, so this mark also serves while the
        // second hand is being set. The 5 x 5 square spans x - 2 to x + 2 and is centered on the
        // tip.
        try
        {
            // Determine the angle for which to draw the mark.
            int    a  = minuteAngle(controller.getValue());
            double ar = Math.toRadians(a);

            // Detremine the coordinates of the tip of the hand.
            int x = cx + (int)Math.round(r * Math.cos(ar));
            // Screen y grows downward, so the sine term is subtracted to make angles run
            // counter-clockwise, as hourAngle and minuteAngle expect.
            int y = cy - (int)Math.round(r * Math.sin(ar));

            // Use the highlight color
            g.setColor(highlightColor);

            // Draw the mark below the hand.
            g.fillRect(x - 2, y - 2, 5, 5);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "ComponentsV2 - Clock - paintMinuteHightlightMark()");
        }
    }

    /**
     * Paints the highlight mark for the hour hand.
     * @param  g  The Graphics object.
     * @param  cx The center x coordinate of the rectangle.
     * @param  cy The center y coordinate of the rectangle.
     * @param  r  The magnitude of the hand.
     */
    private void paintHourHighlight(Graphics g, int cx, int cy, int r)
    {
        // The previewed value is treated as an hour 0..11 and lands on one of the 12 hour-mark
        // positions.
        try
        {
            // Determine the angle for which to draw the mark.
            int    a  = hourAngle(controller.getValue());
            double ar = Math.toRadians(a);

            // Detremine the coordinates of the tip of the hand.
            int x = cx + (int)Math.round(r * Math.cos(ar));
            int y = cy - (int)Math.round(r * Math.sin(ar));

            // Use the highlight color
            g.setColor(highlightColor);

            // Draw the mark below the hand.
            g.fillRect(x - 2, y - 2, 5, 5);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "ComponentsV2 - Clock - paintHourHighlightMark()");
        }
    }

    /**
     * Paints the clock face.
     * @param  g  The Graphics object.
     * @param  cx The center x coordinate of the rectangle.
     * @param  cy The center y coordinate of the rectangle.
     * @param  r  The magnitude of the face to draw the hour marks.
     */
    private void paintFace(Graphics g, int cx, int cy, int r)
    {
        try
        {
            // Use the mark color
            g.setColor(markColor);

            // Paint the center hub.
            g.drawLine(cx - 1, cy - 1, cx - 1, cy + 1);
            // Three short vertical lines form a 3 x 3 pixel block centered on (cx, cy). The hour
            // marks use the same shape.
            g.drawLine(cx,     cy - 1, cx,     cy + 1);
            g.drawLine(cx + 1, cy - 1, cx + 1, cy + 1);

            // Paint the hour marks.
            for (int i = 0; i < 12; i++)
            {
                // i runs 0..11, and hour 0 lands at the top.
                paintHourMark(g, cx, cy, r, i);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - paint clock");
        }
    }

    /**
     * Paints the hour mark.
     * @param  g    The Graphics object.
     * @param  cx   The center x coordinate of the rectangle.
     * @param  cy   The center y coordinate of the rectangle.
     * @param  r    The magnitude of the face to draw the hour marks.
     * @param  hour The hour.
     */
    private void paintHourMark(Graphics g, int cx, int cy, int r, int hour)
    {
        try
        {
            // Determine the angle for which to draw the mark.
            int    hruAngle   = hourAngle(hour);
            double hruAngleRd = Math.toRadians(hruAngle);

            // Determine the coordinates of the marker.
            int markerX = cx + (int)Math.round(r * Math.cos(hruAngleRd));
            int markerY = cy - (int)Math.round(r * Math.sin(hruAngleRd));

            // Use the mark color
            g.setColor(markColor);

            // Draw the mark.
            g.drawLine(markerX - 1, markerY - 1, markerX - 1, markerY + 1);
            g.drawLine(markerX,     markerY - 1, markerX,     markerY + 1);
            g.drawLine(markerX + 1, markerY - 1, markerX + 1, markerY + 1);

            // Get the state and hand.
            SetupState state = controller.getState();
            ClockHand  hand  = controller.getHand();

            // Highlight the mark
            if ((state == SetupState.SETTING_HOUR) && (hand == ClockHand.HOUR))   // Hour
            {
                // The highlight square sits on the mark ring at radius r, at the angle of the
                // value being previewed.
                paintHourHighlight(g, cx, cy, r);
            }
            else if (((state == SetupState.SETTING_MINUTE) && (hand == ClockHand.MINUTE)) ||
                     ((state == SetupState.SETTING_SECOND) && (hand == ClockHand.SECOND)))  // Minute or Second
            {
                // Minute and second previews share the 6-degree dial.
                paintMinuteHighlight(g, cx, cy, r);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - paint hour mark");
        }
    }

    /**
     * Paints the hour hand.
     * @param  g         The Graphics object.
     * @param  cx        The center x coordinate of the rectangle.
     * @param  cy        The center y coordinate of the rectangle.
     * @param  r         The magnitude of the hand.
     * @param  highlight The highlight flag.
     */
    private void paintHourHand(Graphics g, int cx, int cy, int r, boolean highlight)
    {
        try
        {
            // Extract the time to draw.
            int   time  = hour;
            // The hour hand is placed on the 60-step dial at hour * 5 plus one step per 12
            // minutes, so it creeps between marks. For example, 3:30 gives 15 + 2 = 17 steps,
            // which is 12 degrees past the 3 mark.
            int   time2 = minute;
            Color color = markColor;

            // See if we should highlight.
            if (highlight)
            {
                time  = controller.getValue();
                // A previewed hour is drawn exactly on its mark, without minute creep.
                time2 = 0;
                color = highlightColor;
            }

            // Determine the angle for which to draw the hour hand.
            int    harAngle   = minuteAngle(time * 5 + time2 / 12);
            double harAngleRd = Math.toRadians(harAngle);
            // The hour hand reaches 70% of the face radius and the other hands reach 90%, e.g. r =
            // 80 gives 56 and 72 pixels.
            double magnitude  = r * 0.7;

            // Detremine the coordinates of the tip of the hand.
            int tipX = cx + (int)Math.round(magnitude * Math.cos(harAngleRd));
            int tipY = cy - (int)Math.round(magnitude * Math.sin(harAngleRd));

            // Get the graphics pointer.  Set the line width.
            Graphics2D g2 = (Graphics2D)g;
            // Only the antialiasing hint is set back to its default afterwards. The paint and
            // stroke set here stay on the Graphics, and each hand sets its own before drawing.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(color);
            g2.setStroke(new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // Draw the hand.
            g2.drawLine(cx, cy, tipX, tipY);

            // Additionally, insert a circle over the hub.
            g2.fillOval(cx - 3, cy - 3, 6, 6);

            // Restore the anti-aliasing
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - paint hour hand");
        }
    }

    /**
     * Paints the minute hand.
     * @param  g         The Graphics object.
     * @param  cx        The center x coordinate of the rectangle.
     * @param  cy        The center y coordinate of the rectangle.
     * @param  r         The magnitude of the hand.
     * @param  highlight The highlight flag.
     */
    private void paintMinuteHand(Graphics g, int cx, int cy, int r, boolean highlight)
    {
        try
        {
            // Extract the time to draw.
            int   time  = minute;
            Color color = markColor;

            // See if we should highlight.
            if (highlight)
            {
                // Only this hand follows the controller value. The hour hand keeps its stored
                // minute creep while a minute is previewed.
                time  = controller.getValue();
                color = highlightColor;
            }

            // Determine the angle for which to draw the minute hand.
            int    minuteAngle   = minuteAngle(time);
            double minuteAngleRd = Math.toRadians(minuteAngle);
            double magnitude     = r * 0.9;

            // Detremine the coordinates of the tip of the hand.
            int tipX = cx + (int)Math.round(magnitude * Math.cos(minuteAngleRd));
            int tipY = cy - (int)Math.round(magnitude * Math.sin(minuteAngleRd));

            // Get the graphics pointer.  Set the line width.
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(color);
            g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // Draw the hand.
            g2.drawLine(cx, cy, tipX, tipY);

            // Additionally, insert a circle over the hub.
            g2.fillOval(cx - 2, cy - 2, 4, 4);

            // Restore the anti-aliasing
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - paint minute hand");
        }
    }

    /**
     * Paints the second hand.
     * @param  g         The Graphics object.
     * @param  cx        The center x coordinate of the rectangle.
     * @param  cy        The center y coordinate of the rectangle.
     * @param  r         The magnitude of the hand.
     * @param  highlight The highlight flag.
     */
    private void paintSecondHand(Graphics g, int cx, int cy, int r, boolean highlight)
    {
        // With any other format nothing is drawn, even when a highlight is requested.
        try
        {
            // Only display if show seconds is set.
            if (timeFormat != TimeFormat.TIME_HH_MM_SS)
                return;

            // Extract the time to draw.
            int   time  = second;
            // The unhighlighted second hand does not use the mark color. Instead it is two
            // brighten or two darken steps away from the background, so it contrasts with either a
            // dark or a light face.
            Color bg    = backgroundColor;
            Color color;

            // See if the background is light or dark.
            if (ColorUtil.isDark(bg))
                color = ColorUtil.brighten(ColorUtil.brighten(bg));
            else
                color = ColorUtil.darken(ColorUtil.darken(bg));

            // See if we should highlight.
            if (highlight)
            {
                time  = controller.getValue();
                color = highlightColor;
            }

            // Determine the angle for which to draw the second hand.
            int    minuteAngle   = minuteAngle(time);
            double minuteAngleRd = Math.toRadians(minuteAngle);
            double magnitude     = r * 0.9;

            // Detremine the coordinates of the tip of the hand.
            int tipX = cx + (int)Math.round(magnitude * Math.cos(minuteAngleRd));
            int tipY = cy - (int)Math.round(magnitude * Math.sin(minuteAngleRd));

            // Get the graphics pointer.  Set the line width.
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(color);
            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // Draw the hand.
            g2.drawLine(cx, cy, tipX, tipY);

            // Additionally, insert a circle over the hub to make it look pretty.
            g2.fillOval(cx - 1, cy - 1, 2, 2);

            // Restore the anti-aliasing
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - paint second hand");
        }
    }

    /**
     * Determines the angle, in 30-degree (cardinal plane) increments of the specified hour.
     * 0 hours is at 90 degrees, 3 hours is at 0 degrees and degrees increase counter clockwise.
     * @param  hour The hour to consider.
     * @return The angle.
     */
    private int hourAngle(int hour)
    {
        // Perform the operation
        int hruAngle = 0;

        // This counts 30-degree steps counter-clockwise from 3 o'clock. Hour 0 gives (0 + 3) % 12
        // = 3, which is 90 degrees, the top. Hour 3 gives 0 and hour 6 gives 9, which is 270
        // degrees.
        try
        {
            // Map the hour to a 30-degree step.
            hour = ((12 - hour) % 12 + 3) % 12;

            // Convert to degrees.
            hruAngle = hour * 30;
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - determine angle for hour");
        }

        // If the mapping fails, 0 is returned, which points at 3 o'clock.
        return hruAngle;
    }

    /**
     * Determines the angle, in 6-degree (cardinal plane) increments of the specified minute.
     * 0 minutes is at 90 degrees, 15 minutes is at 0 degrees and degrees increase counter clockwise.
     * @param  minute The minute to consider.
     * @return The angle.
     */
    private int minuteAngle(int minute)
    {
        // Perform the operation
        int regAngle = 0;

        // Minute 0 gives 15 steps, which is 90 degrees. Minute 15 gives 0, and minute 30 gives 45,
        // which is 270 degrees. The hour hand passes hour * 5 plus creep here, which stays within
        // 0..59 for stored times.
        try
        {
            // Map the minute to a 6-degree step.
            int min = ((60 - minute) % 60 + 15) % 60;

            // Convert to degrees.
            regAngle = min * 6;
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Analog Clock - determine angle for minute");
        }

        // If the mapping fails, 0 is returned, which points at 3 o'clock.
        return regAngle;
    }

    /**
     * Adds a setup listener.
     * @param listener The listener to add.
     */
    public void addSetupListener(SetupListener listener)
    {
        // The notifier holds the listeners and releases its list when the clock is disposed.
        setupNotifier.addListener(listener);
    }

    /**
     * Removes a setup listener.
     * @param listener The listener to remove.
     */
    public void removeSetupListener(SetupListener listener)
    {
        setupNotifier.removeListener(listener);
    }

    /**
     * Gets the setup notifier.
     * @return The notifier.
     */
    SetupNotifier getSetupNotifier()
    {
        return setupNotifier;
    }
}
