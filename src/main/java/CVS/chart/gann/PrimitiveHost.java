package CVS.chart.gann;

import CVS.charts.primitives.Coordinates;
import CVS.q.c.j.annotation.AnnotationSink;
import CVS.chart.drawing.SensitivePoint;

import java.util.Objects;

/**
 * Adapts a primitive to the AnnotationSink interface.
 */
class PrimitiveHost implements AnnotationSink {

    /**
     * Primitive being adapted.
     */
    final AbstractPrimitive chart;

    /**
     * Constructor for PrimitiveHost.
     *
     * @param primitive primitive to use.
     */
    PrimitiveHost(AbstractPrimitive primitive) {
        // A null primitive is rejected here, so later calls can use chart directly.
        Objects.requireNonNull(primitive);
        this.chart = primitive;
    }

    /**
     * Updates the position of the named point of the primitive.
     *
     * @param name Name of the control.
     * @param x0   New position, x0.
     * @param y0   New position, y0.
     * @param x1   New position, x1.
     * @param y1   New position, y1.
     */
    @Override
    public void placeAnnotation(String name, double x0, double y0, double x1, double y1) {
        SensitivePoint point = chart.getPoint(name);

        // Unknown point names are ignored.
        if (point == null) {
            return;
        }

        // place point
        point.setValues(x0, x1, y0, y1);
        // The ratios are recalculated after the bounds change.
        point.recalculateRatios();
    }

    /**
     * Returns the coordinate system of the primitive.
     *
     * @return Coordinate system.
     */
    @Override
    public Coordinates getScale() {
        return chart.getScale();
    }

    /**
     * Returns whether the annotation controls are enabled, as given by the
     * primitive's positioning.
     *
     * @return True if the controls are enabled.
     */
    @Override
    public boolean isActive() {
        return chart.getPositioningSettings().isMoveWithChart();
    }
}
