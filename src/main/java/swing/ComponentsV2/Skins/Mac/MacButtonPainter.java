/*
 * Paints a button shape with a flat left edge and rounded right corners. On each paint call, the
 * shared path is rebuilt for the current size, filled with a vertical gradient from the highlight
 * colour to the fill colour, then outlined. The pressed flag swaps both to a flat grey palette.
 * The caller's antialiasing hint is restored afterwards.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

class MacButtonPainter {

    private static final Color PRESSED_OUTLINE_COLOR = new Color(0x9b9b9b);
    private static final Color PRESSED_FILL_COLOR = new Color(0xbbbbbb);

    private final Color outlineColor;
    private final Color gradientEndColor;
    private final Color gradientStartColor;

    /**
     * The path is reused across paints and reset in buildPath, so each paint reflects only the
     * current size.
     */
    protected final GeneralPath path;

    /**
     * Pressed selects the grey colours. MacButton sets this when the button is disabled.
     */
    private boolean pressed;

    public MacButtonPainter(final Color outlineColor, final Color highlightColor, final Color fillColor) {
        this.outlineColor = outlineColor;
        this.gradientStartColor = highlightColor;
        this.gradientEndColor = fillColor;
        this.path = new GeneralPath();
    }

    void paint(final Dimension buttonSize, final Graphics2D g) {

        buildPath(buttonSize);

        final Color outlineColor = pressed ? PRESSED_OUTLINE_COLOR : this.outlineColor;
        final Color gradientStartColor = pressed ? PRESSED_FILL_COLOR : this.gradientStartColor;
        final Color gradientEndColor = pressed ? PRESSED_FILL_COLOR : this.gradientEndColor;

        // The previous hint is saved so that turning antialiasing on for this shape does not leak
        // into later painting on the same Graphics.
        final Object aliasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The gradient runs top to bottom along the horizontal centre, so colour changes only with
        // height.
        g.setPaint(new GradientPaint(buttonSize.width/2f, 0, gradientStartColor,
                buttonSize.width/2f, buttonSize.height, gradientEndColor) );

        g.fill(path);
        g.setColor(outlineColor);
        g.draw(path);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aliasing);
    }

    // Flat left edge, rounded corners on the right side
    private void buildPath(final Dimension buttonSize) {

        path.reset();

        float x0 = 0f;
        float y0 = 0f;
        // The corner size is a third of the width. For an 18 by 24 button: x1 = 12, y3 = 6, y4 =
        // 24 - 6 - 1 = 17, x6 = 18 - 6 - 2 = 10, y7 = 23.
        float x1 = buttonSize.width - buttonSize.width/3f;
        float y1 = 0f;
        float x2 = buttonSize.width;
        float y2 = 0f;
        // The straight right edge sits at width - 1, one pixel inside the bounds. The curve
        // control points use the full width and height.
        float x3 = buttonSize.width - 1;
        float y3 = buttonSize.width/3f;
        float x4 = buttonSize.width - 1;
        float y4 = buttonSize.height - buttonSize.width/3f - 1;
        float x5 = buttonSize.width;
        float y5 = buttonSize.height;
        float x6 = buttonSize.width - buttonSize.width/3f - 2;
        float y6 = buttonSize.height;
        float x7 = 0f;
        float y7 = buttonSize.height - 1;

        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        // The first control point equals the current point, so the curve bends toward the outer
        // corner (x2, y2) and ends on the right edge.
        path.curveTo(x1, y1, x2, y2, x3, y3);
        path.lineTo(x4, y4);
        path.curveTo(x4, y4, x5, y5, x6, y6);
        path.lineTo(x7, y7);
        path.closePath();
    }

    /* State */
    public void setPressed(boolean pressed) { this.pressed = pressed; }
}
