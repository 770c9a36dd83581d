/*
 * Keeps a small process-wide stock of ObjectList instances that XmlNode.writeIndented borrows to
 * snapshot its children: acquire reuses a stocked list or makes a new one, and release returns the
 * list to the stock.
 */
package CVS.xml;

import CVS.collections.ObjectList;
import CVS.collections.Queue2;

/**
 * Pool of lists used by XmlNode while writing its child nodes.
 */
class NodePool
{
	private Queue2 pool = new Queue2 (2);
	private static volatile NodePool instance = null;

	public static NodePool getInstance()
	{
		if (instance == null) {
			synchronized (NodePool.class) {
				if (instance == null) {
					instance = new NodePool ();
				}
			}
		}

		return instance;
	}

	private NodePool ()
	{
	}

	public synchronized ObjectList acquire(int initialCapacity)
	{
		ObjectList temp = (ObjectList)pool.pop();
		if (temp == null) {
			temp = new ObjectList(initialCapacity);
		} else {
			temp.ensureCapacity(initialCapacity);
		}

		return temp;
	}

	public synchronized void release(ObjectList destinationQueue)
	{
		// The size is read before clear, so a list that held 100 or more entries (say, a snapshot
		// of 150 children) is released rather than kept. The stock also never grows past 10 lists.
		if ((destinationQueue.size() < 100) &&
			(pool.size() < 10)) {
			destinationQueue.clear();
			pool.push(destinationQueue);
		} else {
			destinationQueue.release();
		}
	}

}
