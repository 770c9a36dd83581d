/*
 * Receives session open and close transitions detected by SessionMonitor.
 */
package CVS.eventbased.strikes;

public interface SessionListener {

    public void onSessionOpened(SessionData sessionData);

    public void onSessionClosed(SessionData sessionData);

}
