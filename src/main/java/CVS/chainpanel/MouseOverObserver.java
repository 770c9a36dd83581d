/*
 * Callbacks for the combined pointer state entering and leaving.
 */
package CVS.chainpanel;

public interface MouseOverObserver {

    void onEnter();

    void onExit();
}
