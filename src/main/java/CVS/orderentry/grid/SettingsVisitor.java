/*
 * Single-method callback that receives one XmlNode per call.
 */
package CVS.orderentry.grid;

import CVS.xml.XmlNode;

public interface SettingsVisitor {
    
    public void visit(XmlNode xNode);
}
