package CVS.ComponentsV2.listener;

/**
 * Receives notifications after the pad's popup window opens or closes.
 */
public interface PadListener
{
    /**
     * This method is called after the pad was shown
     */
    public void onShown();

    /**
     * This method is called after the pad was hidden
     */
    public void onHidden();
}
