/*
 * Lets the annotation layer place a label's parts by id, sending coordinates to the label's
 * sensitive point if one has that id, otherwise to its callout primitive; ids matching neither are
 * ignored. It also exposes the label's scale and reports itself active only while the label moves
 * with the chart.
 */
package CVS.chart.gann;

import CVS.charts.primitives.Coordinates;
import CVS.q.c.j.annotation.AnnotationSink;
import CVS.chart.drawing.CalloutShape;
import CVS.chart.drawing.SensitivePoint;

import java.util.Objects;

class LabelCoordinateAdapter implements AnnotationSink {
    final LabelPrimitive owner;

    LabelCoordinateAdapter(LabelPrimitive target) {
        Objects.requireNonNull(target);
        this.owner = target;
    }

    @Override
    public void placeAnnotation(String id, double x, double y, double width, double height) {
        SensitivePoint point = owner.getPoint(id);
        if (point != null) {
            // Values are passed in x, width, y, height order; the callout branch below uses the
            // same order.
            point.setValues(x, width, y, height);
            point.updateBounds();
        } else {
            CalloutShape target = (CalloutShape) owner.getPrimitive(id);
            if (target != null) {
                target.setBounds(x, width, y, height);
                target.toScreenCoords();
            }
        }
    }

    @Override
    public Coordinates getScale() {
        return owner.getScale();
    }

    @Override
    public boolean isActive() {
        return owner.getPositioningSettings().isMoveWithChart();

    }

}
