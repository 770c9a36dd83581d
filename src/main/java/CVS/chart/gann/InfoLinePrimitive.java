/*
 * Extends the trend line with an info box that shows the line's height, bar distance and angle,
 * plus a second sensitive point that anchors the box. Mouse drags that hit the box or its hovered
 * anchor go to the box, and all other drags fall through to the trend line behaviour. On every
 * bounds update the info values are recomputed from the "Line" primitive first, then the inherited
 * bounds are laid out, and then the anchor point is moved onto the box's anchor. updatePointLayout
 * runs the reverse direction, moving the box anchor to where the point was dragged.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.InfoBox;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.util.ErrorReporter;

import java.awt.Cursor;
import java.awt.Graphics;

public class InfoLinePrimitive extends TrendLinePrimitive {
    /**
     * Angle in degrees, positive when the line rises on screen; it is recomputed by
     * ensurePointIndex.
     */
    private double angle;
    private long barDistance;
    private double height;

    public InfoLinePrimitive(String propertyID, ChartContainer chart) {
        super(propertyID, chart);
    }

    @Override
    protected void createPrimitives() {
        super.createPrimitives();

        addPrimitive(new InfoBox(this, "Info Box", getStickMode(), getValueMode(), true));
    }

    @Override
    protected void createPoints() {

        super.createPoints();

        addPoint(new SensitivePoint(this, "Box Start Point", getStickMode(), getValueMode()));
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        InfoBox infoBox = (InfoBox) getPrimitive("Info Box");
        SensitivePoint boxAnchor = getPoint("Box Start Point");

        // The box takes the press when the cursor is over it or over its anchor; handleDragStart
        // gets the first chance and beginDrag is used only when it declines.
        if (infoBox != null && (infoBox.hitTest(x, y) || boxAnchor.isHovered())) {

            if (!infoBox.handleDragStart(x, y)) {
                infoBox.beginDrag(x, y);
            }

            setCursorType(Cursor.MOVE_CURSOR);
            return true;
        }

        return super.handleMouseDragStart(x, y);
    }

    @Override
    public boolean handleMouseDragMove(int x, int y) {
        InfoBox infoBox = (InfoBox) getPrimitive("Info Box");
        if (infoBox != null && infoBox.isDragging()) {

            // As with the start of the drag, the box's own handler runs first and dragTo is only
            // the fallback.
            if (!infoBox.handleDrag(x, y)) {
                infoBox.dragTo(x, y);
            }
            return true;
        }

        return super.handleMouseDragMove(x, y);
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        InfoBox infoBox = (InfoBox) getPrimitive("Info Box");
        if (infoBox != null && infoBox.isDragging()) {

            // The cursor is reset only on the fallback path; when handleDragEnd consumes the
            // release the cursor is left as it is.
            if (!infoBox.handleDragEnd(x, y)) {
                infoBox.endDrag(x, y);
                setCursorType(Cursor.DEFAULT_CURSOR);
            }
            return true;
        }

        return super.handleMouseDragEnd(x, y);
    }

    @Override
    public void updateBounds(Graphics g) {
        // Info values are refreshed before layout so the box is measured with the current text.
        ensurePointIndex();
        super.updateBounds(g);
        updatePrimitiveLayout();
    }

    @Override
    public void updatePrimitiveLayout() {
        InfoBox infoBox;
        SensitivePoint boxStart;

        try {
            super.updatePrimitiveLayout();

            // update start point coordinates
            infoBox = (InfoBox) getPrimitive("Info Box");
            boxStart = getPoint("Box Start Point");
            // Keeps the drag handle on the box anchor after the box has been laid out.
            boxStart.setX(infoBox.getAnchorX());
            boxStart.setY(infoBox.getAnchorY());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Update sensitive points position");
        }
    }

    @Override
    public void updatePointLayout() {
        InfoBox infoBox;
        SensitivePoint boxStart;

        try {
            super.updatePointLayout();

            // update info box anchor from the start point
            infoBox = (InfoBox) getPrimitive("Info Box");
            boxStart = getPoint("Box Start Point");
            // Reverse of updatePrimitiveLayout: a dragged anchor point moves the box.
            infoBox.setAnchorX(boxStart.getX());
            infoBox.setAnchorY(boxStart.getY());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Update components position");
        }
    }

    /**
     * Reads the "Line" primitive, stores the angle, height and bar distance, and writes them into
     * the info box under fixed keys.
     */
    public void ensurePointIndex() {
        LineShape line;
        InfoBox infoBox;

        try {
            // update info values
            line = (LineShape) getPrimitive("Line");
            double xs = toAxisX(line.getStartX(), line.getStartXRatio());
            double xe = toAxisX(line.getEndX(), line.getEndXRatio());
            double ys = toAxisY(line.getStartY(), line.getStartYRatio());
            double ye = toAxisY(line.getEndY(), line.getEndYRatio());
            // Uses the absolute slope in axis coordinates. For example, start (0,100) and end
            // (100,0) give atan(1), which is 45°; it is kept as 45 because the end is to the
            // right, and it stays positive because screen Y decreases. A vertical line divides by
            // zero and gives 90°.
            angle = ((180 / Math.PI) * Math.atan(Math.abs((ye - ys) / (xe - xs))));
            // A line pointing left is mirrored to 180 minus the angle, and a line whose end is
            // lower on screen (larger Y) is negated.
            angle = (xs > xe) ? (180 - angle) : angle;
            angle *= (ys < ye) ? -1 : 1;
            // Height and distance use model values rather than axis pixels, so they read in price
            // units and bars.
            height = Math.abs(line.getEndY() - line.getStartY());
            barDistance = Math.round(line.getEndX() - line.getStartX());

            // update info box
            Coordinates scale = getScale();
            infoBox = (InfoBox) getPrimitive("Info Box");
            infoBox.addInfo("Height:", scale.format(height));
            infoBox.addInfo("Distance:", String.format("%d bars", barDistance));
            // Math.round turns a NaN angle, such as from a zero-length line, into 0.
            infoBox.addInfo("Angle:", String.format("%d\u00B0", Math.round(angle)));

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Update info box text values");
        }
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "id_info_line_properties"), getProperties());
    }
}
