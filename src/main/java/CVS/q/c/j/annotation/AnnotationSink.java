package CVS.q.c.j.annotation;

import CVS.charts.primitives.Coordinates;

/**
 * Sink abstraction that the layer uses to push annotation bounds into chart
 * graphics.
 */
public interface AnnotationSink {
    /** Informs the host where the annotation 'key' should be placed. */
	public void placeAnnotation( String key,double x,double y,double w,double h );
    /** Exposes chart coordinate transforms between fractions and data. */
	public Coordinates getScale();
    /** Indicates whether the sink is active. */
	public boolean isActive();
}
