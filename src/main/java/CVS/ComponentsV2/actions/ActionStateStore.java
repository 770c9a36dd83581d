/*
 * Persists toolbar layouts as XML trees, keyed by a tag each manager supplies.
 */
package CVS.ComponentsV2.actions;

import CVS.xml.XmlNode;

public abstract interface ActionStateStore
{
	
	public abstract boolean hasState(String fillGapsTag);

	
	public abstract XmlNode loadState(String fillGapsTag);

	
	public abstract void saveState(String fillGapsTag, XmlNode root);
}
