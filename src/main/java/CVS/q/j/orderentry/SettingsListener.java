/*
 * Callback that OrderEntrySettings invokes after a flag setter changes a stored value.
 */
package CVS.q.j.orderentry;

public interface SettingsListener
{
    public void onSettingsChanged();
}
