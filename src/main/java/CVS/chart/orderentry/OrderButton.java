/*
 * Paints a small bordered chart button from a byte mask and turns mouse presses and the Enter or
 * Space hotkey into calls on an ActionTarget. The owner places it with setLocation and resize,
 * feeds mouse coordinates to updateHover, press and consumePress, and then paints it. The hovered,
 * pressed and selected flags set by those calls choose the fill and whether the border looks
 * raised or sunken. applyTheme derives the fill, hover and border colors from the chart's
 * Background color. After release the target is dropped, the button is disabled and paint returns
 * at once.
 */
package CVS.chart.orderentry;

import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.q.c.hotkeys.HotkeyAction;
import CVS.q.c.hotkeys.KeyBinding;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * Chart button drawn from a pixel mask; its action is sent
 * to an ActionTarget.
 *
 */
class OrderButton extends HotkeyAction {

    /**
     * Action code handed to ActionTarget.perform; the panel also looks buttons up by this value.
     */
    private byte type;

    private ActionTarget actionTarget;


    /**
     * Mask read by paintPixels: each nonzero entry paints one pixel at column col and row row,
     * measured from the mask origin.
     */
    private byte[][] pixels = new byte[][]{
    };


    /**
     * Mask size; bounds is kept at least 4 pixels larger in each direction so there is room for
     * the border and the one pixel press offset.
     */
    protected int width;

    protected int height;

    /**
     * Also the hit area tested by updateHover and press.
     */
    protected Rectangle bounds;  // border bounds

    protected boolean hovered;

    protected boolean pressed;

    protected boolean selected;

    protected Color pixelColor;

    protected Color backgroundColor;
    
    protected Color hoverColor;

    protected Color darkColor;

    protected Color lightColor;

    protected Color midColor;

    /**
     * When false the mask is painted in disabledColor, updateHover and press refuse to change
     * state, and hotkey commands are ignored.
     */
    protected boolean enabled;

    private Color disabledColor;

    public OrderButton(byte type, ActionTarget target, int width, int height, ChartSettings2 context) {
        initialize(type, target, width, height, context);
    }


    private void initialize(byte type, ActionTarget target, int width, int height, ChartSettings2 context) {
        this.type = type;

        actionTarget = target;

        enabled = true;
        disabledColor = new Color(90, 93, 90);

        selected = false;

        this.height = height;
        this.width = width;
        // The origin stays at 0,0 until setLocation is called.
        bounds = new Rectangle(this.width + 4, this.height + 4);
        pixelColor = Color.BLACK;

        backgroundColor = new Color(0xdd, 0xdd, 0xdd);
        // Default only; applyTheme below replaces backgroundColor, hoverColor and darkColor from
        // the chart's colors.
        hoverColor = ColorUtil.shade(backgroundColor, 25);

        darkColor = Color.DARK_GRAY;
        lightColor = Color.WHITE;
        midColor = Color.GRAY;

        // The context must be non-null and must supply a Background color, because applyTheme
        // reads it right away.
        applyTheme(context);

        // Both keys map to one command string, which invoke turns into perform(type) on the
        // target.
        bind(new KeyBinding(KeyEvent.VK_ENTER, true), "bnt act");
        bind(new KeyBinding(KeyEvent.VK_SPACE, true), "bnt act");
    }

    @Override
    public void release() {
        // A second release returns here, so the target is not dropped twice and super.release runs
        // only once.
        if (isReleased2())
            return;

        pixels = null;
        actionTarget = null;
        enabled = false;
        super.release();
    }

    public byte getType() {
        return type;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setLocation(int x, int y) {
        bounds.setLocation(x, y);
    }


    /**
     * The requested size can only enlarge the button: with width 16 and height 16, resize(12, 12)
     * gives 20 x 20 and resize(30, 30) gives 30 x 30.
     */
    public void resize(int w, int h) {
        w = Math.max(w, width + 4);
        h = Math.max(h, height + 4);
        bounds.setSize(w, h);
    }


    protected void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        bounds.setSize(this.width + 4, this.height + 4);
    }

    public void setPixelColor(Color color) {
        pixelColor = color;
    }


    void paint(Graphics g, InteractionMode ctx) {
        if (isReleased2())
            return;

        // Centres the mask inside bounds; with a bounds width of 30 and a mask width of 16, x is
        // bounds.x + 7.
        int x = bounds.x + ((bounds.width - width) >> 1);
        int y = bounds.y + ((bounds.height - height) >> 1);

        // fill bg
        if (ctx == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else if (hovered || pressed || isActive() || selected) {
            g.setColor(hoverColor);
        } else {
            g.setColor(backgroundColor);
        }

        // The fill is inset by one pixel so the border lines drawn below stay visible.
        g.fillRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);

        // A pressed, enabled button shifts its mask one pixel right and down to look pushed in.
        if (pressed && enabled) {
            x++;
            y++;
        }

        paintPixels(g, ctx, x, y, pixelColor);

        // draw border

        if (ctx == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else {
            g.setColor(darkColor);
        }

        // If the button is neither hovered, pressed nor selected, all four edges keep darkColor.
        // Otherwise the top and left edges get lightColor when raised and midColor when pressed,
        // and the bottom and right edges swap these, which makes the pressed state look sunken.
        if (hovered || pressed || selected) {
            if (pressed) {
                if (ctx == InteractionMode.SELECTION) {
                    g.setColor(ChartColors.BACKGROUND);
                } else {
                    g.setColor(midColor);
                }
            } else {
                if (ctx == InteractionMode.SELECTION) {
                    g.setColor(ChartColors.BACKGROUND);
                } else {
                    g.setColor(lightColor);
                }
            }
        }

        // left
        g.drawLine(bounds.x, bounds.y + 1, bounds.x, bounds.y + bounds.height - 2);

        // top
        g.drawLine(bounds.x + 1, bounds.y, bounds.x + bounds.width - 2, bounds.y);

        if (hovered || pressed || selected) {
            if (pressed) {
                if (ctx == InteractionMode.SELECTION) {
                    g.setColor(ChartColors.BACKGROUND);
                } else {
                    g.setColor(lightColor);
                }
            } else {
                if (ctx == InteractionMode.SELECTION) {
                    g.setColor(ChartColors.BACKGROUND);
                } else {
                    g.setColor(midColor);
                }
            }
        }

        // bottom
        g.drawLine(bounds.x + 1, bounds.y + bounds.height - 1, bounds.x + bounds.width - 2, bounds.y + bounds.height - 1);

        // right
        g.drawLine(bounds.x + bounds.width - 1, bounds.y + 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 2);
    }

    void paintPixels(Graphics g, InteractionMode ctx, int x, int y, Color color) {

        if (ctx == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else if (enabled) {
            g.setColor(color);
        } else {
            g.setColor(disabledColor);
        }

        // Draws each set pixel as a zero-length line, which in AWT paints a single pixel.
        for (int row = 0; row < pixels.length; row++) {

            for (int col = 0; col < pixels[row].length; col++) {

                if (pixels[row][col] != 0)
                    g.drawLine(x + col, y + row, x + col, y + row);
            }
        }

    }


    public void clearState() {
        hovered = false;
        pressed = false;
    }


    /**
     * Reports true if the button was hovered or pressed, but clears only hovered, so a press in
     * progress survives losing the hover.
     */
    public boolean consumeHoverChange() {

        boolean repaint = hovered || pressed;
        hovered = false;

        return repaint;
    }

    /**
     * Returns true only when the hover state flips, so the caller repaints only on entering or
     * leaving the bounds.
     */
    public boolean updateHover(int x, int y) {
        if (!enabled)
            return false;

        boolean ret = false;

        if (bounds.contains(x, y)) {

            if (!hovered) {
                hovered = true;
                ret = true;
            }

        } else if (hovered) {
            hovered = false;
            ret = true;
        }

        return ret;
    }


    /**
     * A disabled button also clears any earlier pressed flag and reports no hit.
     */
    public boolean press(int x, int y) {

        if (!enabled) {
            pressed = false;
            return false;

        } else if (bounds.contains(x, y)) {
            pressed = true;
            // Asks the target to repaint the chart so the pressed look shows at once.
            actionTarget.refresh();
            return true;
        }

        return false;
    }


    /**
     * The coordinates are ignored; any pending press is cleared wherever the mouse is released.
     */
    public boolean consumePress(int x, int y) {
        if (pressed) {
            pressed = false;
            return true;
        }

        return false;
    }


    public boolean isHovered() {
        return hovered;
    }


    public boolean isPressed() {
        return pressed;
    }


    public void setContext(ChartSettings2 context) {
    }


    public void applyTheme(ChartSettings2 context) {

        Color background = context.getDrawing().getColor("Background");

        // On a dark chart background the button fill is shaded until it differs from the
        // background.
        if (ColorUtil.isDark(background)) {
            backgroundColor = findReadableColor(background);
        } else {
            backgroundColor = background;
        }

        hoverColor = ColorUtil.shade(backgroundColor, 25, false);

        // darkness of borders
        Color color1 = ColorUtil.contrastVariant(background);
        Color color2 = ColorUtil.contrastVariant(color1);

        // Compares the packed ARGB integers of both contrast variants with the background and
        // keeps the one whose difference is larger in absolute value as the border color.
        int delta1 = color1.getRGB() - background.getRGB();
        int delta2 = color2.getRGB() - background.getRGB();

        if (Math.abs(delta1) > Math.abs(delta2))
            darkColor = color1;
        else
            darkColor = color2;
    }

    private Color findReadableColor(Color color) {

        Color fill = color;
        int maxCount = 10;
        int count = 0;

        // Loops at most 11 times, because count runs from 0 to 10; if the shaded fill still looks
        // similar after that, the last shade is returned anyway.
        while (count <= maxCount && ColorUtil.isSimilar(color, fill)) {
            fill = ColorUtil.shade(fill, 10, false);
            count++;
        }

        return fill;
    }

    @Override
    public void activate() {
        super.activate();

        // The target can be null after release, so hotkey activation changes only trigger a
        // repaint while the button is still alive.
        if (actionTarget != null)
            actionTarget.refresh();
    }


    @Override
    public void deactivate() {
        super.deactivate();

        if (actionTarget != null)
            actionTarget.refresh();
    }


    @Override
    protected void invoke(String command) {

        // Hotkeys on a disabled button do nothing; the release check comes from the null test on
        // actionTarget below.
        if (!enabled)
            return;

        // user submited order hotkey
        if (command.equals("bnt act")) {

            if (actionTarget != null)
                actionTarget.perform(type);
        }
    }


    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    public boolean isEnabled() {
       return enabled;
    }

    public void setBackgroundColor(Color color){
        this.backgroundColor = color;

    }

}
