/*
 * Mutable entry pairing a request id with its deadline in epoch ms; the owner is only checked for
 * null, not stored.
 */
package CVS.connection;

import java.util.Objects;

class PendingRequest
{
  PendingRequest(HeartbeatMonitor owner)
  {
    Objects.requireNonNull(owner);
  }

  public String requestId;
  public long deadline;
}
