/*
 * Outcome of RfqApi.placeRfq: an accepted flag plus a reason, which is a server or localized
 * rejection text, or a fixed Accepted or Rejected.
 */
package CVS.quotes;

import java.util.Objects;

public class RfqResult {
    boolean accepted;
    String reason;

    RfqResult(RfqApi rfqApi, boolean accepted, String reason) {
        Objects.requireNonNull(rfqApi);
        this.accepted = accepted;
        this.reason = reason;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getReason() {
        return reason;
    }
}
