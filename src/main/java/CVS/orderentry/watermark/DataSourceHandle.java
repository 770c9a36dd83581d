package CVS.orderentry.watermark;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;

/**
 * A storage for the data source data.
 */
public class DataSourceHandle extends LifecycleObject
{
	/** The provider of the data. */
	private AccountDescription provider;

	/** The stored data. */
	private ObjectList store;

	/** Creates a handle with the given data. */
	public DataSourceHandle(AccountDescription p_provider, ObjectListView p_data)
	{
		super();
		provider = p_provider;
		// Entries are added to the handle's own list, sized to match. A null source gives an empty
		// store.
		store = new ObjectList(p_data == null ? 0 : p_data.size());
		if (p_data != null) store.addAll(p_data);
	}

	/** Disposes this handle and its content. */
	@Override
	public void release()
	{
		if (isReleased2()) return;

		store.release();
		provider = null;

		super.release();
	}

	/**
	 * Returns the provider of the handle's data.
	 * @return The provider of the handle's data.
	 */
	public AccountDescription getProvider()
	{
		return provider;
	}

	/**
	 * Returns a view of the stored data.
	 * @return A view of the stored data.
	 */
	public ObjectListView getData()
	{
		// Release also releases the store, so a view from here should not outlive the handle.
		return store.getView();
	}
}
