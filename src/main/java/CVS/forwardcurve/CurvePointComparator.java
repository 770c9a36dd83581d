package CVS.forwardcurve;

import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 *	Implementation of the comparator used to sort curve points.
 */
class CurvePointComparator implements ObjectComparator
{
	/**
	 *	Places points in chronological order (earliest first).
	 */
	CurvePointComparator(CurveSeries series)
	{
		// The series is only checked for null. Ordering uses nothing but point times.
		Objects.requireNonNull(series);
	}

	/**
	 *	Compares two curve points by their time value.
	 *
	 *	@param aPoint	Point to compare.
	 *	@param bPoint	Base point.
	 *
	 *	@return See java.util.Comparator.compare()
	 */
	public int comparePoints(CurvePoint aPoint, CurvePoint bPoint)
	{
		// If both are the same object
		if (aPoint == bPoint)
		{
			// they are equals.
			return 0;
		}

		// Points in the same contract month compare as equal.
		if (aPoint.time == bPoint.time)
		{
			return 0;
		}

		//	Places item with smallest time value first.
		if (aPoint.time > bPoint.time)
		{
			return 1;
		}

		return -1;
	}

	/* (non-Javadoc)
	 * @see CVS.util.ObjectComparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object aObject, Object bObject)
	{
		return comparePoints((CurvePoint)aObject, (CurvePoint)bObject);
	}
}
