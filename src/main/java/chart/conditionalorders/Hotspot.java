package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.AlarmBalloon;
import CVS.chart.BalloonPlacement;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Interactive button item for the alarm panel.
 */
class Hotspot extends LifecycleObject
{

    /**
     * Button bounds.
     */
    private Rectangle bounds;

    /**
     * Flag that is <code>true</code> if pointer hovers this item.
     */
    private boolean hovered;

    /**
     * Flag that is <code>true</code> if this item is currently pressed.
     */
    private boolean pressed;

    /**
     * Item tool tip or <code>null</code>.
     */
    private AlarmBalloon tooltip;

    /**
     * Flag that is <code>true</code> is this is enabled hotspot.
     */
    private boolean enabled;

    /**
     * User's tooltip listener for this hotspot.
     */
    private TooltipListener tooltipListener;


    /**
     * Create hotspot.
     */
    public Hotspot( TooltipListener listener )
    {
        // Save tooltip listener
        tooltipListener = listener;

        // Create button bounds
        bounds = new Rectangle( 0, 0, 40, 40 );

        // Enable button by default
        enabled = true;
    }

    /**
     * Release all this object resources and release all listeners.
     */
    @Override
    public void release()
    {
        // A second release returns here. The listener is dropped once, and showTooltip() and
        // hideTooltip() skip a null listener.
        if ( isReleased2() ) {
            return;
        }

        hideTooltip();
        // Release listener reference
        tooltipListener = null;

        super.release();
    }

    /**
     * Get X coordinate of this hotspot.
     */
    public int getX()
    {
        return bounds.x;
    }

    /**
     * Get Y coordinate of this hotspot.
     */
    public int getY()
    {
        return bounds.y;
    }

    /**
     * Get width of this hotspot.
     */
    public int getWidth()
    {
        return bounds.width;
    }

    /**
     * Get height of this hotspot.
     */
    public int getHeight()
    {
        return bounds.height;
    }

    /**
     * Set position of the hotspot's button.
     *
     * @param  x
     *         The top-left X coordinate for the button.
     *
     * @param  y
     *         The top-left Y coordinate for the button.
     */
    public void setLocation( int x, int y )
    {
        // This moves the bounds without resizing them. pressAt() and releaseAt() use it for the
        // one-pixel press offset.
        bounds.setLocation( x, y );
    }

    /**
     * Set size of this hotspot.
     *
     * @param  width
     *         Width of the hotspot.
     *
     * @param  height
     *         Height of the hotspot.
     */
    public void setSize( int width, int height )
    {
        bounds.setSize( width, height );
    }

    /**
     * Enable or disable this button from user interaction.
     *
     * @param  enabled
     *         The flag with enabled state to set.
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * Paint this hotspot for given painting mode. This method paints
     * button itself and invokes the {@link #paintContent(Graphics,
     * InteractionMode)} to display specific content.
     */
    public final void paint( Graphics g, InteractionMode mode )
    {
        // Nothing to do here if this hotspot is disabled
        if ( !enabled ) {
            // A disabled hotspot paints nothing, neither the fill nor the outline, and
            // paintContent() is not called.
            return;
        }

        // Select foreground color based on painting mode
        if ( mode == InteractionMode.SELECTION ) {
            // Selection mode uses the fixed chart foreground. Otherwise the fill colour follows
            // the hover state.
            g.setColor( ChartColors.FOREGROUND );
        }
        else {
            g.setColor(
                    hovered ?
                            ConditionalOrderColors.hoverColor : ConditionalOrderColors.highlightColor );
        }

        // Paint the rounded rectangle
        g.fillRoundRect( bounds.x, bounds.y, bounds.width, bounds.height, 4, 4 );

        // Select color for shadow based on painting mode
        if ( mode == InteractionMode.SELECTION ) {
            g.setColor( ChartColors.BACKGROUND );
        }
        else {
            g.setColor( ConditionalOrderColors.shadowColor );
        }

        // drawRoundRect spans width + 1 by height + 1 pixels, so a 40x40 button's outline covers
        // 41x41 over the 40x40 fill.
        g.drawRoundRect( bounds.x, bounds.y, bounds.width, bounds.height, 4, 4 );

        // Now call internal painter for specific content
        paintContent( g, mode );
    }

    /**
     * Paint content displayed by this hotspot.
     *
     * <p>
     * This method is called by the internal hotspot painter and should
     * overridden by descendants to do specific painting.
     * </p>
     *
     * @param  g
     *         The graphic context to be used as painting canvas.
     *
     * @param  mode
     *         The interaction mode for which hotspot is painted.
     */
    protected void paintContent( Graphics g, InteractionMode mode )
    {
        // This method is empty and should be overridden by descendants
    }

    /**
     * Check if this hotspot should start displaying tooltip and process
     * the requested action.
     *
     * @param  mx
     *         Mouse pointer X coordinate in local tray coordinates.
     *
     * @param  my
     *         Mouse pointer Y coordinate in local tray coordinates.
     *
     * @return  If <code>true</code> then pointer hovers this hotspot and
     *          <code>false</code> otherwise.
     */
    public boolean updateHover( int mx, int my )
    {
        boolean oldHoverState = this.hovered;

        // A disabled hotspot that is still marked hovered keeps being updated, so its tooltip is
        // hidden once the pointer leaves.
        if ( !enabled && !oldHoverState ) {
            // Disabled and not hovered means no state change and no tooltip.
            return false;
        }

        // Set hover state flag
        hovered = bounds.contains( mx, my );

        // Check if the hover state was changed
        if ( !oldHoverState && hovered ) {
            // Show tooltip since user hovers this item
            showTooltip();
        }
        else if ( oldHoverState && !hovered ) {
            // Hide tooltip since the mouse leaves this item
            hideTooltip();
        }

        // Return current state of the hover flag
        return hovered;
    }

    /**
     * Consume hover mode and prepare this hotspot for next start.
     *
     * @return  <code>true</code> if hot spot was hovered and <code>false</code>
     *          otherwise.
     */
    public boolean consumeHoverStart()
    {
        // Only the flag is cleared. Any shown tooltip stays until the next hideTooltip(), or until
        // showTooltip() replaces it on the next hover.
        if ( hovered ) {
            // Clear this item hovered state
            hovered = false;

            // We're done here
            return true;
        }

        // Notify caller this hot spot wasn't hovered
        return false;
    }

    /**
     * Process mouse click for this hotspot.
     *
     * @param  mx
     *         X coordinate of mouse button click.
     *
     * @param  my
     *         Y coordinate of mouse button click.
     *
     * @return <code>true</code> if this hotspot is pressed and
     *         <code>false</code> otherwise.
     */
    public boolean handleClick( int mx, int my )
    {
        // Nothing to do here if this hotspot is disabled
        if ( !enabled ) {
            return false;
        }

        // Check if provided point is in this hotspot
        boolean pressed = bounds.contains( mx, my );

        // This local variable shadows the field, so a click never changes what isPressed()
        // reports.
        if ( pressed ) {
            // Call the onClick hotspot press handler
            onClick();
        }

        // Return current press state after potential update
        return pressed;
    }

    /**
     * Check if this button is currently pressed.
     *
     * @return  <code>true</code> if this button is currently pressed and
     *          <code>false</code> otherwise.
     */
    public boolean isPressed()
    {
        return pressed;
    }

    /**
     * Process mouse button press for this hot spot to check if it is pressed.
     * If this hot spot is found in given press coordinates then it is arranged
     * to be setup as currently pressed.
     *
     * @param  mx
     *         X coordinate of mouse button click.
     *
     * @param  my
     *         Y coordinate of mouse button click.
     *
     * @return <code>true</code> if this hotspot is pressed and
     *         <code>false</code> otherwise.
     *
     * @see    #releaseAt(int, int)
     */
    public boolean pressAt( int mx, int my )
    {
        // Nothing to do here if this hotspot is disabled
        if ( !enabled ) {
            return false;
        }

        // Check if provided point is in this hotspot
        boolean pressed = bounds.contains( mx, my );

        // Save press state
        this.pressed = pressed;

        // Move button bounds 1 pixel right and down if button is pressed
        if ( this.pressed ) {
            // For example, a button at (10, 10) moves to (11, 11) and releaseAt() moves it back.
            // Each press inside must be matched by exactly one release to return to the original
            // spot.
            setLocation( getX() + 1, getY() + 1 );
        }

        // Return current press state after potential update
        return pressed;
    }

    /**
     * Process mouse button release for this hot spot to check if it was
     * pressed before. If this button was found to be currently pressed,
     * then it is arranged to be setup as not pressed.
     *
     * @param  mx
     *         X coordinate of mouse button release.
     *
     * @param  my
     *         Y coordinate of mouse button release.
     *
     * @return <code>true</code> if this hotspot was released and
     *         <code>false</code> otherwise.
     */
    public boolean releaseAt( int mx, int my )
    {
        // Check if this hotspot was pressed
        if ( !pressed ) {
            // The release coordinates are ignored. A pressed button is released wherever the
            // pointer ends up.
            return false;
        }

        // No longer pressed
        pressed = false;

        // Move button bounds 1 pixel left and up
        setLocation( getX() - 1, getY() - 1 );

        // We're done here and hotspot is no longer pressed
        return true;
    }

    /**
     * Automatically called when hotspot is clicked. This method should be
     * overridden by descendants to get reaction for click.
     */
    protected void onClick()
    {
        // This method does nothing and should be overridden by descendants
    }

    /**
     * Get tooltip text to be displayed for this hotspot. This method should
     * be overridden if button should display specific tooltip.
     */
    protected String getTooltipText()
    {
        // Subclasses override this. The base text is shown whenever they do not.
        return "Tooltip";
    }

    /**
     * Create tooltip balloon style. This method implementation returns
     * <code>null</code> but can be overridden to create specific style.
     *
     * @return  The balloon style different from default.
     */
    protected BalloonPlacement createTooltipStyle()
    {
        // Null keeps AlarmBalloon's own default placement.
        return null;
    }

    /**
     * Display tooltip for this button.
     */
    protected void showTooltip()
    {
        // First hide previous tooltip
        hideTooltip();

        // Display tooltip for this item
        tooltip = new AlarmBalloon( getTooltipText() );

        // Set owner item location and size
        tooltip.setOwnerBounds( bounds.x, bounds.y, bounds.width, bounds.height );

        // Check if the custom balloon style was provided by descendant
        BalloonPlacement style = createTooltipStyle();

        // Now check if style was created
        if ( style != null ) {
            // Set the custom balloon style
            tooltip.setOwnerPlacement( style );
        }

        // Show tooltip if listener specified
        if ( tooltipListener != null ) {
            // Without a listener the balloon is still created and held, and it is released by the
            // next hideTooltip().
            tooltipListener.showTooltip( tooltip );
        }
    }

    /**
     * Hide tooltip for this button.
     */
    protected void hideTooltip()
    {
        // Cleanup existing tooltip
        if ( tooltip != null ) {
            // Hide tooltip through listener if specified
            if ( tooltipListener != null ) {
                // The listener hides the balloon before it is released, so the host never holds a
                // released balloon.
                tooltipListener.hideTooltip( tooltip );
            }

            tooltip.release();
            // Clearing the reference makes repeated hideTooltip() calls harmless.
            tooltip = null;
        }
    }

}
