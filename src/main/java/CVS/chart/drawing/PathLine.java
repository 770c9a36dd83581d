/*
 * Draws a straight line that can carry an arrow head at one end, with style, colour and head
 * options read from its properties. updateGraphics turns the properties into strokes, colour and
 * head flags whenever one of them changes. drawShape maps the endpoints to axis coordinates,
 * builds the head into tip through computeArrowHead, and shortens the line to the head's base.
 * draw then paints line and head with those strokes. hitTest reads the same line, tip and weight,
 * so it follows the geometry of the last drawShape call.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.chart.gann.AbstractPrimitive;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * PathLine is a line with head
 */
public class PathLine extends LabeledLine {

    private int headLength = 15; // Length of the arrow head in pixels
    /**
     * Each side of the head lies theta off the line, so the full opening is 2·theta, 60 degrees.
     */
    private double theta = Math.PI / 6.0f; // Angle at the vertex of the arrow head

    /**
     * Colour from Line Color. draw may replace it with an adjusted colour when it equals the
     * background, and the change stays until updateGraphics reloads the property.
     */
    private Color fluorescentColor;
    private boolean directionInv; // swaps the end of the line that carries the arrow head
    /**
     * True when Pointer Head matches the localised Normal Head text; the head is then a closed,
     * filled triangle, otherwise an open two-segment outline.
     */
    private boolean filledTip;
    /**
     * Normal and highlighted strokes for the line and head; the highlighted ones are 2 pixels
     * wider.
     */
    private Stroke solidStroke;
    private Stroke selectedSolidStroke;
    private Stroke headStroke;
    private Stroke selectedHeadStroke;
    /**
     * Also sets the hit tolerance in hitTest.
     */
    private int weight = 1;
    private GeneralPath tip = new GeneralPath(); // arrow head shape
    /**
     * When false, drawShape keeps the full segment and paintHead skips the tip.
     */
    private boolean headVisible = true;

    /**
     *
     * @param chart The primitive where the line will be drawn
     * @param entityId The Line id
     * @param xMode X scaling mode
     * @param yMode Y scaling mode
     */
    public PathLine(AbstractPrimitive chart, String entityId, String xMode, String yMode) {
        super(chart, entityId, xMode, yMode);

        // Strokes are built before updateGraphics so they hold a value even if it fails;
        // createStroke falls back to weight 1 when the property cannot be read.
        solidStroke = createStroke(0);
        headStroke = createStroke(0);
        selectedSolidStroke = createStroke(2);
        selectedHeadStroke = createStroke(2);
        updateGraphics();


    }

    private void updateGraphics() {
        try {
            PropertyContainer container = this.getProperties();
            float[] dash;
            String type; // type of the line
            // Fields are assigned one after another, so a failure part-way leaves the earlier
            // fields updated and the later ones with their old values.
            this.weight = (Integer) (container.getProperty("Line Weight").getValue());
            type = (String) (container.getProperty("Line Style").getValue());
            fluorescentColor = (Color) (container.getProperty("Line Color").getValue());
            directionInv = (Boolean) (container.getProperty("Reverse arrow").getValue());
            String linkType = (String) (container.getProperty("Pointer Head").getValue());
            // The comparisons use the localised message text, so the stored values must be those
            // same strings.
            if (linkType.equals(Messages.getMessage("Charts", "Normal Head"))) {
                filledTip = true;
            } else {
                filledTip = false;
            }
            if (type.equals(Messages.getMessage("Charts", "Interrupted"))) {
                // The dash pattern is 3·weight drawn, then a gap of weight; weight 2 gives 6 on, 2
                // off. The selected stroke keeps the same pattern but is 2 wider.
                dash = new float[]{this.weight * 3, this.weight};
                solidStroke = new BasicStroke(this.weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, this.weight, dash, 0.0f);
                selectedSolidStroke = new BasicStroke(this.weight + 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, this.weight, dash, 0.0f);
            } else {
                solidStroke = createStroke(0);
                selectedSolidStroke = createStroke(2);
            }
            headStroke = createStroke(0);
            selectedHeadStroke = createStroke(2);

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Update graphics elements");
        }
    }


    /**
     * Defines the visible state of the head
     *
     * @param visible
     */
    public void setHeadVisible(boolean visible) {
        // Takes effect on the next drawShape and draw; tip itself is not cleared here.
        this.headVisible = visible;
    }

    @Override
    public void onPropertyChanged(Property property) {
        updateGraphics();
    }

    /**
     * Paints the Line Graphics Element
     */
    @Override
    public void drawShape(Graphics g) {
        AbstractPrimitive chart = getChart();
        // Compute the positions
        double x1 = chart.toAxisX(this.getStartX(), this.getStartXRatio());
        double y1 = chart.toAxisY(this.getStartY(), this.getStartYRatio());
        double x2 = chart.toAxisX(this.getEndX(), this.getEndXRatio());
        double y2 = chart.toAxisY(this.getEndY(), this.getEndYRatio());


        // These start as the plain endpoints, so if computing the head throws, the full segment is
        // still set below.
        double _x1 = x1, _y1 = y1, _x2 = x2, _y2 = y2;
        try {
            if (headVisible) {
                // The head's vertex sits on the start point, or on the end point when directionInv
                // is set; p is the midpoint of the head's base.
                Point p = computeArrowHead(tip, directionInv, x1, y1, x2, y2);

                if (p == null) {
                    // Coincident endpoints: line and bounds keep their earlier values.
                    return;
                }

                // The visible line runs from the far endpoint to the base midpoint, so it stops
                // where the head begins. Example: start (0,0), end (100,0), not reversed, gives p
                // (12,0), and the line is set from (100,0) to (12,0).
                if (directionInv) {
                    _x1 = p.x;
                    _y1 = p.y;
                    _x2 = x1;
                    _y2 = y1;
                } else {
                    _x1 = x2;
                    _y1 = y2;
                    _x2 = p.x;
                    _y2 = p.y;
                }
            } else {
                // Without a head the whole segment is used, set from end to start.
                _x1 = x2;
                _y1 = y2;
                _x2 = x1;
                _y2 = y1;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Update components bounds");
        }


        line.setLine(_x1, _y1, _x2, _y2);
        // Bounds use the full endpoints, not the shortened line.
        setBounds((int) x1, (int) y1, (int) x2, (int) y2);
    }

    /**
     * See method in parent class
     */
    @Override
    public boolean hitTest(int x, int y) {
        boolean result = false;
        try {
            if (this.isVisible()) {
                if (line != null) {
                    // The hit box is a square of side margin centred on the point; weight 3 gives
                    // extra 3 and margin 7, reaching 3 pixels either side.
                    int extra = (this.weight >> 1) + 2;
                    int margin = ((extra << 1) + 1);
                    result = line.intersects((x - extra), (y - extra), margin, margin);
                }

                // The tip is tested as well, so a point on the arrow head counts even when it is
                // off the line.
                if (tip != null && tip.contains(x, y)) {
                    result = true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "containsPoint method");
        }
        // The hover state is updated on every call. It is false when the line is hidden or an
        // error occurred.
        setHovered(result);
        return result;
    }

    /**
     * Adds the head properties of this line
     */
    @Override
    protected void addProperties(PropertyVisitor visitor) {
        try {
            PropertyFactory pf = PropertyFactory.getInstance();
            // Head properties are visited before the parent's. A failure before
            // super.addProperties skips the parent's properties too, since both share this try.
            Vector list = new Vector(2);
            list.addElement(Messages.getMessage("Charts", "Normal Head"));
            list.addElement(Messages.getMessage("Charts", "Arrow Head"));
            Property p = pf.stringProperty("Pointer Head", "Normal Head", list.elements());
            // The listener routes changes to onPropertyChanged, which rebuilds strokes and flags
            // through updateGraphics.
            p.addChangeListener(this.getListener());
            visitor.visit(p);
            p = pf.boolProperty("Reverse arrow", false);
            p.addChangeListener(this.getListener());
            visitor.visit(p);
            super.addProperties(visitor);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Create Properties Set");
        }
    }

    /**
     * Paints the line and its head.
     * <p>
     *
     * @param g    The graphics context
     * @param mode The current mode of the chart
     */
    @Override
    public void draw(Graphics g, InteractionMode mode, Color backgroundColor) {
        try {
            if (!this.isVisible()) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g;
            // The original stroke and colour are restored after painting.
            Stroke oldStroke = g2.getStroke();
            Color oldColor = g2.getColor();
            // Wider stroke when the element is highlighted
            if (this.isHighlighted()) {
                g2.setStroke(selectedSolidStroke);
            } else {
                g2.setStroke(solidStroke);
            }
            if (mode == InteractionMode.SELECTION) {
                // in the SELECTION mode use the foreground color
                g.setColor(ChartColors.FOREGROUND);
            } else {
                // The adjusted colour is written back to the field, so the next draw compares
                // against it rather than against the property value.
                if (fluorescentColor.equals(backgroundColor)) {
                    fluorescentColor = ColorUtil.chooseAdjustedColor(fluorescentColor);
                }
                g2.setPaint(fluorescentColor);
            }

            g2.draw(line);
            // The head is drawn after the line with its own stroke, which drawPath sets.
            paintHead(g2);
            g2.setStroke(oldStroke);
            g2.setPaint(oldColor);

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Paint event");
        }
    }

    protected Stroke createStroke(int increment) {
        // Falls back to 1 if the weight cannot be read; increment 2 gives the wider highlighted
        // stroke.
        int weight = 1;
        try {
            PropertyContainer container = this.getProperties();
            weight = (Integer) (container.getProperty("Line Weight").getValue());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Paint event");
        }
        return new BasicStroke(weight + increment, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    }

    protected void paintHead(Graphics2D g2) {
        if (headVisible) {
            drawPath(g2, tip);
        }
    }

    protected void drawPath(Graphics2D g2, GeneralPath p) {
        if (g2 == null || p == null) {
            return;
        }
        // The highlighted state overrides the normal head stroke.
        g2.setStroke(headStroke);
        if (isHighlighted()) {
            g2.setStroke(selectedHeadStroke);
        }
        // Filled heads are also outlined, so their edge gets the stroke width.
        if (filledTip) {
            g2.fill(p);
        }
        g2.draw(p);
    }

    /**
     * Computes the arrow head into the given shape and returns the middle of its base,
     * or null when both points coincide.
     */
    protected Point computeArrowHead(GeneralPath shape, boolean invert, double x1, double y1, double x2, double y2) {
        // After the swap the vertex is always (x1, y1) and (x2, y2) is the far end.
        if (invert) {
            double tx = x1;
            double ty = y1;
            x1 = x2;
            y1 = y2;
            x2 = tx;
            y2 = ty;
        }

        Point result = null;
        // Zero length gives 0/0, which is NaN, so coincident points return null.
        double c = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        double a = (x1 - x2) / c;
        double b = (y1 - y2) / c;
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return result;
        }
        // D is the distance from (x2,y2) along the line to the head's base, and H is half the base
        // width. C and alpha turn (D, H) into a length and angle, so the two corners are the unit
        // direction rotated by plus and minus alpha. With headLength 15 and theta 30 degrees, H is
        // 7.5 and the base sits about 13 px from the vertex.
        double D = c - headLength * Math.cos(theta);
        double H = headLength * Math.sin(theta);

        double C = Math.sqrt(D * D + H * H);
        double cosalpha = D / C;
        double sinalpha = H / C;
        double x3 = x2 + C * (a * cosalpha - b * sinalpha);
        double y3 = y2 + C * (b * cosalpha + a * sinalpha);
        double x4 = x2 + C * (a * cosalpha + b * sinalpha);
        double y4 = y2 + C * (b * cosalpha - a * sinalpha);
        // Base corners are truncated to int, while the vertex keeps its double value.
        if (filledTip) {
            shape.reset();
            shape.moveTo(x1, y1);
            shape.lineTo((int) x3, (int) y3);
            shape.lineTo((int) x4, (int) y4);
            shape.closePath();
        } else {
            shape.reset();
            shape.moveTo((int) x3, (int) y3);
            shape.lineTo(x1, y1);
            shape.lineTo((int) x4, (int) y4);
        }
        result = new Point();
        // Truncated to int; in the drawShape example x3 and x4 are about 12.99, giving 12.
        result.x = (int) ((x3 + x4) / 2d);
        result.y = (int) ((y3 + y4) / 2d);
        return result;
    }

}
