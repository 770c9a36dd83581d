/*
 * Receives connection status text keyed by a connection id.
 */
package CVS.extensions;

public interface StatusCallback
{
  void onStatusChanged(String connectionID, String status);
}
