package CVS.quotes;

/**
 * Day and ROI last returned by roiAt.
 */
class RoiMemo
{
	public long		day; // Day of the memoized value.
	public float	roi;
	
	
	RoiMemo(RoiComputer owner)
	{
		
	}
}
