/*
 * Callback told, with the triggering event name, that timing inputs changed.
 */
package CVS.order.entry4;

public interface TimingListener
{
    void onTimingChanged(String reason);
}
