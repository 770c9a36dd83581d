package CVS.chart;

import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/*
 * Draws horizontal and vertical divider lines inside the configured bounds.
 */

class Divider {
    private Color lineColor = Color.DARK_GRAY;
    private Color lightColor = Color.lightGray;
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    public Divider() {
    }

    /**
     * The color is set even when y falls outside the bounds, so the caller's Graphics color
     * changes either way. Both bound edges are inclusive. In SELECTION mode the line is drawn in
     * the background color.
     */
    public void drawHorizontalLine(Graphics g, InteractionMode mode,
            int y) {
        // decode color
        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else {
            g.setColor(lineColor);
        }

        // check bounds
        if (bounds.y > y) {
            return;
        }
        if (bounds.y + bounds.height < y) {
            return;
        }

        // now draw the lines
        g.drawLine(bounds.x, y, bounds.x + bounds.width, y);
    }

    public void drawVerticalLine(Graphics g, InteractionMode mode,
            int x, boolean drawDash) {
        // decode color
        Color line = lineColor;
        Color light = lightColor;
        if (mode == InteractionMode.SELECTION) {
            line = ChartColors.BACKGROUND;
        }

        g.setColor(line);

        // check bounds
        if (bounds.x > x) {
            return;
        }
        if (bounds.x + bounds.width < x) {
            return;
        }

        // now draw the lines
        if (drawDash) {
            if (mode == InteractionMode.SELECTION) {
                g.setColor(line);
            } else {
                g.setColor(light);
            }
            drawDashedLine(g, x, bounds.y, x, bounds.y + bounds.height, 5, 5);
        } else {
            g.drawLine(x, bounds.y, x, bounds.y + bounds.height);
        }

        // Leaves the line color on g after a dashed draw used the light color.
        g.setColor(line);
    }

    /**
     * Draws dashes of length a separated by gaps of length b. Example: x1 == x2, y1 = 0, y2 = 23,
     * a = b = 5 gives dashes 0-5 and 10-15, then a tail 20-23; the tail is never longer than a.
     */
    public void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2,
            double a, double b) {
        // if the ends are the same, just draw a single point
        if ((x1 == x2) && (y1 == y2)) {
            g.drawLine(x1, y1, x2, y2);

            return;
        }

        // some of these casts to ints aren't needed, but makes the code clearer
        double lineLength = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

        // offset between the starts of consecutive dashes
        double optimumDeltaX = a + b;
        double deltaX = (x2 - x1) / (lineLength / optimumDeltaX);
        double deltaY = (y2 - y1) / (lineLength / optimumDeltaX);

        // extent of a single dash along each axis
        double subDx = (x2 - x1) / (lineLength / a);
        double subDy = (y2 - y1) / (lineLength / a);

        int i = 0;

        for (double dist = 0; dist < lineLength - a; dist += optimumDeltaX) {
            g.drawLine((int) (x1 + deltaX * i), (int) (y1 + deltaY * i),
                    (int) (x1 + deltaX * i + subDx), (int) (y1 + deltaY * i + subDy));
            i++;
        }

        if ((a + b) * i <= lineLength) {
            g.drawLine((int) (x1 + deltaX * i), (int) (y1 + deltaY * i), x2, y2);
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    public void setLightColor(Color color) {
        lightColor = color;
    }
}
