/*
 * Draws a text label, or, when circular is set, the same text centred inside a circle. With
 * circular false, drawShape and draw defer to the superclass. With circular true, drawShape sizes
 * square bounds from the text, and draw renders the circle and the text inside those bounds, so
 * drawShape must run before draw.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import app.chart.popup.ChartColors;
import CVS.properties.Alignment;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class LabeledOval extends TextLabel {
    /**
     * Off by default. setCircular does not recompute the bounds; the next drawShape does.
     */
    private boolean circular = false;
    private Stroke circleStroke = new BasicStroke(2.5F);

    public LabeledOval(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    @Override
    public void drawShape(Graphics g) {
        if (!this.circular) {
            super.drawShape(g);
        } else {
            FontMetrics fm = g.getFontMetrics(this.getFont());
            // The diameter is the larger of text width and maximum ascent, plus 10 px of padding:
            // text 40 px wide with ascent 12 gives 50.
            int d = Math.max(fm.stringWidth(this.text), fm.getMaxAscent()) + 10;
            AbstractPrimitive primitive = this.getChart();
            int x = (int) primitive.toAxisX(this.getX(), this.position.getXRatio());
            int y = (int) primitive.toAxisY(this.getY(), this.position.getYRatio());
            // The square is centred vertically on the anchor y. LEFT alignment extends it
            // rightward from x and any other alignment extends it leftward, so the corners passed
            // may run in either direction.
            if (this.alignment.equals(Alignment.LEFT)) {
                this.setBounds(x, y + d / 2, x + d, y - d / 2);
            } else {
                this.setBounds(x, y + d / 2, x - d, y - d / 2);
            }
        }

    }

    @Override
    public void draw(Graphics g, InteractionMode paintMode, Color color) {
        // An invisible label draws nothing in either mode.
        if (this.isVisible()) {
            if (!this.circular) {
                super.draw(g, paintMode, color);
            } else {
                Graphics2D g2D = (Graphics2D) g;
                Object oldAntialiasing = g2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                Stroke oldStroke = g2D.getStroke();
                Color oldColor = g2D.getColor();
                Rectangle rectangle = this.getBounds();
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                Color currentColor = this.textColor;
                if (currentColor.equals(color)) {
                    currentColor = ColorUtil.darken(currentColor);
                }

                if (paintMode == InteractionMode.SELECTION) {
                    currentColor = ChartColors.FOREGROUND;
                }

                g2D.setColor(currentColor);
                // min and abs give the top-left corner and the diameter whichever way the bounds
                // run.
                int x = Math.min(rectangle.x, rectangle.x + rectangle.width);
                int y = Math.min(rectangle.y, rectangle.y + rectangle.height);
                int d = Math.abs(rectangle.width);
                g2D.setStroke(this.circleStroke);
                g2D.drawOval(x, y, d, d);
                g2D.setFont(this.getFont());
                FontMetrics metrics = g2D.getFontMetrics();
                Rectangle2D rect = metrics.getStringBounds(this.text, g2D);
                // Text is centred in the circle: a 40 px wide string in a 50 px circle starts 5 px
                // in, and the ascent moves the baseline down from the top of the centred text box.
                double l = (double) x + ((double) d - rect.getWidth()) / 2.0D;
                double t = (double) y + ((double) d - rect.getHeight()) / 2.0D + (double) metrics.getAscent();
                g2D.drawString(this.text, (float) l, (float) t);
                // Antialiasing, stroke and colour are restored; the font set above is not.
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
                g2D.setStroke(oldStroke);
                g2D.setColor(oldColor);
            }

        }
    }
}
