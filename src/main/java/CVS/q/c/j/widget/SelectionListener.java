/*
 * Single-method callback that receives a selected XML node.
 */
package CVS.q.c.j.widget;

import CVS.xml.XmlNode;

public interface SelectionListener {
	public void onSelect(XmlNode node);
}
