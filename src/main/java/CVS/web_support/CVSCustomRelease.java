package CVS.web_support;

import java.io.File;

/**
 * What the browser layer knows of the release of the terminal it runs in: its version, client and
 * title (they make the browsers' user agent and the default window title), the folder of the
 * embedded browser's data, and whether PDF documents open in the operating system's browser. The
 * terminal sets them at start, then calls initialize.
 */
public class CVSCustomRelease {

    /** The kinds of release. */
    public enum VersionType {
        UNKNOWN, PROD, PREPROD, BETA, ALPHA, DEVEL, TEST, CONSOLE_ONLY, SERVLET;

        /**
         * The type for its name or its command-line flag ("PROD", "-prod", "VERSION_TYPE_PROD"),
         * ignoring case; UNKNOWN for null or any other text.
         */
        public static VersionType fromString(String text) {
            if (text == null) return UNKNOWN;
            String name = text.trim().toUpperCase();
            if (name.startsWith("-")) name = name.substring(1);
            if (name.startsWith("VERSION_TYPE_")) name = name.substring("VERSION_TYPE_".length());
            if (name.equals("CONSOLE")) name = "CONSOLE_ONLY";
            for (VersionType type : values()) {
                if (type.name().equals(name)) return type;
            }
            return UNKNOWN;
        }
    }

    private static final CVSCustomRelease instance = new CVSCustomRelease();
    private static volatile Boolean useLocalBrowserForPdf = Boolean.FALSE;
    private static volatile boolean initialized;

    private String version;
    private VersionType versionType = VersionType.UNKNOWN;
    private String clientId;
    private int client;
    private String lastUpdateDate;
    private String title;
    private String loggerPath;
    private String installationPath;

    private CVSCustomRelease() {
    }

    public static CVSCustomRelease getInstance() {
        return instance;
    }

    /**
     * Makes the data folder of the embedded browser (installation path/data) once the installation
     * path is set. Later calls do nothing.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        File data = instance.getDataFolder();
        if (data == null) return;
        if (!data.isDirectory() && !data.mkdirs()) return;
        initialized = true;
    }

    /** Whether PDF documents open in the operating system's browser rather than the embedded one. */
    public static void setUse_localBrowser_forPDF(Boolean use) {
        useLocalBrowserForPdf = use;
    }

    public static boolean isUse_localBrowser_forPDF() {
        return Boolean.TRUE.equals(useLocalBrowserForPdf);
    }

    /** The folder where the embedded browser keeps its profile, or null before the installation path is set. */
    private synchronized File getDataFolder() {
        return installationPath == null ? null : new File(installationPath, "data");
    }

    /** The user agent part that names this release, for example "Terminal/4.2.1 (PROD; client 7)". */
    public synchronized String getUserAgentSuffix() {
        String name = title != null ? title : clientId != null ? clientId : "Terminal";
        int cut = name.indexOf(' ');
        if (cut > 0) name = name.substring(0, cut);
        return name + "/" + (version == null ? "0" : version) + " (" + versionType + "; client " + client
                + (clientId == null ? "" : " " + clientId) + ")";
    }


    public synchronized void setVersion(String version) {
        this.version = version;
    }


    public synchronized void setVersionType(VersionType versionType) {
        this.versionType = versionType == null ? VersionType.UNKNOWN : versionType;
    }


    public synchronized void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public synchronized void setClient(int client) {
        this.client = client;
    }


    public synchronized void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /** The title of the terminal: browser windows opened without a title of their own bear it. */
    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
    }


    public synchronized void setLoggerPath(String loggerPath) {
        this.loggerPath = loggerPath;
    }


    public synchronized void setInstallationPath(String installationPath) {
        this.installationPath = installationPath;
    }
}
