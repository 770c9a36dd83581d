package CVS;

/**
 * Paths of the settings files kept on the server, as ServerAPI.loadSettings takes them.
 */
public final class ServerPaths {

    private ServerPaths() {
    }

    /**
     * The folder of the user's settings on the server, which all settings file names are relative
     * to (as "content.xml" or "backup/files_tracker.xml"); sub-folders are appended with "/".
     */
    public static String getSettingsRoot() {
        return ".";
    }
}
