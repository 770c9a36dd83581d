/*
 * Holds the outcome of an RFQ placement: an accepted flag and a message, which may be null. The
 * constructor requires a non-null RfqPlacer but does not keep it.
 */
package CVS.q.z.rfqdialog;

import java.util.Objects;

public class PlaceResult {
    private boolean accepted;
    private String message;
    
    PlaceResult(RfqPlacer placer, boolean accepted, String message) {
        Objects.requireNonNull(placer);
        this.accepted = accepted;
        this.message = message;
    }
    
    public boolean isAccepted() {
        return accepted;
    }
    
    public String getMessage() {
        return message;
    }
}
