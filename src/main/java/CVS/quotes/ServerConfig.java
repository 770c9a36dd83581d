/*
 * Holds server configuration that load parses from an XML root: user info, location, QOR routes,
 * inactivity timeout, hub, chat URL and client portal. Each parser catches and reports its own
 * errors, so a bad section leaves its value null, or the QOR list partly filled, without stopping
 * the others. QOR routes come from a local test file instead of the root when that file loads. Hub
 * and client portal can be replaced afterwards by local settings singletons. reset clears user
 * info, location, inactivity and the QOR list; release also releases the list.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.BuildType;
import CVS.ProductConfig;
import CVS.Hub.HubSettings;
import CVS.clientportal.ClientPortalSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Class ServerConfig provides access to server configuration.
 */
public class ServerConfig
{
    /**
     * The user info configuration settings.
     */
    private UserInfo userInfo;

    /**
     * The user location configuration settings.
     */
    private UserLocation location;

    /**
     * The qor configurations.
     */
    private ObjectList qorConfigs = new ObjectList(1);

    /**
     * The inactivity timeout configuration.
     */
    private InactivityTimeout inactivity;

    /**
     * The hub configuration settings.
     */
    private HubConfig hub;

    /** Chat URL. */
    private String chatUrl;
    
    /** Client portal. */
    private ClientPortal clientPortal;
    
    /**
     * The one and only constructor.
     */
    ServerConfig()
    {
        super();
    }
    
    void release()
    {
        // The list is cleared before it is released.
        this.reset();
        qorConfigs.release();
    }
    
    /**
     * Hub, chat URL and client portal are not cleared here; they keep their values until the next
     * load.
     */
    void reset()
    {
        userInfo = null;
        location = null;
        inactivity = null;
        qorConfigs.clear();
    }

    /**
     * Get the user info configuration settings.
     * @return the user info configuration
     */
    public UserInfo getUserInfo()
    {
        return this.userInfo;
    }

    /**
     * Get the user location configuration settings.
     * @return the user location configuration.
     */
    public UserLocation getLocation()
    {
        return this.location;
    }

    /**
     * Get the list of available qor configs.
     * @return list of qor configurations.
     */
    public ObjectListView getQorConfigs()
    {
        return this.qorConfigs.getView();
    }

    /**
     * Get the inactivity timeout configuration.
     * @return the inactivity timeout configuration
     */
    public InactivityTimeout getInactivity()
    {
        return this.inactivity;
    }

    /**
     * Get the hub configuration.
     * @return the hub configuration.
     */
    public HubConfig getHub()
    {
        return this.hub;
    }
    
    /**
     * Return details for connection to client portal.
     * @return the client portal configuration
     */
    public ClientPortal getClientPortal() {
        return clientPortal;
    }

    //=========================== parsing methods =============================
    /**
     * Load the server configuration from the XML root.
     * @param root the XML root node
     */
    void load(XmlNode root)
    {
        // parseQorConfigs appends to the existing list, so a second load without reset keeps the
        // earlier routes as well.
        userInfo = parseUserInfo(root);
        location = parseLocation(root);

        // the test QOR file overrides the given QOR settings
        final XmlNode test_qor = loadTestQor();
        // When the test file loads, the root's qor children are ignored entirely.
        if (test_qor != null) {
            parseQorConfigs(test_qor, qorConfigs);
        }
        else {
            parseQorConfigs(root, qorConfigs);
        }

        inactivity = parseInactivity(root);
        
        hub = parseHub(root);

        chatUrl = parseChatUrl(root);
        
        clientPortal = parseClientPortal(root);
    }

    /**
     * Parse the user information.
     * @param root the XML root node
     */
    private UserInfo parseUserInfo(XmlNode root)
    {
        UserInfo info = null;

        try {
            // User info is read from the "message" child; without that child the result is null.
            final XmlNode message = root.getChild("message");
            if (message == null) {
                return null;
            }
            final String firstName = message.getAttribute("firstName");
            final String lastName = message.getAttribute("lastName");

            String text = message.getAttribute("middleInitial");
            final String middleInitial = text;

            text = message.getAttribute("userId");
            final String userId = text;

            info = new UserInfo(this, firstName, lastName, middleInitial,userId);
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - obtain the user info");
        }

        return info;
    }

    /**
     * Load user location from the DOM node.
     */
    private UserLocation parseLocation(XmlNode root)
    {
        try {
            final XmlNode node = root.getChild("location");
            if (node == null) {
                return null;
            }

            // A missing country or state child leaves that id null, but a location is still
            // created.
            XmlNode country = node.getChild("country");
            String country_id = (country == null) ? null : country.getAttribute("id");

            XmlNode state = node.getChild("state");
            String state_id = (state == null) ? null : state.getAttribute("id");

            return new UserLocation(this, country_id, state_id);
        }
        catch (Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - obtain the location info");
        }

        return null;
    }

    /**
     * Load the optional test QOR settings file.
     * @return the overriding QOR server settings or NULL.
     */
    private XmlNode loadTestQor()
    {
        // The file is looked up in the settings folder; loadTestQor returns whatever load returns,
        // and load decides whether the override applies.
        final XmlFile file = new XmlFile(CVSApplication
                 .getSettingsFolder() + "test_qor.xml");
        final XmlNode root = file.load();

        return root;
    }

    /**
     * Parse the qor list and construct the set of QorConfig defaults.
     */
    private void parseQorConfigs(XmlNode root, ObjectList qorConfigs)
    {
        Route qor_config = null;
        String text = null;
        
        try {
            // collect all qor configurations
            for (final XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                if (!node.getCode().equals("qor")) {
                    continue;// skip to next child
                }
                
                Endpoint endpoint = null;
                
                String host = node.getAttribute("host");
                String port = node.getAttribute("port");
                // The endpoint needs both host and port to be non-empty. A non-numeric port
                // throws, and the catch below then stops the loop, keeping the routes added before
                // it.
                if (host != null && port != null && !host.isEmpty() && !port.isEmpty()) {
                    int port_number = Integer.parseInt(port);
                    endpoint = new Endpoint(host, port_number);
                }

                Endpoint alt_endpoint = null;
                
                String alt_host = node.getAttribute("althost");
                String alt_port = node.getAttribute("altport");
                if (alt_host != null && alt_port != null && !alt_host.isEmpty() && !alt_port.isEmpty()) {
                    int alt_port_number = Integer.parseInt(alt_port);
                    alt_endpoint = new Endpoint(alt_host, alt_port_number);
                }
                
                // Tri-state: "Y" or "N", in any case, gives TRUE or FALSE; a missing or other
                // value leaves it null.
                Boolean encrypted = null;
    
                text = node.getAttribute("encrypted");
                if(text!=null && !text.isEmpty()) {
                    if (text.equalsIgnoreCase("N")) {
                        encrypted = Boolean.FALSE;
                    }
                    else if(text.equalsIgnoreCase("Y")) {
                        encrypted = Boolean.TRUE;
                    }
                }
                
                Boolean compressed = null;
                text = node.getAttribute("compressed");
                if(text!=null && !text.isEmpty()) {
                    if (text.equalsIgnoreCase("N")) {
                        compressed = Boolean.FALSE;
                    }
                    else if(text.equalsIgnoreCase("Y")) {
                        compressed = Boolean.TRUE;
                    }
                }
                
                String firm_id = node.getAttribute("firmid");
                // An empty firmid is normalized to null.
                if (firm_id != null && firm_id.isEmpty()) {
                    firm_id = null;
                }

                // Fall back to the alternate endpoint when there is no main one.
                if (endpoint == null && alt_endpoint != null) {
                    // Example: a node with only althost and altport gets that alternate endpoint
                    // as both its main and its alternate endpoint.
                    endpoint = alt_endpoint;
                }
                
                if (endpoint != null) {
                    qor_config = new Route(endpoint, alt_endpoint, encrypted, compressed, firm_id);
                }
                qorConfigs.add(qor_config);
            }
        }
        catch (Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - obtain the QOR configs");
        }
    }

    /**
     * Parse the inactivity timeout configuration.
     */
    private InactivityTimeout parseInactivity(XmlNode root)
    {
        InactivityTimeout inactivity = null;

        try {
            XmlNode node = root.getChild("inactivity");
            // A missing node or attribute gives no timeout object; a non-numeric value is reported
            // and also gives null.
            final String text = (node == null) ? null : node.getAttribute("timeout");
            if (text != null) {
                final long number = Long.parseLong(text);
                inactivity = new InactivityTimeout(this, number);
            }
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - obtain the inactivity timeout");
        }

        if ( ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ) {
        }
        return inactivity;
    }

    /**
     * Parse the hub configuration.
     */
    private HubConfig parseHub(XmlNode root)
    {
        HubConfig hub = null;
        
        try {
            XmlNode config = root.getChild("hub");
            if (config != null) {
                
                // The secure flags start true and are not read from XML, so a hub taken from XML
                // is always secure. Ports default to 0 when absent or empty.
                boolean web_secure = true;
                String web_host = null;
                int web_port = 0;
                String web_path = null;

                boolean srv_secure = true;
                String srv_host = null;
                int srv_port = 0;
                String srv_path = null;
                
                XmlNode web = config.getChild("web");
                if (web != null) {
                    web_host = web.getAttribute("host");
                    String text = web.getAttribute("port");
                    if (text != null && !text.isEmpty()) {
                        web_port = Integer.parseInt(text);
                    }

                    web_path = web.getAttribute("path");
                }

                XmlNode srv = config.getChild("srv");
                if (srv != null) {
                    srv_host = srv.getAttribute("host");
                    String text = srv.getAttribute("port");
                    if (text != null && !text.isEmpty()) {
                        srv_port = Integer.parseInt(text);
                    }

                    srv_path = srv.getAttribute("path");
                }
                
                // A HubConfig is built whenever a "hub" node exists, even without "web" or "srv"
                // children, which leaves those hosts null.
                hub = new HubConfig(
                        this, 
                        web_secure, 
                        web_host, 
                        web_port, 
                        web_path,
                        srv_secure, 
                        srv_host, 
                        srv_port, 
                        srv_path);
            }
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - obtain the hub configuration");
        }
        
        final HubSettings settings = HubSettings.getInstance();
        // An enabled override replaces the XML result even when parsing failed. Both secure flags
        // come from the same isSecured value.
        if (settings.isOverride()) {
            
            final boolean web_secured = settings.isSecured();
            final String web_address = settings.getWebAddress();
            final int web_port = settings.getWebPort();
            final String web_path = settings.getWebPath();
            
            final boolean srv_secured = settings.isSecured();
            final String srv_address = settings.getServerAddress();
            final int srv_port = settings.getServerPort();
            final String srv_path = settings.getServerPath();
            
            hub = new HubConfig(
                    this,
                    web_secured, 
                    web_address, 
                    web_port, 
                    web_path, 
                    srv_secured, 
                    srv_address, 
                    srv_port, 
                    srv_path);     
        }
        
        return hub;
    }
    
    private ClientPortal parseClientPortal(XmlNode root) {
        ClientPortal q = null;
        try {
            XmlNode config = root.getChild("client_portal");
            if (config != null) {
                String host = null;
                int port = 0;

                // The port stays 0 when the attribute is missing or empty; the host may be null.
                host = config.getAttribute("host");
                String text = config.getAttribute("port");
                if (text != null && !text.isEmpty()) {
                    port = Integer.parseInt(text);
                }

                q = new ClientPortal(
                        this,
                        host,
                        port);
            }
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - obtain the client portal configuration");
        }
        
        final ClientPortalSettings settings = ClientPortalSettings.getInstance();
        // Enabled local settings replace whatever the XML produced, including a null result.
        if (settings.isEnabled()) {
            String host = settings.getHost();
            int port = settings.getPort();
            q = new ClientPortal(this, host, port);     
        }
        
        return q;
    }
    
    private String parseChatUrl(XmlNode root)
    {
        try {
            // The chat URL is the "url" attribute of the "chatURL" child; without that child it is
            // null.
            XmlNode node = root.getChild("chatURL");
            if (node == null) {
                return null;
            }

            String code = node.getAttribute("url");

            return code;
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(),
                    "ServerAPI - extractChatURL() - error getting the chat URL");
        }

        return null;
    }
    
    /**
     * Get the chat URL response.
     * @return The chat URL.
     */
    public String getChatUrl() {
        return this.chatUrl;
    }
}
