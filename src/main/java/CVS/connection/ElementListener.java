/*
 * Callback contract notified when an XML node is added or removed.
 */
package CVS.connection;

import CVS.xml.XmlNode;

public interface ElementListener {
	
	public void onElementAdded( XmlNode node );
	
	public void onElementRemoved( XmlNode node );
	
}
