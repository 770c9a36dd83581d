package CVS.ComponentsV2.listener;

/**
 * A start/stop listener used for notifying for events occurring
 * on start and stop commands
 */
public interface StartStopListener
{
    /**
     * Called for a start command. onStop is the matching stop notification.
     */
    void onStart();

    void onStop();
}
