/*
 * Predicate that decides whether a given XML settings node is accepted.
 */
package CVS.quotes;

import CVS.xml.XmlNode;

public abstract interface SettingsFilter {
    public abstract boolean accept(XmlNode paramXmlNode);
}
