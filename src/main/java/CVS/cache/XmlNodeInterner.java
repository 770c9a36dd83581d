package CVS.cache;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one instance among XML nodes of the same text, so that repeated nodes are held once.
 */
public class XmlNodeInterner extends LifecycleObject {
	private Map<String, XmlNode> nodes = new HashMap<>();

	/**
	 * Returns the node already held with the same text, or holds and returns this one.
	 */
	public synchronized XmlNode intern(XmlNode node) {
		if (node == null || nodes == null)
			return node;
		XmlNode held = nodes.putIfAbsent(node.toString(), node);
		return held == null ? node : held;
	}

	/**
	 * Returns the node held with the same text, or null when there is none.
	 */
	public synchronized XmlNode lookup(XmlNode node) {
		if (node == null || nodes == null)
			return null;
		return nodes.get(node.toString());
	}

	@Override
	public synchronized void release() {
		if (isReleased2())
			return;
		nodes = null;
		super.release();
	}
}
