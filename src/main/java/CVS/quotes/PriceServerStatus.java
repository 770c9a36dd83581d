/*
 * Online or offline state of the monitored price server; any reported value other than "ON" maps
 * to OFFLINE.
 */
package CVS.quotes;

public enum PriceServerStatus {
  ONLINE,
  OFFLINE
}
