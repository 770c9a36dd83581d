/*
 * Holds the alarm display options: enabled, autohide, tooltip and markings flags, transparency,
 * orientation, alignment and a position. Every setter that changes a value calls restart() from
 * the TimedObject base, and so do copyFrom, setLocation and load. save writes each option as an
 * XML attribute and load reads them back, leaving missing or unknown values as they were. The
 * settings dialog edits a copy made with the copy constructor.
 */
package CVS.chart;

import CVS.TimedObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Point;

class AlarmSettings extends TimedObject {

    //**************************************************************
    private boolean enabled;
    private boolean autohide;
    private boolean displayTooltip;
    private boolean displayMarkings;
    private int transparency;
    private Direction orientation;
    private AlignSide alignment;
    /**
     * Final and changed in place, so copyFrom, setLocation and load update this Point rather than
     * replacing it.
     */
    private final Point position;
    
    //**************************************************************
    public AlarmSettings() {
        this.enabled = false;
        this.autohide = false;
        this.displayTooltip = true;
        this.displayMarkings = true;
        this.transparency = 60;
        this.orientation = Direction.RIGHT_TO_LEFT;
        this.alignment = AlignSide.RIGHT;
        // Defaults are disabled, tooltip and markings shown, transparency 60, right-to-left, right
        // aligned, and position x at Integer.MAX_VALUE with y at 0.
        this.position = new Point(Integer.MAX_VALUE, 0);
    }

    public AlarmSettings(AlarmSettings settings) {
        // Defaults are set first, so a null source leaves a default instance, since copyFrom
        // ignores null.
        this();
        copyFrom(settings);
    }

    @Override
    public void release() {
        if (isReleased())
            return;
        super.release();
    }

    //**************************************************************
    public void copyFrom(AlarmSettings settings) {
        // A null or self copy does nothing and does not restart.
        if (settings == null || settings == this)
            return;

        this.enabled = settings.enabled;
        this.autohide = settings.autohide;
        this.displayTooltip = settings.displayTooltip;
        this.displayMarkings = settings.displayMarkings;
        this.transparency = settings.transparency;
        this.orientation = settings.orientation;
        this.alignment = settings.alignment;
        this.position.setLocation(settings.position);
        restart();
    }
    
    //**************************************************************
    public void setEnabled(boolean value) {
        // An unchanged value returns early, so restart runs only on a real change; the setters
        // below follow the same pattern.
        if (enabled == value)
            return;
        enabled = value;
        restart();
    }

    public boolean isAutohide() {
        return autohide;
    }
    
    public void setAutohide(boolean value) {
        if (autohide == value)
            return;
        autohide = value;
        restart();
    }
    
    public boolean isDisplayTooltip() {
        return displayTooltip;
    }
    
    public void showTooltip() {
        if (displayTooltip)
            return;
        displayTooltip = true;
        restart();
    }
    
    public void hideTooltip() {
        if (!displayTooltip)
            return;
        displayTooltip = false;
        restart();
    }
    
    public boolean isDisplayMarkings() {
        return displayMarkings;
    }
    
    public void showMarkings() {
        if (displayMarkings)
            return;
        displayMarkings = true;
        restart();
    }
    
    public void hideMarkings() {
        if (!displayMarkings)
            return;
        displayMarkings = false;
        restart();
    }
    
    public int getTransparency() {
        return transparency;
    }
    
    public void setTransparency(int value) {
        if (transparency == value)
            return;
        transparency = value;
        restart();
    }
    
    public Direction getOrientation() {
        return orientation;
    }
    
    public void setOrientation(Direction value) {
        if (orientation == value)
            return;
        orientation = value;
        restart();
    }
    
    public AlignSide getAlignment() {
        return alignment;
    }
    
    public void setAlignment(AlignSide value) {
        if (alignment == value)
            return;
        alignment = value;
        restart();
    }
    
    public int getX() {
        return position.x;
    }
    
    public int getY() {
        return position.y;
    }
    
    public void setLocation(int x, int y) {
        // Unlike the other setters, this always restarts, even for the same point.
        position.setLocation(x, y);
        restart();
    }
    
    
    //**************************************************************
    public void save(XmlNode xml) {
        xml.setAttribute("enabled", String.valueOf(enabled));
        xml.setAttribute("autohide", String.valueOf(autohide));
        xml.setAttribute("displayTooltip", String.valueOf(displayTooltip));
        xml.setAttribute("displayMarkings", String.valueOf(displayMarkings));
        xml.setAttribute("transparency", String.valueOf(transparency));
        
        String text = null;
        // Any direction other than the three named ones, null included, is written as
        // left_to_right.
        if (orientation == Direction.RIGHT_TO_LEFT) {
            text = "right_to_left";
        }
        else if (orientation == Direction.UP_TO_DOWN) {
            text = "up_to_down";
        }
        else if (orientation == Direction.DOWN_TO_UP) {
            text = "down_to_up";
        }
        else {
            text = "left_to_right";
        }
        xml.setAttribute("orientation", text);
        
        text = null;
        // Any alignment other than RIGHT, null included, is written as left.
        if (alignment == AlignSide.RIGHT) {
            text = "right";
        }
        else {
            text = "left";
        }
        xml.setAttribute("alignment", text);
        
        xml.setAttribute("x", String.valueOf(position.x));
        xml.setAttribute("y", String.valueOf(position.y));
    }
    
    public void load(XmlNode xml) {
        try {
            // A missing attribute leaves the current value, and parseBoolean yields false for any
            // text other than true, ignoring case.
            String text = xml.getAttribute("enabled");
            if (text != null) {
                enabled = Boolean.parseBoolean(text);
            }

            text = xml.getAttribute("autohide");
            if (text != null) {
                autohide = Boolean.parseBoolean(text);
            }

            text = xml.getAttribute("displayTooltip");
            if (text != null) {
                displayTooltip = Boolean.parseBoolean(text);
            }

            text = xml.getAttribute("displayMarkings");
            if (text != null) {
                displayMarkings = Boolean.parseBoolean(text);
            }

            text = xml.getAttribute("transparency");
            if (text != null) {
                // A non-numeric value throws and jumps to the catch, so earlier attributes stay
                // applied and later ones are skipped; e.g. transparency abc leaves orientation,
                // alignment and position unchanged.
                transparency = Integer.parseInt(text);
            }

            text = xml.getAttribute("orientation");
            if (text != null) {
                // An unrecognised token leaves the orientation unchanged; alignment below works
                // the same way.
                if (text.equals("right_to_left"))
                    orientation = Direction.RIGHT_TO_LEFT;
                else if (text.equals("up_to_down")) {
                    orientation = Direction.UP_TO_DOWN;
                }
                else if (text.equals("down_to_up")) {
                    orientation = Direction.DOWN_TO_UP;
                }
                else if (text.equals("left_to_right")) {
                    orientation = Direction.LEFT_TO_RIGHT;
                }
            }

            text = xml.getAttribute("alignment");
            if (text != null) {
                if (text.equals("right"))
                    alignment = AlignSide.RIGHT;
                else if (text.equals("left"))
                    alignment = AlignSide.LEFT;
            }

            String textX = xml.getAttribute("x");
            String textY = xml.getAttribute("y");
            // Position is applied only when both coordinates are present.
            if (textX != null && textY != null) {
                int x = Integer.parseInt(textX);
                int y = Integer.parseInt(textY);
                position.setLocation(x, y);
            }
        }
        catch(Throwable ex) {
            // Failures are reported, not rethrown, and restart still runs below.
            ErrorReporter.report(ex, getClass(), "load settings from xml");
        }
        restart();
    }
}
