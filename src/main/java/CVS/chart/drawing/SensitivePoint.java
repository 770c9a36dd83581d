/*
 * Represents one control point of a chart primitive: its position as values plus ratios in a
 * PrimitivePoint, a 7 pixel square for painting and a larger rectangle for mouse hits. setX, setY
 * and moveBy recompute both rectangles through updateBounds from the parent's axis conversions,
 * while the WithoutRatio setters, setValues and setConvertionTypes leave them as they were.
 * hitTest stores the hover flag that paint then uses to enlarge the square. The mouse handlers
 * here all return false, HandledPoint overrides several, and a locked point neither paints nor
 * reports hits.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.util.ColorUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

 public class SensitivePoint implements HitTester
{
    private String idStr;
    /**
     * Starts with NaN values in the parent's scale.
     */
    private final PrimitivePoint primitivePoint;
    private String xConvertionType;
    private String yConvertionType;
    private AbstractPrimitive parentPoint;
    /**
     * Painted square in pixel space.
     */
    private final Rectangle2D boundsRect;
    /**
     * Mouse-sensitive area: the painted square's integer bounds grown by 3 pixels on each side.
     */
    private final Rectangle hitBounds;
    /**
     * Locked points skip painting and never report a hit.
     */
    private boolean locked;

    public SensitivePoint(AbstractPrimitive parentPoint, String idStr, String xConvertionType, String yConvertionType)
    {
        this.idStr = idStr;
        this.parentPoint = parentPoint;
        primitivePoint = new PrimitivePoint(Double.NaN, Double.NaN, parentPoint.getScale());
        this.xConvertionType = xConvertionType;
        this.yConvertionType = yConvertionType;

        boundsRect = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
        hitBounds = new Rectangle(0,0,0,0);
    }

    public String getIdStr()
    {
        return idStr;
    }

    public AbstractPrimitive getParentPoint()
    {
        return parentPoint;
    }

    public double getX()
    {
        return primitivePoint.getX();
    }

    public double getY()
    {
        return primitivePoint.getY();
    }

    public double getXRatio()
    {
        return primitivePoint.getXRatio();
    }

    public double getYRatio()
    {
        return primitivePoint.getYRatio();
    }

    public void setYRatio(double yRatio)
    {
        primitivePoint.setYRatio(yRatio);
    }

    /**
     * Unlike the WithoutRatio setters, these refresh the hit bounds.
     */
    public void setX(double x)
    {
        primitivePoint.setX(x);
        updateBounds();
    }

    public void setY(double y)
    {
        primitivePoint.setY(y);
        updateBounds();
    }

    public void setXWithoutRatio(double x)
    {
        primitivePoint.setXWithoutRatio(x);
    }

    public void setYWithoutRatio(double y)
    {
        primitivePoint.setYWithoutRatio(y);
    }

    private static final AlphaComposite HOVER_COMPOSITE = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, 0.4f
    );

    public void paint(Graphics graphics, InteractionMode paintMode, Color backgroundColor)
    {
        if (locked) return;

        Graphics2D graphics2D = (Graphics2D)graphics;

        Color controlPointColor = Color.LIGHT_GRAY;
        // Only an exact match with the background switches to the darker gray.
        if (controlPointColor.equals(backgroundColor)) controlPointColor = ColorUtil.darken(controlPointColor);

        if (paintMode == InteractionMode.SELECTION)
        {
            graphics2D.setPaint(ChartColors.FOREGROUND);
        }
        else
        {
            graphics2D.setPaint(controlPointColor);
        }

        // Hovered points fill the whole hit area at 0.4 alpha, then a solid square inset by 2;
        // with 13 pixel hit bounds the inner square is 9 wide, against 7 when not hovered.
        if (hovered)
        {
            // Make the control point a little bigger when hovering over it.
            Composite oldComposite = graphics2D.getComposite();
            graphics2D.setComposite(HOVER_COMPOSITE);
            graphics2D.fill3DRect(hitBounds.x, hitBounds.y, hitBounds.width, hitBounds.height, true);

            graphics2D.setComposite(oldComposite);
            fillBounds(graphics2D, hitBounds.x + 2, hitBounds.y + 2,
                       hitBounds.width - 4, hitBounds.height - 4);
        }
        else
        {
            // Double bounds are truncated to int for drawing.
            fillBounds(graphics2D, (int)boundsRect.getX(), (int)boundsRect.getY(),
                       (int)boundsRect.getWidth(), (int)boundsRect.getHeight());
        }
    }

    /**
     * Overridable hook for the solid square; HandledPoint draws a sunken one when active.
     */
    protected void fillBounds(Graphics2D graphics2D, int x, int y, int width, int height)
    {
        graphics2D.fill3DRect(x, y, width, height, true);
    }

    //
    // Hit test info
    //
    private boolean hovered = false;

    public boolean hitTest(int x, int y)
    {
        // Every call overwrites the hover state as a side effect.
        hovered = hitBounds.contains(x, y) && (!locked);
        return hovered;
    }

    public boolean overlapsX(Rectangle translatedBounds)
    {
        // Overlap on x only, with a strict comparison: ranges 94 to 107 and 107 to 120 share only
        // an edge and do not count as overlapping.
        return Math.max(hitBounds.getX(), translatedBounds.getX()) <
               Math.min(hitBounds.getX() + hitBounds.getWidth(), translatedBounds.getX() + translatedBounds.getWidth());
    }

    public boolean isHovered()
    {
        return hovered;
    }

    //
    // Coordinate info.
    //
    public Coordinates getParentLayout()
    {
        // The same Coordinates object the constructor gave to the PrimitivePoint.
        return parentPoint.getScale();
    }

    public String getXConvertionType()
    {
        return xConvertionType;
    }

    public String getYConvertionType()
    {
        return yConvertionType;
    }

    public void setConvertionTypes(String xConvertionType, String yConvertionType)
    {
        Coordinates coordinates = parentPoint.getScale();

        // If we are changing to something else, then convert the x value to the new type.
        if (!this.xConvertionType.equals(xConvertionType))
        {
            double x = getX();

            // Only the exact string "absolute" converts to absolute; any other new type converts
            // to relative. The result goes straight into primitivePoint, so the hit bounds are not
            // refreshed.
            if (xConvertionType.equals("absolute"))
            {
                x = coordinates.relativeToAbsolute(x);
            }
            else
            {
                x = coordinates.absoluteToRelative(x);
            }

            primitivePoint.setX(x);
            this.xConvertionType = xConvertionType;
        }

        if (!this.yConvertionType.equals(yConvertionType))
        {
            double y = getY();

            if (yConvertionType.equals("absolute"))
            {
                // The vertical axis converts through the percent mapping rather than the x
                // methods.
                y = coordinates.percentToValue(y);
            }
            else
            {
                y = coordinates.valueToPercent(y);
            }

            primitivePoint.setY(y);
            this.yConvertionType = yConvertionType;
        }
    }

    public Rectangle getBounds()
    {
        // Returns the live hitBounds rectangle, the same object getHitBounds returns, not a copy.
        return hitBounds;
    }

    public Rectangle getHitBounds()
    {
        return hitBounds;
    }

    public void updateBounds()
    {
        AbstractPrimitive point = getParentPoint();

        double xAxis = point.toAxisX(getX(), primitivePoint.getXRatio());
        double yAxis = point.toAxisY(getY(), primitivePoint.getYRatio());

        // NaN pixels give an empty square at the origin, which still leaves a 6 by 6 hit area
        // starting at (-3, -3).
        if ((Double.isNaN(xAxis)) || (Double.isNaN(yAxis)))
        {
            boundsRect.setRect(0, 0, 0, 0);
        }
        else
        {
            final int pointSize = 7;
            // Integer division gives 3: an axis point at (100, 50) yields the square (97, 47, 7,
            // 7) and hit bounds (94, 44, 13, 13); a fractional x of 100.5 widens the integer
            // bounds to 8 pixels.
            final int offset = pointSize / 2;
            boundsRect.setRect(xAxis - offset, yAxis - offset, pointSize, pointSize);
        }

        Rectangle boundsRectBounds = boundsRect.getBounds();

        hitBounds.setBounds(
            boundsRectBounds.x - 3,
            boundsRectBounds.y - 3,
            boundsRectBounds.width + 3 + 3,
            boundsRectBounds.height + 3 + 3
        );
    }

    public void moveBy(double xDiff, double yDiff)
    {
        // Shifts the values in place, then rebuilds the rectangles.
        primitivePoint.setX(primitivePoint.getX() + xDiff);
        primitivePoint.setY(primitivePoint.getY() + yDiff);

        updateBounds();
    }

    @Override
    public boolean mousePressed(int x, int y)
    {
        return false;
    }

    /**
     * The default input handlers decline every event.
     */
    public boolean mouseClicked(int x, int y)
    {
        return false;
    }

    public boolean handleDragStart(int x, int y)
    {
        return false;
    }

    public boolean handleDragEnd(int x, int y)
    {
        return false;
    }

    @Override
    public boolean mouseReleased(int x, int y)
    {
        return false;
    }

    @Override
    public boolean handleDrag(int x, int y)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Derives values from the stored ratios and leaves the ratios unchanged; recalculatePixels
     * does the reverse.
     */
    public void recalculateRatios()
    {
        Coordinates coordinates = getParentLayout();

        double x = coordinates.pixelToValue(primitivePoint.getXRatio());
        double y = coordinates.ratioToValue(primitivePoint.getYRatio());

        primitivePoint.setXWithoutRatio(x);
        primitivePoint.setYWithoutRatio(y);
    }

    /**
     * Sets values and ratios together without converting between them or refreshing the bounds.
     */
    public void setValues(double x, double xRatio, double y, double yRatio)
    {
        primitivePoint.setXWithoutRatio(x);
        primitivePoint.setXRatio(xRatio);

        primitivePoint.setYWithoutRatio(y);
        primitivePoint.setYRatio(yRatio);
    }

    public void recalculatePixels()
    {
        Coordinates coordinates = getParentLayout();

        double xRatio = coordinates.valueToWidthRatio(primitivePoint.getX());
        double yRatio = coordinates.valueToRatio(primitivePoint.getY());

        primitivePoint.setXRatio(xRatio);
        primitivePoint.setYRatio(yRatio);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("SensitivePoint");
        sb.append("{idStr='").append(idStr).append('\'');
        sb.append(", primitivePoint=").append(primitivePoint);
        sb.append(", xConvertionTypeStr='").append(xConvertionType).append('\'');
        sb.append(", yConvertionTypeStr='").append(yConvertionType).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
