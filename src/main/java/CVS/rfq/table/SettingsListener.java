/*
 * Callback that receives the working settings once the user confirms saving them as the default.
 */
package CVS.rfq.table;

public interface SettingsListener {
    void onSettingsChanged(UdsSettings udsSettings);
}
