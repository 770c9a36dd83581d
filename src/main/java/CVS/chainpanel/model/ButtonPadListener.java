package CVS.chainpanel.model;

/**
 * UI listener for a dropdown button pad.
 * <p>
 * Listeners are notified when the pad's visibility
 * changes, and when the mouse enters/exits the pad.
 */
public interface ButtonPadListener
{
    // visibility events
    //-------------------

    /**
     * Called when the pad is shown.
     */
    void onPadShown();

    /**
     * Called when the pad is hidden.
     */
    void onPadHidden();

    // mouse events
    //--------------

    /**
     * Called when the mouse is moved over the pad.
     */
    void onPadMouseEntered();

    /**
     * Called when the mouse is moved off the pad.
     */
    void onPadMouseExited();

}
