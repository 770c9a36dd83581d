/*
 * Callbacks a Connection uses to deliver incoming messages and connect or disconnect events.
 */
package CVS.connection2;

import CVS.xml.XmlNode;

public interface MessageListener
{  
  void onMessage(XmlNode message);
  void onConnected();
  void onDisconnected();  
}
