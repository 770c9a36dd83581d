package CVS.extension;

/**
 * Lets callers open the preferences dialog without depending on ExtensionPanel itself.
 */
public interface PreferencesOpener {

    /**
     * open preferences dialog
     */
    void openPreferences();
}
