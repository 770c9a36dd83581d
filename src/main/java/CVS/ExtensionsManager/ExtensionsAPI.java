package CVS.ExtensionsManager;

import CVS.ExtensionsManager.ExtensionsManager.IEnvironment;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client of the add-in server. The configured server address is the URL of the catalogue of
 * add-ins, fetched with the terminal's system and version as the query parameters os and version:
 * an XML document such as
 * <pre>
 * &lt;addins&gt;
 *   &lt;addin id="roe_rtm" version="1.2.0" url="roe_rtm-1.2.0.zip"/&gt;
 * &lt;/addins&gt;
 * </pre>
 * where each url, absolute or relative to the catalogue, is the package of that version. Only the
 * add-ins that the distribution lists are kept, when it lists any.
 */
public class ExtensionsAPI {

    private static final int TIMEOUT_MILLIS = 15000;

    /** An add-in the server offers: its id, its latest version and where its package is. */
    public static class AddIn {

        private final String id;
        private final String version;
        private final URL url;

        AddIn(String id, String version, URL url) {
            this.id = id;
            this.version = version;
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public String getVersion() {
            return version;
        }

        public URL getUrl() {
            return url;
        }
    }

    private static final ExtensionsAPI instance = new ExtensionsAPI();

    private volatile boolean connectionEstablished;
    private volatile boolean offlineMode;
    private volatile List<AddIn> addIns = Collections.emptyList();

    private ExtensionsAPI() {
    }

    public static ExtensionsAPI get() {
        return instance;
    }

    /**
     * Fetches the catalogue from the server. In offline mode, or when the server cannot be
     * reached, the manager works offline with the catalogue it had.
     */
    public synchronized void loadServerSettings(IEnvironment environment, boolean offline) {
        if (offline) {
            offlineMode = true;
            LoggingUtility.getInstance().writeEvent("Extensions server: offline mode");
            return;
        }
        try {
            String address = environment.getServerAddress();
            URL catalogue = new URL(address + (address.indexOf('?') < 0 ? "?" : "&")
                    + "os=" + URLEncoder.encode(String.valueOf(environment.getOS()), "UTF-8")
                    + "&version=" + URLEncoder.encode(String.valueOf(environment.getVersion()), "UTF-8"));
            addIns = parse(catalogue, fetch(catalogue), environment.getAvailableExtensionsList());
            connectionEstablished = true;
            offlineMode = false;
            LoggingUtility.getInstance().writeEvent("Extensions server " + address + ": " + addIns.size() + " add-ins");
        } catch (Exception e) {
            connectionEstablished = false;
            offlineMode = true;
            LoggingUtility.getInstance().writeException("Extensions server cannot be reached: " + environment.getServerAddress(), e);
        }
    }

    private static String fetch(URL url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + status + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<AddIn> parse(URL base, String text, List available) throws java.io.IOException {
        XmlParser2 parser = new XmlParser2();
        XmlNode root;
        try {
            root = parser.parse(text);
        } finally {
            parser.release();
        }
        if (root == null) throw new java.io.IOException("The catalogue of add-ins is not XML: " + base);
        List<AddIn> list = new ArrayList<>();
        for (Object child : root.getChildren()) {
            XmlNode node = (XmlNode) child;
            String id = node.getAttribute("id");
            String version = node.getAttribute("version");
            String url = node.getAttribute("url");
            if (!"addin".equals(node.getCode()) || id == null || version == null || url == null) continue;
            if (available != null && !available.contains(id)) continue;
            list.add(new AddIn(id, version, new URL(base, url)));
        }
        return Collections.unmodifiableList(list);
    }

    public boolean wasServerConnectionEstablished() {
        return connectionEstablished;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    /** Whether the server still offers the add-in. */
    public boolean isInstalledAddinStillSupported(String addinId) {
        return getAddIn(addinId) != null;
    }

    /** The add-ins of the last catalogue fetched. */
    public List<AddIn> getAddIns() {
        return addIns;
    }

    /** The add-in of that id in the last catalogue, or null. */
    public AddIn getAddIn(String addinId) {
        for (AddIn addIn : addIns) {
            if (addIn.getId().equals(addinId)) return addIn;
        }
        return null;
    }
}
