/*
 * Builds and paints an 18 by 18 pixel handle made of an arched tab with two small square notches
 * at its base. setPosition rebuilds both GeneralPaths from an anchor point, pointing up for
 * ORIGINAL and down for REVERSED, and drawHandle fills and outlines them. Colors follow the
 * orientation given at construction, while the shape follows the orientation passed to
 * setPosition. Handles that are not hovered are painted through HandledPoint's shared 0.6 alpha
 * composite.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Objects;

 class Handle
{
    private GeneralPath tabPath;
    private GeneralPath notchPath;
    private Rectangle handleBounds;
    private HandleOrientation orientation;

    public Handle(HandledPoint parent, HandleOrientation orientation)
    {
        // The parent is only checked for null; no reference to it is kept.
        Objects.requireNonNull(parent);

        this.orientation = orientation;
        tabPath = new GeneralPath();
        notchPath = new GeneralPath();
        // Only the location changes later; width and height stay 18, which the path coordinates
        // below assume.
        handleBounds = new Rectangle(0, 0, 18, 18);
    }

    public int getWidth()
    {
        return handleBounds.width;
    }

    public int getHeight()
    {
        return handleBounds.height;
    }

    public Rectangle getBounds()
    {
        // Returns the live rectangle, so callers see later position changes.
        return handleBounds;
    }

    public void setPosition(int x, int y, HandleOrientation orientation)
    {
        // Paths are rebuilt only when the anchor differs from the stored top-left corner.
        if (!(handleBounds.x == x && handleBounds.y == y))
        {
            if (orientation == HandleOrientation.ORIGINAL)
            {
                buildOriginShape(x, y);
            }
            else
            {
                buildReversedShape(x, y);
            }
        }
    }

    public void drawHandle(Graphics graphics, InteractionMode paintMode, Color backgroundColor, boolean isHovered)
    {
        Graphics2D graphics2D = (Graphics2D)graphics;
        Composite previousComposite = null;

        // Handles that are not hovered draw at 0.6 alpha, and only in that case is the previous
        // composite restored at the end.
        if (!isHovered)
        {
            previousComposite = graphics2D.getComposite();
            graphics2D.setComposite(HandledPoint.activeShadowComposite);
        }

        // In selection mode every part uses the foreground color; otherwise tab and notches get
        // opposite colors, blue over red for ORIGINAL and red over blue for REVERSED.
        if (paintMode == InteractionMode.SELECTION)
        {
            graphics2D.setPaint(ChartColors.FOREGROUND);
        }
        else if (orientation == HandleOrientation.ORIGINAL)
        {
            graphics2D.setPaint(Color.BLUE);
        }
        else
        {
            graphics2D.setPaint(Color.RED);
        }

        graphics2D.fill(tabPath);

        if (paintMode == InteractionMode.SELECTION)
        {
            graphics2D.setPaint(ChartColors.FOREGROUND);
        }
        else if (orientation == HandleOrientation.ORIGINAL)
        {
            graphics2D.setPaint(Color.RED);
        }
        else
        {
            graphics2D.setPaint(Color.BLUE);
        }

        graphics2D.fill(notchPath);

        // The outline contrasts with the chart background: white on a dark one, black otherwise.
        Color controlPointColor = ColorUtil.isDark(backgroundColor) ? Color.WHITE : Color.BLACK;

        if (paintMode == InteractionMode.SELECTION)
        {
            graphics2D.setPaint(ChartColors.FOREGROUND);
        }
        else
        {
            graphics2D.setPaint(controlPointColor);
        }

        graphics2D.draw(tabPath);
        graphics2D.draw(notchPath);

        if (!isHovered)
        {
            graphics2D.setComposite(previousComposite);
        }
    }

    private void buildOriginShape(int x, int y)
    {
        // The anchor is the bottom-left corner, so the handle spans y - 18 to y.
        handleBounds.setLocation(x, y - getHeight());
        int offset = 6;

        tabPath.reset();
        tabPath.moveTo(x, y - offset);
        tabPath.lineTo(x, y - 10);
        // The outer arch's midpoint is (y-10)/4 + (y-24)/2 + (y-10)/4 = y - 17, inside the 18
        // pixel box; the inner arch below peaks at y - 11, leaving an opening between x + 6 and x
        // + 12.
        tabPath.quadTo(x + 9, y - 24, x + 18, y - 10);
        tabPath.lineTo(x + 18, y - offset);
        tabPath.lineTo(x + 12, y - offset);
        tabPath.lineTo(x + 12, y - 8);
        tabPath.quadTo(x + 9, y - 14, x + 6, y - 8);
        tabPath.lineTo(x + 6, y - offset);
        tabPath.lineTo(x, y - offset);
        tabPath.closePath();

        notchPath.reset();
        // Two 6 by 6 squares fill the base corners, x to x + 6 and x + 12 to x + 18, under the
        // tab's legs.
        notchPath.moveTo(x, y - offset);
        notchPath.lineTo(x + offset, y - offset);
        notchPath.lineTo(x + offset, y);
        notchPath.lineTo(x, y);
        notchPath.lineTo(x, y - offset);
        notchPath.moveTo(x + 18, y - offset);
        notchPath.lineTo(x + 18, y);
        notchPath.lineTo(x + 12, y);
        notchPath.lineTo(x + 12, y - offset);
        notchPath.lineTo(x + 18, y - offset);
    }

    private void buildReversedShape(int x, int y)
    {
        // Mirrors buildOriginShape: the anchor is the top-left corner and every offset points
        // downward, so the handle spans y to y + 18.
        handleBounds.setLocation(x, y);
        int offset = 6;

        tabPath.reset();
        tabPath.moveTo(x, y + offset);
        tabPath.lineTo(x, y + 10);
        tabPath.quadTo(x + 9, y + 24, x + 18, y + 10);
        tabPath.lineTo(x + 18, y + offset);
        tabPath.lineTo(x + 12, y + offset);
        tabPath.lineTo(x + 12, y + 8);
        tabPath.quadTo(x + 9, y + 14, x + 6, y + 8);
        tabPath.lineTo(x + 6, y + offset);
        tabPath.lineTo(x, y + offset);
        tabPath.closePath();

        notchPath.reset();
        notchPath.moveTo(x, y + offset);
        notchPath.lineTo(x + offset, y + offset);
        notchPath.lineTo(x + offset, y);
        notchPath.lineTo(x, y);
        notchPath.lineTo(x, y + offset);
        notchPath.moveTo(x + 18, y + offset);
        notchPath.lineTo(x + 18, y);
        notchPath.lineTo(x + 12, y);
        notchPath.lineTo(x + 12, y + offset);
        notchPath.lineTo(x + 18, y + offset);
    }
}
