/*
 * Draws a path line only while its two ends are at least 50 pixels apart on screen.
 */
package CVS.chart.drawing;

import CVS.chart.gann.AbstractPrimitive;

import java.awt.Graphics;

public class ProximityLine extends PathLine {
    public ProximityLine(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
    }

    @Override
    public void drawShape(Graphics g) {
        AbstractPrimitive primitive = this.getChart();
        double x1 = primitive.toAxisX(this.getStartX(), this.getStartXRatio());
        double y1 = primitive.toAxisY(this.getStartY(), this.getStartYRatio());
        double x2 = primitive.toAxisX(this.getEndX(), this.getEndXRatio());
        double y2 = primitive.toAxisY(this.getEndY(), this.getEndYRatio());
        double distance = Math.sqrt(Math.pow(x2 - x1, 2.0D) + Math.pow(y2 - y1, 2.0D));
        // Visibility is set before super.drawShape runs. Ends at (0,0) and (30,40) are exactly 50
        // apart and stay visible.
        this.setVisible(distance >= 50.0D);
        super.drawShape(g);
    }
}
