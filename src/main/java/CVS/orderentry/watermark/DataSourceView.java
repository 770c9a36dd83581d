package CVS.orderentry.watermark;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

/**
 * A view over the data source handle that notifies listeners of changes.
 */
public class DataSourceView extends LifecycleObject
{
	/** The list of the external listeners. */
	private ObjectList listeners;
	/** The original data source handle. */
	private DataSourceHandle source;
	/** A short description of the data source. */
	private String sourceName;

	/** Creates an empty view. */
	public DataSourceView()
	{
		super();
		listeners = new ObjectList(1);
		source = null;
		sourceName = null;
	}

	/** {@inheritDoc} */
	@Override
	public void release()
	{
		if (isReleased2()) return;

		// The view owns its handle and releases it before listeners receive onDisposed.
		if (source != null)
		{
			source.release();
			source = null;
		}

		// Listeners are told before the list is released, so they can still detach.
		notifyDisposed();
		listeners.release();

		super.release();
	}

	/**
	 * Sets the data source name and handle for this view.
	 * @param p_sourceName A short description of the data source.
	 * @param p_source The source handle.
	 */
	public void setSource(String p_sourceName, DataSourceHandle p_source)
	{
		sourceName = p_sourceName;
		if (source != null && source != p_source) source.release();
		source = p_source;
		// This always signals onInited, even for the same provider, unlike setSourceHandle.
		notifyInited();
	}

	/**
	 * Sets the data source handle for this view.
	 * @param p_handle The source handle.
	 */
	public void setSourceHandle(DataSourceHandle p_handle)
	{
		try
		{
			AccountDescription prev = null;
			if (source != null)
			{
				prev = source.getProvider();
				// The old handle is released unless it is the very object being installed, so the
				// new handle stays usable.
				if (source != p_handle) source.release();
			}

			source = p_handle;

			AccountDescription curr = null;
			if (source != null) curr = source.getProvider();

			// Same provider, including both null, sends onUpdated. Any other pair sends onInited.
			// For example, replacing a handle for account A with another for A sends onUpdated.
			if (isSameSource(prev, curr)) notifyUpdated();
			else notifyInited();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - update the data source");
		}
	}

	/**
	 * Returns true if specified providers are equal.
	 * @param p_a The first provider.
	 * @param p_b The second provider.
	 * @return true if specified providers are equal.
	 */
	private boolean isSameSource(AccountDescription p_a, AccountDescription p_b)
	{
		// Two nulls count as the same source, while a single null never matches.
		if (p_a == p_b) return true;
		if (p_a == null || p_b == null) return false;
		return p_a.equals(p_b);
	}

	/**
	 * Returns the data source name
	 * @return The data source name
	 */
	public String getSourceName()
	{
		return sourceName;
	}

	/**
	 * Returns the data source handle.
	 * @return The data source handle.
	 */
	public DataSourceHandle getSourceHandle()
	{
		return source;
	}

	/**
	 * Adds the data source listener to the view.
	 * @param p_listener The listener to add.
	 */
	public void addListener(DataSourceListener p_listener)
	{
		listeners.add(p_listener);
	}

	public void removeListener(DataSourceListener p_listener)
	{
		listeners.removeIdentity(p_listener);
	}

	/** Notifies that the handle or the name has been changed. */
	private void notifyInited()
	{
		try
		{
			// Every entry must be a DataSourceListener. A listener that throws ends this round,
			// and the ones after it are not called.
			for (int i = 0; i < listeners.size(); i++)
			{
				DataSourceListener listener = (DataSourceListener)listeners.get(i);
				if (listener != null) listener.onInited();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - notify data source inited");
		}
	}

	/** Notifies that the handle has been updated for the same provider. */
	private void notifyUpdated()
	{
		try
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				DataSourceListener listener = (DataSourceListener)listeners.get(i);
				if (listener != null) listener.onUpdated();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - notify data source updated");
		}
	}

	/** Notifies that the handle has been disposed. */
	private void notifyDisposed()
	{
		try
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				DataSourceListener listener = (DataSourceListener)listeners.get(i);
				if (listener != null) listener.onDisposed();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - notify data source disposed");
		}
	}
}
