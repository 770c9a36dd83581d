package CVS.eventbased.strikes;

/**
 * The VerifyTask defines an interface that can be used by the verify scheduler.
 */
public interface VerifyTask {

    /**
     * The task must define this method to accept periodic events. The events should be handled as periodic verifications
     * of certain conditions.
     */
    void verify();
}
