/*
 * Lazily created, process-wide hub that keeps a vector of listeners. clearInstance waits for
 * pending tasks, empties the list and drops the instance, so the next getInstance builds a fresh
 * one.
 */
package CVS.q.o.registry;

import CVS.infoline.server.InfolineListener;
import CVS.infoline.PendingTaskWaiter;
import CVS.mapping.SoundRequest;

import java.util.Vector;

public class ListenerHub extends SoundRequest
	{
	private static ListenerHub instance;

	private PendingTaskWaiter model = new PendingTaskWaiter();
	private Vector listeners = new Vector();

	private ListenerHub()
		{
		super((byte)1);
		}

	private void reset()
		{
		model.waitForTasks();
		listeners.clear();
		}

	public static ListenerHub getInstance()
		{
		if(instance == null)
			instance = new ListenerHub();
		return instance;
		}

	public static ListenerHub ensureInstance()
		{
		if(instance == null)
			instance = getInstance();
		return instance;
		}

	public static void clearInstance()
		{
		if(instance != null)
			{
			instance.reset();
			instance = null;
			}
		}

	public void addListener(InfolineListener listener)
		{
		// Null listeners are ignored. A listener added twice is stored twice, and each
		// removeListener call takes out one entry.
		if(listener != null)
			listeners.addElement(listener);
		}

	public void removeListener(InfolineListener listener)
		{
		if(listener != null)
			listeners.removeElement(listener);
		}
	}
