/*
 * Tracks one symbol's claim or decline outcome and last update time.
 */
package CVS.enlt;

class ClaimRecord {
  public long timestamp;
  public String orderId;
  public boolean claimed;
  public boolean declined;

  ClaimRecord(EnltOrderMonitor owner) {
    super();
  }
}
