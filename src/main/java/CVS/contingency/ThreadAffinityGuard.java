package CVS.contingency;

import CVS.AppVersion;
import CVS.BuildType;

import java.util.Hashtable;

/**
 * A thread coordination helper to maintain data structures that should not be accessed
 *   under a different thread than where they were created.
 *
 */

public class ThreadAffinityGuard
{
	/**
	 * Volatile is needed for the double-checked lock, so other threads never see a partly
	 * constructed instance.
	 */
	private static volatile ThreadAffinityGuard instance = null;

	// flag indicates if the class is operational

	private boolean enabled = false;

	// logged thread identifiers

	private Hashtable threadIds = new Hashtable();

	/**
	 * Returns an instance of the guard.
	 */

	public static ThreadAffinityGuard getInstance()
	{
		if (instance == null)
		{
			synchronized(ThreadAffinityGuard.class)
			{
				if (instance == null)
					instance = new ThreadAffinityGuard();
			}
		}

		return instance;
	}

	// private to this class

	private ThreadAffinityGuard()
	{
		// enabled only for the Eclipse build type
		enabled = AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE;
	}

	/**
	 * Registers the calling thread identifier with a key tag.  The following helper
	 *   methods should be called from the thread that sits on the source data.
	 *
	 * @param tag        the identifier for the source component
	 */

	public void register(String tag)
	{
		if (!enabled)
			return;

		String threadId = String.valueOf(Thread.currentThread().getId());
		// Registering an existing tag again replaces its owner thread id.
		threadIds.put(tag, threadId);
	}

	/**
	 * Erases the calling thread identifier from the storage.  The following helper
	 *   methods should be called from the thread that sits on the source data.
	 *
	 * @param tag        the identifier for the source component
	 */

	public void unregister(String tag)
	{
		if (!enabled)
			return;

		threadIds.remove(tag);
	}

	/**
	 * Suspend the calling thread until the thread keyed by the tag has been unregistered- it is then
	 *   safe to access the data structure.
	 *
	 * @param tag        the thread tag on which the call should be suspended
	 */

	public void awaitRelease(String tag)
	{
		if (!enabled)
			return;

		String threadId = (String) threadIds.get(tag);
		// An unknown or already unregistered tag returns immediately.
		if (threadId == null)
			// the thread has never been registered - there is no object
			return;
		else
		{
			// there is no suspension if the caller is the same thread

			String caller = String.valueOf(Thread.currentThread().getId());
			// The owner thread returns at once. Waiting on itself would never end.
			if (threadId.equals(caller))
				// the caller is the owner thread to the data - no suspension
				return;
		}

		// suspended until the storage has been unregistered

		while (threadIds.get(tag) != null)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(Throwable t)
			{
				// any type of exception breaks out of the suspension
				break;
			}
		}
	}
}
