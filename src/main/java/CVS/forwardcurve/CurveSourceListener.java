package CVS.forwardcurve;

/**
 *	Handler for source updates.
 */
public interface CurveSourceListener
{
	/**
	 *	Called when content has been updated.
	 */
	public void onSourceUpdated(CurveSource source);
}
