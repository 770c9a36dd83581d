/*
 * Carries the dialog's agreed flag from the Swing thread back to the caller.
 */
package CVS.acknowledgement;

import java.util.Objects;

class AcknowledgeResult
{
    boolean acknowledged;
    
    AcknowledgeResult(SubscriptionAcknowledgement subscription)
    {
        Objects.requireNonNull(subscription);
    }
}
