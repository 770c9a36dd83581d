/*
 * Immutable pair of XML nodes, either of which may be null; the no-argument constructor leaves
 * both null.
 */
package CVS.charts.primitives;

import CVS.xml.XmlNode;

public class NodePair {

	private final XmlNode first;
	private final XmlNode second;

	public NodePair() {
		this.first = null;
		this.second = null;
	}

	public NodePair(final XmlNode first,
	                final XmlNode second) {
		this.first = first;
		this.second = second;
	}

	public XmlNode getFirst() {
		return first;
	}

	public XmlNode getSecond() {
		return second;
	}
}
