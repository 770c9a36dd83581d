/*
 * Runs against a context object and describes itself as an XML node.
 */
package app.orders.cancel;

import CVS.WindowLifecycle;
import CVS.xml.XmlNode;

public interface OrderAction extends WindowLifecycle
{
    void execute(Object ctx);
    XmlNode describe();
}
