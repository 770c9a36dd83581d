package CVS.chart.gann;

import CVS.charts.primitives.Coordinates;
import CVS.q.c.j.annotation.AnnotationSink;
import CVS.chart.drawing.SensitivePoint;

import java.util.Objects;

/**
 * Places edit-layer annotations by id on a primitive's points.
 */
class PrimitiveEditListener implements AnnotationSink {
    final AbstractPrimitive owner;

    PrimitiveEditListener(AbstractPrimitive target) {
        Objects.requireNonNull(target);
        this.owner = target;
    }

    @Override
    public void placeAnnotation(String id, double x, double y, double width, double height) {
        // Unmatched ids are ignored.
        SensitivePoint point = owner.getPoint(id);
        if (point != null) {
            point.setValues(x, width, y, height);
            point.updateBounds();
        }
    }

    @Override
    public Coordinates getScale() {
        return owner.getScale();
    }

    @Override
    public boolean isActive() {
        // Active only while the owner's positioning is enabled.
        return owner.getPositioningSettings().isMoveWithChart();
    }
}
