package CVS.ComponentsV2.clock;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

// Description: The clock setup notifier is responsible for firing public events when the setup choices
//              change or are confirmed.

/**
 * The SetupNotifier is reponsible for firing different public events when the clock setup choices
 * change or are confirmed.
 */
class SetupNotifier extends LifecycleObject
{
    // All the setup listeners.
    private ObjectList listeners = new ObjectList(1);

    /**
     * Creates an empty setup notifier.
     */
    public SetupNotifier()
    {

    }

    /**
     * Releases resources held by the setup notifier.
     */
    @Override
    public void release()
    {
        // Don't double release.
        if (isReleased())
            return;

        // Release the listener list.
        listeners.release();

        // Let the base do it's work.
        super.release();
    }

    /**
     * Adds a listener to the notifier.
     * @param listener The listener to add.
     */
    public void addListener(SetupListener listener)
    {
        // No null or duplicate check is made here. Whatever is passed goes into the list, and
        // every notify loop casts each entry to SetupListener.
        listeners.add(listener);
    }

    /**
     * Removes a listener to the notifier.
     * @param listener The listener to remove.
     */
    public void removeListener(SetupListener listener)
    {
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies setup listeners of a preparation of a clock hand setup.
     * @param hand  The clock hand.
     * @param value The value.
     */
    public void notifySetupPrepared(ClockHand hand, int value)
    {
        // One try wraps the whole loop. A listener that throws therefore stops delivery to every
        // listener after it, and the error is reported rather than rethrown.
        try
        {
            // Scan the listener list and notify.
            for (int i = 0; i < listeners.size(); i++)
            {
                // An entry that is not a SetupListener raises ClassCastException, which the catch
                // below reports.
                SetupListener listener = (SetupListener)listeners.get(i);
                listener.onSetupPrepared(hand, value);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - notify setup prepared");
        }
    }

    /**
     * Notifies setup listeners of a cancelation of a clock hand setup.
     * @param hand The clock hand.
     */
    public void notifySetupCanceled(ClockHand hand)
    {
        // Same delivery rule as above: a throwing listener ends the loop for the rest.
        try
        {
            // Scan the listener list and notify.
            for (int i = 0; i < listeners.size(); i++)
            {
                SetupListener listener = (SetupListener)listeners.get(i);
                listener.onSetupCanceled(hand);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - notify setup canceled");
        }
    }

    /**
     * Notifies setup listeners of a completion of a clock hand setup.
     * @param hand  The clock hand.
     * @param value The value.
     */
    public void notifySetupCompleted(ClockHand hand, int value)
    {
        // The controller applies the value to the clock before sending this event, so listeners
        // see the updated time.
        try
        {
            // Scan the listener list and notify.
            for (int i = 0; i < listeners.size(); i++)
            {
                SetupListener listener = (SetupListener)listeners.get(i);
                listener.onSetupCompleted(hand, value);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - notify setup completed");
        }
    }

    /**
     * Notifies setup listeners of a skip of a clock hand setup.
     * @param hand  The clock hand.
     */
    public void notifySetupSkipped(ClockHand hand)
    {
        // A skip carries no value, and the clock's stored time for that hand stays as it was.
        try
        {
            // Scan the listener list and notify.
            for (int i = 0; i < listeners.size(); i++)
            {
                SetupListener listener = (SetupListener)listeners.get(i);
                listener.onSetupSkipped(hand);
            }
        }

        catch (Throwable exc)
        {
            // Report any errors.
            ErrorReporter.report(exc, getClass(), "Clock - notify setup skipped");
        }
    }
};
