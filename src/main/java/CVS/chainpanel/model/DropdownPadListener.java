package CVS.chainpanel.model;

/**
 * Interface for dropdown pad events.
 * <p>
 * Implementers get notifications about dropdown
 * pad events.
 */
public interface DropdownPadListener
{
    /**
     * Called when the dropdowns pad has been rebuilt.
     */
    void onPadUpdated();

    /**
     * Called when the mouse enters the pad.
     */
    void onPadMouseEntered();

    /**
     * Called when the mouse leaves the pad.
     */
    void onPadMouseExited();

}
