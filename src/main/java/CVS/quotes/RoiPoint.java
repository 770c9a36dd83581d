package CVS.quotes;

import CVS.util.DateTime;

/**
 * One expiry on the ROI curve, keyed by its day.
 */
class RoiPoint
{
	public DateTime		symbol;
	public long			day; // Days since the epoch.
	public double		price;
	public float		roi;
	
	
	RoiPoint(RoiComputer owner)
	{

	}
}
