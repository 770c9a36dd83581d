package CVS.quotes;

import CVS.LifecycleObject;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Catalog of market data providers, including the ISRC provider.
 * 
 */
public class ProviderCatalog extends LifecycleObject {

	/**
	 * server configurations
	 */
	private MdpConfigManager table;

	/**
	 * ISRC provider, created on demand
	 */
	private DdfServerApi isrcProvider;

	public ProviderCatalog()
	{
		table = new MdpConfigManager();
	}

	@Override
	public void release()
	{
		// Release happens only once; later calls return at once.
		if (isReleased2())
			return;
		table.release();
		super.release();
	}

	public MdpConfigManager getTable()
	{
		return table;
	}

	/**
	 * Locks on isrc provider
	 */
	private Object lock = new Object();

	/**
	 * Created lazily under the lock. Every caller then gets the same instance.
	 */
	public DdfServerApi getIsrcProvider()
	{
		synchronized (lock)
		{
			//delayed creation
			if (isrcProvider == null)
			{
				isrcProvider = new DdfServerApi();
			}
		}

		return isrcProvider;
	}


	/**
	 * Logs in all table entries with the listener.
	 * @param listener
	 */
	void addEntry(StringListener listener) {
        table.loginAll(listener);
    }

    /**
     * Logs out all table entries.
     */
    void clearTable() {
        table.logoutAll();
    }

    /**
     * Request a data view with the specified name
     * @param name view name
     * @return a data view with the specified name
     */
    public AccountProfile lookup(String name) {
        // The IXX adapter name and the literal ISRC both map to the ISRC provider. A null name or
        // any other name goes to the table.
        if(name!=null && (name.equals(AdapterType.IXX.getName()) || name.equals("ISRC")))
            return getIsrcProvider();

        return table.getEntry(name);
    }

    /**
     * Provide an iterator to all contained API names
     * @return iterator to all contained API names
     */
    public Iterator getSymbols() {
        LinkedList list = new LinkedList();
        Iterator i = table.keyIterator();
        while (i.hasNext()) {
            list.add((String) i.next());
        }
        // ISRC is listed only once initialized. This call creates the provider if it does not
        // exist yet.
        if (getIsrcProvider().isInitialized()) {
            list.add("ISRC");
        }
        return list.listIterator(0);
    }

    /**
     * Equals the table size plus ISRC
     * @return the count of market maps contained in the catalog
     */
    public int countEntries() {
        // ISRC is always counted, so the result can exceed the number of names from getSymbols by
        // one.
        int count = table.size();
        count++; // add ISRC
        return count;
    }

    /**
     * Passes the listener to the table.
     * @param listener interface implementation
     */
    void removeEntry(StringListener listener) {
        table.installExtensions(listener);

    }

    /**
     * Only MDP adapters whose network name maps to a configured point qualify.
     */
    public static boolean isMdpAdapter(AdapterType type) {
        if (type.getKind() == AdapterKind.MDP) {
            Network config = Network.fromName(type.getName());
            return MdpConfigManager.findConfigByPoint(config) != null;
        }
        return false;
    }

}
