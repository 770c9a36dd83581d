/*
 * Callback that PriceServerMonitor calls with the new status when it changes.
 */
package CVS.quotes;

public interface PriceServerListener2 {
  public void onStatusChanged(PriceServerStatus status);
}
