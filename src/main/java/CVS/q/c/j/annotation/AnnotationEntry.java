package CVS.q.c.j.annotation;

/**
 * Immutable-ish container that couples an annotation key with the fractions
 * and optional data coordinates of the annotation.
 */
class AnnotationEntry
{
	private String key;
	private double pointX;
	private double pointY;
	private double boxWidth;
	private double boxHeight;
	private String coordType;

	/**
	 * Values are stored as given, with no checks. NaN in a point or box field means "not supplied"
	 * to AnnotationLayer.updatePositions.
	 */
	AnnotationEntry(String key,double pointX,double pointY,double boxWidth,double boxHeight,String coordType)
	{
		this.key = key;
		this.pointX = pointX;
		this.pointY = pointY;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		this.coordType = coordType;
	}

	/**
	 * Only "XCoordV1" with a value in [0,1] keeps boxWidth as a fraction. Any other type,
	 * including null, makes the layer normalize it.
	 */
	String getCoordType()
	{
		return(coordType);
	}

	String getKey()
	{
		return(key);
	}

	double getPointX()
	{
		return(pointX);
	}

	double getPointY()
	{
		return(pointY);
	}

	double getBoxWidth()
	{
		return(boxWidth);
	}

	double getBoxHeight()
	{
		return(boxHeight);
	}

}
