package chart.conditionalorders;

import CVS.TimedObject;
import CVS.chart.AlignSide;
import CVS.chart.Direction;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Point;

/**
 * Chart's alarm panel settings.
 */
public class PanelSettings extends TimedObject {

    /**
     * Defaults here apply to a fresh object and to any attribute missing from the XML passed to
     * loadFrom().
     */
    private boolean enabled = false;

    private boolean autohide = false;

    /**
     * No range is enforced in this class. SettingsPanel's slider caps user input at 100, but
     * loadFrom() accepts any int.
     */
    private int transparency = 60;

    private boolean displayTooltip = true;

    private boolean displayMarkings = true;

    private Direction orientation = Direction.RIGHT_TO_LEFT;

    private AlignSide alignment = AlignSide.RIGHT;

    /**
     * The initial X is Integer.MAX_VALUE rather than a measured coordinate. It is saved and loaded
     * like any other value.
     */
    private Point location = new Point( Integer.MAX_VALUE, 0 );


    /**
     * Create settings assuming default values.
     */
    public PanelSettings()
    {
    }

    /**
     * Create settings and copy values from given parent.
     *
     * @param  parent
     *         Parent settings to copy values from or <code>null</code>.
     */
    public PanelSettings( PanelSettings parent )
    {
        this();

        // A null parent leaves every default from this() in place.
        copyFrom( parent );
    }

    /**
     * This setting has no external resources to release
     */
    @Override
    public void release()
    {
        // Repeated calls return here, so super.release() runs at most once.
        if ( isReleased2() ) {
            return;
        }

        super.release();
    }

    /**
     * Copy settings from given parent.
     *
     * @param  parent
     *         Parent settings to copy values from or <code>null</code>.
     */
    public void copyFrom( PanelSettings parent )
    {
        // Sanity checks
        if ( (parent == null) || (parent == this) ) {
            // Copying from null or from itself changes nothing and skips restart().
            return;
        }

        // Copy settings from parent
        enabled = parent.enabled;
        autohide = parent.autohide;
        displayTooltip = parent.displayTooltip;
        displayMarkings = parent.displayMarkings;

        transparency = parent.transparency;
        orientation = parent.orientation;
        alignment = parent.alignment;
        // Only the coordinates are copied into this object's own Point, so the parent's Point is
        // never shared.
        location.setLocation( parent.location );

        // restart() runs once after all fields are copied, even when no value differed.
        restart();
    }

    public void setEnabled( boolean enabled )
    {
        // This setter and the others below call restart() only when the value actually changes.
        if ( this.enabled == enabled ) {
            return;
        }

        this.enabled = enabled;
        restart();
    }

    /**
     * Check if the hide panel should be automatically hidden or shown.
     */
    public boolean isAutohide()
    {
        return autohide;
    }

    /**
     * Enable or disable automatic hide/show of the alarms panel.
     *
     * @param  autohide
     *         Automatic hide/show flag.
     */
    public void setAutohide( boolean autohide )
    {
        if ( this.autohide == autohide ) {
            return;
        }

        this.autohide = autohide;
        restart();
    }

    /**
     * Check if tool tips for panel items should be displayed or not.
     */
    public boolean isDisplayTooltip()
    {
        return displayTooltip;
    }

    /**
     * Enable display of tool tips for panel items.
     */
    public void enableDisplayTooltip()
    {
        if ( displayTooltip ) {
            return;
        }

        displayTooltip = true;
        restart();
    }

    /**
     * Disable display of tool tips for panel items.
     */
    public void disableDisplayTooltip()
    {
        if ( !displayTooltip ) {
            return;
        }

        displayTooltip = false;
        restart();
    }

    /**
     * Check if marks for alarms should be displayed on the chart.
     */
    public boolean isDisplayMarkings()
    {
        return displayMarkings;
    }

    /**
     * Enable display of chart markings.
     */
    public void enableDisplayMarkings()
    {
        if ( displayMarkings ) {
            return;
        }

        displayMarkings = true;
        restart();
    }

    /**
     * Disable display of chart markings
     */
    public void disableDisplayMarkings()
    {
        if ( !displayMarkings ) {
            return;
        }

        displayMarkings = false;
        restart();
    }

    /**
     * Get the current transparency value used for painting the alarm panel.
     */
    public int getTransparency()
    {
        return transparency;
    }

    /**
     * Set the transparency value used for painting the alarm panel.
     *
     * @param  transparency
     *         New transparency value.
     */
    public void setTransparency( int transparency )
    {
        if ( this.transparency == transparency ) {
            return;
        }

        this.transparency = transparency;
        restart();
    }

    /**
     * Get the current layout for the alarm panel. Items in the panel
     * are oriented according to this style.
     */
    public Direction getOrientation()
    {
        return orientation;
    }

    /**
     * Set the layout for the alarm panel. Items in the panel are oriented
     * according to this style.
     *
     * @param  orientation
     *         Panel items orientation setting.
     */
    public void setOrientation( Direction orientation )
    {
        if ( this.orientation == orientation ) {
            return;
        }

        this.orientation = orientation;
        restart();
    }

    /**
     * Get the current side that panel is aligned on.
     */
    public AlignSide getAlignment()
    {
        return alignment;
    }

    /**
     * Set the side that panel is aligned on.
     *
     * @param  side
     *         New panel alignment.
     */
    public void setAlignment( AlignSide side )
    {
        if ( this.alignment == side ) {
            return;
        }

        this.alignment = side;
        restart();
    }

    /**
     * Get X location for the alarm panel.
     */
    public int getX()
    {
        return location.x;
    }

    /**
     * Get Y location for the alarm panel.
     */
    public int getY()
    {
        return location.y;
    }

    /**
     * Set new position for the alarm panel.
     *
     * @param  x
     *         New X location for the panel.
     *
     * @param  y
     *         New Y location for the panel.
     */
    public void setLocation( int x, int y )
    {
        // Unlike the other setters, this one calls restart() every time, even for the same
        // coordinates.
        location.setLocation( x, y );
        restart();
    }

    /**
     * Save alarm panel's positioning settings to XML document.
     *
     * @param  xml
     *         XML settings root.
     */
    public void saveTo( XmlNode xml )
    {
        xml.setAttribute( "enabled", String.valueOf( this.enabled ) );

        xml.setAttribute( "autohide", String.valueOf( this.autohide ) );

        xml.setAttribute( "displayTooltip", String.valueOf( this.displayTooltip ) );

        xml.setAttribute( "displayMarkings", String.valueOf( this.displayMarkings ) );

        xml.setAttribute( "transparency", String.valueOf( this.transparency ) );

        // Only the three directions tested below get their own text. Any other value, including
        // null, is written as "left_to_right".
        String orientationText = null;

        if ( orientation == Direction.RIGHT_TO_LEFT ) {
            orientationText = "right_to_left";
        }
        else if ( orientation == Direction.UP_TO_DOWN ) {
            orientationText = "up_to_down";
        }
        else if ( orientation == Direction.DOWN_TO_UP ) {
            orientationText = "down_to_up";
        }
        else {
            orientationText = "left_to_right";
        }

        xml.setAttribute( "orientation", orientationText );

        String alignmentText = null;

        // Anything other than RIGHT, including null, is written as "left".
        if ( alignment == AlignSide.RIGHT ) {
            alignmentText = "right";
        }
        else {
            alignmentText = "left";
        }

        xml.setAttribute( "alignment", alignmentText );

        xml.setAttribute( "x", String.valueOf( location.x ) );

        xml.setAttribute( "y", String.valueOf( location.y ) );
    }

    /**
     * Load alarm panel's settings from XML document.
     *
     * @param  xml
     *         XML node with saved settings.
     */
    public void loadFrom( XmlNode xml )
    {
        // Each field is assigned as soon as its attribute parses. If a later attribute throws, the
        // earlier fields stay loaded and the rest keep their current values.
        try {
            String enabledText = xml.getAttribute( "enabled" );

            if ( enabledText != null ) {
                // Boolean.parseBoolean gives false for any text other than "true", ignoring case.
                enabled = Boolean.parseBoolean( enabledText );
            }

            String autohideText = xml.getAttribute( "autohide" );

            if ( autohideText != null ) {
                autohide = Boolean.parseBoolean( autohideText );
            }

            String displayTooltipText = xml.getAttribute( "displayTooltip" );

            if ( displayTooltipText != null ) {
                displayTooltip = Boolean.parseBoolean( displayTooltipText );
            }

            String displayMarkingsText = xml.getAttribute( "displayMarkings" );

            if ( displayMarkingsText != null ) {
                displayMarkings = Boolean.parseBoolean( displayMarkingsText );
            }

            String transparencyText = xml.getAttribute( "transparency" );

            if ( transparencyText != null ) {
                // Non-numeric text throws NumberFormatException, which is reported below.
                // Transparency and every later field are then left unchanged.
                transparency = Integer.parseInt( transparencyText );
            }

            String orientationText = xml.getAttribute( "orientation" );

            if ( orientationText != null ) {
                // Unrecognised text leaves the current orientation as it is. The same applies to
                // alignment below.
                if ( orientationText.equals( "right_to_left" ) ) {
                    orientation = Direction.RIGHT_TO_LEFT;
                }
                else if ( orientationText.equals( "up_to_down" ) ) {
                    orientation = Direction.UP_TO_DOWN;
                }
                else if ( orientationText.equals( "down_to_up" ) ) {
                    orientation = Direction.DOWN_TO_UP;
                }
                else if ( orientationText.equals( "left_to_right" ) ) {
                    orientation = Direction.LEFT_TO_RIGHT;
                }
            }

            String alignmentText = xml.getAttribute( "alignment" );

            if ( alignmentText != null ) {
                if ( alignmentText.equals( "right" ) ) {
                    alignment = AlignSide.RIGHT;
                }
                else if ( alignmentText.equals( "left" ) ) {
                    alignment = AlignSide.LEFT;
                }
            }

            String xText = xml.getAttribute( "x" );
            String yText = xml.getAttribute( "y" );

            // The location changes only when both attributes are present and both parse. If y
            // fails, x is not applied either, because setLocation comes after both parses.
            if ( (xText != null) && (yText != null) ) {
                int x = Integer.parseInt( xText );
                int y = Integer.parseInt( yText );

                location.setLocation( x, y );
            }
        }
        catch ( Throwable ex ) {
            ErrorReporter.report( ex, this.getClass(), "load settings from xml" );
        }

        // restart() runs even after a reported load error.
        restart();
    }
}
