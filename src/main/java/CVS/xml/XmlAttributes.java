/*
 * Read-only indexed view of a node's attributes, indexes 0 to size()-1.
 */
package CVS.xml;

public interface XmlAttributes
{
	int size();
	XmlAttribute getAttribute(int n);
}
