package CVS.k.server.event;

import java.util.ArrayList;

/**
 * Thread-safe list of typed listeners, read as (type, listener) pairs.
 */
public class ListenerList
{
	private final ArrayList<Object> pairs = new ArrayList<>();

	public synchronized <T> void add(Class<T> type, T listener)
	{
		if (type == null || listener == null)
			return;
		pairs.add(type);
		pairs.add(listener);
	}

	/**
	 * Removes the last added pair of that type and listener.
	 */
	public synchronized <T> void remove(Class<T> type, T listener)
	{
		for (int i = pairs.size() - 2; i >= 0; i -= 2)
		{
			if (pairs.get(i) == type && pairs.get(i + 1) == listener)
			{
				pairs.remove(i + 1);
				pairs.remove(i);
				return;
			}
		}
	}

	/**
	 * Returns a copy of the (type, listener) pairs, so its length is twice the listener count.
	 */
	public synchronized Object[] getListeners()
	{
		return pairs.toArray();
	}
}
