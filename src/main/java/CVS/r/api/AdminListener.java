/*
 * Callbacks that AdminClient invokes for status changes, server messages and account load or
 * change events.
 */
package CVS.r.api;

import CVS.order.ConnectionState;
import CVS.r.order.Security;

public interface AdminListener
{
  void onAccountLoaded(Security security);
  void onAccountChanged(Security security);
  void onStatusChanged(ConnectionState status);
  void onMessage(String header, String message);
}
