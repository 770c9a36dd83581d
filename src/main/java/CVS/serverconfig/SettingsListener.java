/*
 * Callback that ServerSettings invokes, passing itself, after loads and notifying changes.
 */
package CVS.serverconfig;

public interface SettingsListener {
    void onSettingsChanged(ServerSettings settings);
}
