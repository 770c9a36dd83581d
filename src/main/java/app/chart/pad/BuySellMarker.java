/*
 * Draws a small arrow that points up for a buy order and down for a sell order, inside a box that
 * is 12 by 12 pixels by default. The arrow is kept as three GeneralPaths: a closed fill shape and
 * two open strokes for the edges. They are rebuilt lazily in paint whenever setPosition, resize or
 * shift has set the dirty flag. updateColors takes the buy or sell colour from the settings and
 * derives a lighter and a darker edge colour by shifting HSB values; in selection mode all three
 * paths are painted in one foreground colour instead.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * The buy/sell arrow shown at the left of an open-position row.
 */
class BuySellMarker extends LifecycleObject {

    /**
     * The order's side picks the arrow direction and the colour, so buildArrowPath and
     * updateColors need this to be non-null; release sets it to null.
     */
    private OrderEntry position;
    private Rectangle bounds;
    private GeneralPath fillPath;
    private GeneralPath outlinePath;
    private GeneralPath highlightPath;
    /**
     * Starts true so the first paint builds the paths.
     */
    private boolean dirty;
    private Color color;
    private Color highlightColor;
    private Color shadeColor;

    // ------------------------------------------------------------------------

    public BuySellMarker(OrderEntry position) {
        this.position = position;
        this.bounds = new Rectangle(getDefaultWidth(), getDefaultHeight());
        this.fillPath = null;
        this.outlinePath = null;
        this.highlightPath = null;
        this.dirty = true;
        // Blue is used until updateColors is called with the settings.
        this.color = Color.BLUE;
        this.highlightColor = ColorUtil.getHighlight(color);
        this.shadeColor = ColorUtil.getShade(color);
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        if(outlinePath != null)
            outlinePath.reset();

        if(highlightPath != null)
            highlightPath.reset();

        if(fillPath != null)
            fillPath.reset();

        position = null;
        super.release();
    }

    public OrderEntry getPosition() {
        return position;
    }

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    public int getX() {
        return bounds.x;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public int getDefaultWidth() {
        return 12;
    }

    public int getDefaultHeight() {
        return 12;
    }

    public void setPosition(int x, int y) {
        bounds.setLocation(x, y);
        dirty = true;
    }

    public void resize(int width, int height) {
        bounds.setSize(width, height);
        dirty = true;
    }

    public void shift(int dx, int dy) {
        bounds.translate(dx, dy);
        dirty = true;
    }

    // ------------------------------------------------------------------------
    // Painting
    // ------------------------------------------------------------------------

    private void ensurePaths() {
        if(fillPath == null)
            fillPath = new GeneralPath();

        if(outlinePath == null)
            outlinePath = new GeneralPath();

        if(highlightPath == null)
            highlightPath = new GeneralPath();
    }

    private void buildArrowPath(GeneralPath path, int x, int y, int width, int height) {
        // The half-width is the horizontal position of the tip, and the half-height is where the
        // wings end and the stem begins. With the 12x12 default both are 6: a buy arrow has its
        // tip at (x+6, y), wings out to x and x+12 at y+6, and a stem from x+4 to x+8 running down
        // to y+12.
        int diagonal = width >> 1;
        int side = height >> 1;

        // The two stroke paths are reset here as well, so ensurePaths must already have created
        // them; paint does this just before the call.
        path.reset();
        outlinePath.reset();
        highlightPath.reset();

        if(position.getSide() == Side.BUY) {
            path.moveTo(x + diagonal, y);
            path.lineTo(x + width, y + side);
            path.lineTo(x + diagonal + 2, y + side);
            path.lineTo(x + diagonal + 2, y + height);
            path.lineTo(x + diagonal - 2, y + height);
            path.lineTo(x + diagonal - 2, y + side);
            path.lineTo(x, y + side);
            path.lineTo(x + diagonal, y);

            // For a buy arrow these open segments trace the left stem edge and the upper-left
            // wing, and paint draws them in highlightColor. highlightPath traces the right wing,
            // the right stem edge and the bottom, and is drawn in shadeColor.
            outlinePath.moveTo(x + diagonal - 2, y + height);
            outlinePath.lineTo(x + diagonal - 2, y + side);
            outlinePath.moveTo(x, y + side);
            outlinePath.lineTo(x + diagonal, y);

            highlightPath.moveTo(x + diagonal, y);
            highlightPath.lineTo(x + width, y + side);
            highlightPath.lineTo(x + diagonal + 2, y + side);
            highlightPath.lineTo(x + diagonal + 2, y + height);
            highlightPath.lineTo(x + diagonal - 2, y + height);
            highlightPath.moveTo(x + diagonal - 2, y + side);
            highlightPath.lineTo(x, y + side);
        }
        else {
            // The sell arrow is the buy arrow flipped vertically: the tip is at y+height and the
            // stem rises to y.
            path.moveTo(x + diagonal, y + height);
            path.lineTo(x + width, y + side);
            path.lineTo(x + diagonal + 2, y + side);
            path.lineTo(x + diagonal + 2, y);
            path.lineTo(x + diagonal - 2, y);
            path.lineTo(x + diagonal - 2, y + side);
            path.lineTo(x, y + side);
            path.lineTo(x + diagonal, y + height);

            outlinePath.moveTo(x + diagonal + 2, y);
            outlinePath.lineTo(x + diagonal - 2, y);
            outlinePath.lineTo(x + diagonal - 2, y + side);
            outlinePath.lineTo(x, y + side);
            outlinePath.moveTo(x + width, y + side);
            outlinePath.lineTo(x + diagonal + 3, y + side);

            highlightPath.moveTo(x, y + side);
            highlightPath.lineTo(x + diagonal, y + height);
            highlightPath.lineTo(x + width, y + side);
            highlightPath.moveTo(x + diagonal + 2, y + side);
            highlightPath.lineTo(x + diagonal + 2, y);
        }

        // Only the fill path is closed; the other two stay open polylines because they are only
        // stroked.
        path.closePath();
    }

    public void paint(Graphics g, InteractionMode mode) {
        // The geometry is recomputed only after a move or resize, not on every repaint.
        if(dirty) {
            ensurePaths();
            buildArrowPath(fillPath, bounds.x, bounds.y, bounds.width, bounds.height);
            dirty = false;
        }

        Graphics2D g2D = (Graphics2D) g;

        // Selection mode ignores the side colours and paints fill and edges in
        // ChartColors.FOREGROUND.
        if(mode == InteractionMode.SELECTION) {
            g2D.setPaint(ChartColors.FOREGROUND);
            g2D.fill(fillPath);
            g2D.draw(highlightPath);
            g2D.draw(outlinePath);
        }
        else {
            g2D.setPaint(color);
            g2D.fill(fillPath);
            g2D.setPaint(shadeColor);
            g2D.draw(highlightPath);
            g2D.setPaint(highlightColor);
            g2D.draw(outlinePath);
        }
    }

    public void updateColors(OapSettings style) {
        color = (position.getSide() == Side.BUY ? style.getBuyColor() : style.getSellColor());
        // The settings colour is shaded first, and both edge colours are then derived from that
        // shaded base rather than from the raw setting.
        color = ColorUtil.getShade(color);
        highlightColor = brighten(color);
        shadeColor = darken(color);
    }

    private Color brighten(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

        // When brightness is already above 0.9 it has little room to rise, so saturation is cut by
        // 0.4 instead. Otherwise brightness goes up by 0.1, for example 0.5 becomes 0.6.
        if(hsb[2] > 0.9f)
            hsb[1] -= 0.4f;
        else
            hsb[2] += 0.1f;

        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    private Color darken(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

        // This mirrors brighten: below 0.1 brightness, saturation rises by 0.4; otherwise
        // brightness drops by 0.1, for example 0.5 becomes 0.4.
        if(hsb[2] < 0.1f)
            hsb[1] += 0.4f;
        else
            hsb[2] -= 0.1f;

        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }
}
