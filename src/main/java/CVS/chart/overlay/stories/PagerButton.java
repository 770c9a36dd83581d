package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.util.ImageTools;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * A button containing a given image icon, along with an associated command string.
 * It provides two states: an enabled state (normal colour) and a disabled state (grey scale
 * versions of the image icons). The button may receive mouse hover, press and click messages
 * and will draw itself accordingly. It reports clicks by forwarding the associated command via
 * a CommandListener object (if defined).
 */


class PagerButton
extends LifecycleObject {

    /**
     * The string handed to the listener on click. PagerBar compares it with getCommand() to tell
     * its four buttons apart, so each button needs a distinct one.
     */
    private String command;

    /**
     * the image used to represent the button.
     */
    private ImageIcon icon;


    /**
     * a buffered greyscale version of the image icon.
     */
    private ImageIcon grayIcon;


    /**
     * the character style attributes for drawing.
     */
    private ChartNewsStyle style;


    /**
     * location and size of the button.
     */
    private int originX, originY, width, height;


    /**
     * optional listener to notify of button activity.
     */
    private CommandListener listener;


    /**
     * internal flags: mouse hover, mouse press, logic enabled.
     */
    private boolean hovered, pressed, enabled;


    /**
     * Constructs a PagerButton object with a given image icon.
     * @param  command  a string defining the operation performed clicking on this button.
     * @param  icon     the image icon to draw on the button.
     * @param  style    the character style attributes for drawing.
     * @param  listener the listener to notify on command invocations.
     */
    public PagerButton(String command, ImageIcon icon, ChartNewsStyle style,
                       CommandListener listener) {
        // Buttons start disabled and unhovered, with a fixed 18 x 18 extent. The owner must call
        // setEnabled(true) before hover, press or click can respond.
        this.command = command;
        this.icon = icon;
        this.style = style;
        this.listener = listener;
        this.hovered = false;
        this.enabled = false;
        originX = 0;
        originY = 0;
        width = 18;
        height = 18;
    }


    /**
     * Releases all resources held by this object. Calling this method more than once has
     * no effect.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        // clear references and resources
        style = null;
        icon = null;
        listener = null;
        // and leave
        super.release();
    }


    /**
     * Retrieves the command string associated with this button.
     * @return  the command string.
     */
    public String getCommand() {
        return command;
    }


    /**
     * Retrieves the width of this button.
     * @return  the button's width.
     */
    public int getWidth() {
        return width;
    }


    /**
     * Retrieves the height of this button.
     * @return  the button's height.
     */
    public int getHeight() {
        return height;
    }



    /**
     * Draws this pager button at a given location with its current state attributes.
     * @param  graphics the graphics device to draw on.
     * @param  x        the horizontal offset of the button's top left corner.
     * @param  y        the vertical offset of the button's top left corner.
     */
    public void drawButton(Graphics graphics, int x, int y) {

        int dx, dy;

        // remember the position for hit testing
        originX = x;
        // The origin is stored before the pressed offset below is applied, so hit tests always use
        // the unshifted rectangle.
        originY = y;
        // center the icon within the given rectangle
        dx = x + (width  - icon.getIconWidth())  / 2;
        dy = y + (height - icon.getIconHeight()) / 2;
        // draw depending on the current enabled and pressed flags
        if (enabled) {
            // The pressed look only shows while enabled. Both the icon and the hover frame move
            // one pixel right and down.
            if (pressed) {
                // emphasize pressing by offsetting the icon contents
                dx++;
                dy++;
                x++;
                y++;
            }
            // draw icon in normal state and frame on hovering
            graphics.drawImage(icon.getImage(), dx, dy, null);
            if (hovered) {
                graphics.setColor(style.getBorderColor());
                // drawRect covers width + 1 by height + 1 pixels, which matches the inclusive
                // bounds used by the hit tests.
                graphics.drawRect(x, y, width, height);
            }
        } else {
            // draw icon in a grey scale version
            if (grayIcon == null) {
                grayIcon = ImageTools.toGrayIcon(icon);
            }
            graphics.drawImage(grayIcon.getImage(), dx, dy, null);
        }
    }


    /**
     * Performs the button's response to a notification that the mouse is now hovering
     * at a given position.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean hoverAt(int localX, int localY) {

        // remember stored state and inside condition
        boolean was = hovered;
        // Bounds are inclusive on both ends, so the hit area is width + 1 by height + 1 pixels.
        boolean is = (localX >= originX  &&  localX <= originX + width  &&
                      localY >= originY  &&  localY <= originY + height);

        // determine return value and updated internal state
        if (is) {
            // Hover is tracked even while disabled. A button enabled under the cursor therefore
            // draws its frame without a new hover event.
            hovered = true;
            // Returns true only on an enter or leave transition of an enabled button, so repaints
            // happen only on actual state changes.
            return (!was  &&  enabled);
        }
        else {
            hovered = false;
            return (was  &&  enabled);
        }
    }


    /**
     * Performs the button's response to a notification that the mouse button has now been
     * pressed at a given position over this object.
     * @param  localX the tested horizontal offset of the mouse cursor.
     * @param  localY the tested vertical offset of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean pressAt(int localX, int localY) {

        // determine return value and updated internal state
        if (enabled  &&  localX >= originX  &&  localX <= originX + width  &&
                         localY >= originY  &&  localY <= originY + height) {
            pressed = true;
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Performs the button's response to a notification that the mouse button has now been
     * released at a given position over or off this object.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean releaseAt(int localX, int localY) {

        // determine return value and updated internal state
        if (enabled  &&  localX >= originX  &&  localX <= originX + width  &&
                         localY >= originY  &&  localY <= originY + height) {
            pressed = false;
            return true;
        }
        else if (pressed) {
            pressed = false;
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Performs the button's response to a notification that a mouse click was completed
     * at a given position.
     * @param  localX the tested horizontal offset of the mouse cursor.
     * @param  localY the tested vertical offset of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean clickAt(int localX, int localY) {

        // test for clicking over this button and convert into a command (only if enabled)
        if (enabled  &&  localX >= originX  &&  localX <= originX + width  &&
                         localY >= originY  &&  localY <= originY + height) {
            // The field is read once, so the null check and the call see the same listener even if
            // release() clears the field.
            CommandListener listener = this.listener;
            if (listener != null) {
                listener.onCommand(command);
            }
            // A click on an enabled button is consumed even when no listener is set.
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Assigns an enable / disable state to this button that controls the button's drawing
     * style and its active response. Disabled buttons will be depicted in a grey scale
     * style without any hover or press responses. Their click actions will be disabled.
     * The default state of a button at construction time is disabled.
     * @param  enabled true if this button is to be enabled.
     */
    public void setEnabled(boolean enabled) {
        // Takes effect at the next drawButton call. The pressed and hovered flags are left
        // unchanged.
        this.enabled = enabled;
    }

}
