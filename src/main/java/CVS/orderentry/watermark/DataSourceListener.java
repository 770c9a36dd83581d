package CVS.orderentry.watermark;

/**
 * A listener for the source updates.
 */
public interface DataSourceListener
{
	/** Called when the handle has been inited. */
	void onInited();

	/** Called when the handle has been updated. */
	void onUpdated();

	/** Called when the handle has been disposed. */
	void onDisposed();
}
