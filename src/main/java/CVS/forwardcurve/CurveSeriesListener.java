package CVS.forwardcurve;

/**
 *	Handler for asynchronous source updates.
 */
public interface CurveSeriesListener
{
	/**
	 *	Called when content has been updated.
	 */
	public void onSeriesChanged(CurveSeries series);
}
