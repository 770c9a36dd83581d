package CVS.q.c.j.annotation;

import CVS.LifecycleObject;
import CVS.charts.primitives.Coordinates;
import CVS.collections.ObjectList;

/**
 * Coordinates annotation placement by caching annotation requests and pushing
 * them into the graphics sink once the scale data is available.
 */
public class AnnotationLayer extends LifecycleObject
{

	/**
	 * True unless coordType is exactly "XCoordV1" and the value lies in [0,1]. Double.compare
	 * ranks NaN above 1.0, so NaN counts as invalid.
	 */
	public static boolean isInvalidCoordinate( String coordType, double p_value )
	{
		if (coordType == null || !"XCoordV1".equals( coordType )) {
			return(true);
		}
		return(Double.compare( p_value, 0.0 ) < 0 || Double.compare( p_value, 1.0 ) > 0);
	}

	/**
	 * Width must lie in [0,1], but height is only checked for NaN. Double.compare ranks -0.0 below
	 * 0.0.
	 */
	public static boolean hasInvalidBounds( double pointX, double pointY, double p_width, double p_height )
	{
		return(Double.isNaN( pointX ) || Double.isNaN( pointY ) || Double.isNaN( p_width ) || Double.isNaN( p_height )
				|| Double.compare( p_width, 0.0 ) < 0 || Double.compare( p_width, 1.0 ) > 0);
	}

	/** Host sink receiving normalized annotation bounds. */
	private AnnotationSink sink;

	/** Pending annotation requests awaiting placement. */
	private ObjectList entries;

	public AnnotationLayer( AnnotationSink sink )
	{
		this.sink = sink;
		entries = new ObjectList( 1 );
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		super.release();
		// After release the layer must not be used, because updatePositions and isReady read sink.
		sink = null;
		entries.release();
	}

	/**
	 * Records an annotation request as an AnnotationEntry for later placement.
	 */
	public void addEntry( String key, double pointX, double pointY, double p_width, double p_height, String coordType )
	{
		if (key == null) {
			return;
		}

		// The entries list is guarded by this monitor, which updatePositions and isReady also
		// take.
		synchronized (this) {
			AnnotationEntry entry = new AnnotationEntry( key, pointX, pointY, p_width, p_height, coordType );
			entries.add( entry );
		}
	}

	/**
	 * Walks every cached annotation, converts the fractions into actual data
	 * coordinates using the active scale, pushes the valid ones to the sink and
	 * drops them from the pending list.
	 */
	public void updatePositions()
	{
		synchronized (this) {
			// Placed entries are removed only after the loop, so indices stay stable while
			// iterating. Entries that fail validation stay queued for the next call.
			ObjectList pending = new ObjectList( 1 );
			for (int i = 0; i < entries.size(); i++) {
				AnnotationEntry entry = (AnnotationEntry) entries.get( i );
				double x = entry.getPointX();
				double y = entry.getPointY();
				double p_width = entry.getBoxWidth();
				double p_height = entry.getBoxHeight();
				double normalizedWidth = resolveX( p_width, x, entry.getCoordType() );
				double normalizedHeight = resolveY( p_height, y );
				double width = wrapFraction( normalizedWidth );
				double height = wrapFraction( normalizedHeight );

				// The point is recomputed from the wrapped fraction when wrapping changed the box
				// value or no point was given.
				if (Double.compare( width, entry.getBoxWidth() ) != 0 || Double.isNaN( x )) {
					x = sink.getScale().pixelToValue( width );
				}
				if (Double.compare( height, entry.getBoxHeight() ) != 0 || Double.isNaN( y )) {
					y = sink.getScale().ratioToValue( height );
				}
				if (hasInvalidBounds( x, y, width, height )) {
					continue;
				}

				sink.placeAnnotation( entry.getKey(), x, y, width, height );
				pending.add( entry );
			}
			pending.forEach( stale -> entries.removeIdentity( stale ) );
			pending.release();
		}
	}

	/**
	 * Indicates whether the layer has collected entries and the sink has a usable
	 * scale.
	 */
	public boolean isReady()
	{
		synchronized (this) {
			// Only the list size is read under the lock. Sink and scale are queried outside it.
			if (entries.size() == 0) return( false );
		}
		boolean active = sink.isActive();
		boolean valid = sink.getScale().hasRange();
		return( active && valid );
	}

	/**
	 * Normalizes the horizontal fraction/data input using the sink's scale,
	 * respecting whether the caller provided XCoordV1.
	 */
	private double resolveX( double p_width, double pointX, String coordType )
	{
		Coordinates scale = sink.getScale();
		if (Double.isNaN( p_width )) {
			if (Double.isNaN( pointX )) {
				p_width = 0.55;
			} else {
				p_width = scale.valueToWidthRatio( pointX );
			}
		} else if (isInvalidCoordinate( coordType, p_width )) {
			p_width = scale.toRatio( p_width );
		}
		return( p_width );
	}

	/**
	 * Ensures the vertical fraction is set, converting the data coordinate when
	 * one is provided and falling back to 0.55 otherwise.
	 */
	private double resolveY( double p_height, double pointY )
	{
		Coordinates scale = sink.getScale();
		if (Double.isNaN( p_height )) {
			if (Double.isNaN( pointY )) {
				p_height = 0.55;
			} else {
				p_height = scale.valueToRatio( pointY );
			}
		}
		return( p_height );
	}

	/**
	 * Wraps fractional coordinates back into the [0,1) interval.
	 */
	private double wrapFraction( double value )
	{
		// NaN passes through so hasInvalidBounds can reject it. The sign is dropped: -1.25 gives
		// 0.25, 2.0 gives 0.0, 1.0 gives 0.0, and 0.4 stays 0.4.
		if (Double.isNaN( value )) {
			return( value );
		}
		double abs = Math.abs( value );
		if (Double.compare( abs, 0.0 ) > 0 && Double.compare( abs, 1.0 ) < 0) {
			return( abs );
		}
		return( abs - Math.floor( abs ) );
	}
}
