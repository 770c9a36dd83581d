/*
 * Reads connection overrides from config_qor.xml in the settings folder once, when the singleton
 * is first requested, and turns each qor child element into a ConnectionOverride.
 * populateOverrides later maps each stored override to an AccountSettings for the QOR provider.
 * Firm, username and password come from ServiceLocator wherever the entry leaves them out, and
 * Keycloak entries also get the name of a registered token provider. getEnabled reports whether at
 * least one entry was loaded. Because loadConfig is private and only the constructor calls it, the
 * file is read once per instance.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.TokenManager;
import CVS.auth3.AuthMode;
import CVS.collections.ObjectList;
import CVS.order.FeedSource;
import CVS.quotes.Endpoint;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

public class ConnectionOverrides
{
	/**
	 * Volatile so that a thread reading a non-null instance in the unsynchronized check sees a
	 * fully constructed object.
	 */
	private static volatile ConnectionOverrides instance = null;

	/**
	 * Stays null when the file is missing, cannot be loaded, has no children, or no child parses;
	 * otherwise it holds at least one override.
	 */
	private ObjectList connections;
    private boolean enabled;

    /**
     *  Provides access to this object's single instance.
     *  @return this object's single instance.
     */
    public static ConnectionOverrides getInstance()
    {
		// The first check skips locking once the instance exists; the second check, under the
		// class lock, stops two racing threads from each building one.
		if (instance == null)
		{
			synchronized (ConnectionOverrides.class)
			{
				if (instance == null)
				{
					instance = new ConnectionOverrides();
				}
			}
		}

        return instance;
    }

    /**
     *  Object constructor
     */
    private ConnectionOverrides()
    {
    	loadConfig();
    }

    public boolean getEnabled()
    {
    	return enabled;
    }

    /**
     * Loads Overrides data from the xml file
     */
    private void loadConfig()
    {
    	// Reset before the early returns, so a missing or unreadable file leaves the overrides
    	// disabled.
    	enabled = false;
    	XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + "config_qor.xml");
        if (!file.exists()) { return; }

        XmlNode rootNode = file.load();
        if (rootNode == null) { return; }

        if (rootNode.getChildCount() > 0)
        {
            connections = new ObjectList(rootNode.getChildCount());

        	// Children that are not valid qor entries come back as null from parseOverride and are
        	// skipped, so one bad entry does not stop the rest loading.
        	for (XmlNode node : (Vector<XmlNode>) rootNode.getChildren())
            {
                ConnectionOverride override = parseOverride(node);
                if (override != null)
                {
                    connections.add(override);
                }
            }

        	// If every child was rejected, the empty list is released and dropped, so getEnabled
        	// and populateOverrides treat it exactly like having no overrides.
        	if (connections.size() == 0)
        	{
        		connections.release();
        		connections = null;
        	}
        }

        // For example, a root with three children of which one is a valid qor element gives a
        // one-element list and enabled true.
        enabled = connections != null;
    }

    /**
     * Creates Overrides data entry based on the xml node
     *
     * @param	node	the xml node to parse
     * @return			Overrides based on the node
     */
    private ConnectionOverride parseOverride(XmlNode node)
    {
        ConnectionOverride override = null;

        try
        {
            // Only elements coded qor are considered; any other element yields null.
            if (node.getCode().equals("qor"))
            {
                Endpoint source = null;
                String host = node.getAttribute("host");
                String port = node.getAttribute("port");
                // Host and port must both be present and non-empty. A non-numeric port such as abc
                // throws NumberFormatException, which the catch below reports, and the whole entry
                // is dropped.
                if (host != null && port != null && !host.isEmpty() && !port.isEmpty())
                {
					int portValue = Integer.parseInt(port);

                	source = new Endpoint(host, portValue);
                }

                Endpoint target = null;
                String altHost = node.getAttribute("althost");
                String altPort = node.getAttribute("altport");
                if (altHost != null && altPort != null && !altHost.isEmpty() && !altPort.isEmpty())
                {
                    int altPortValue = Integer.parseInt(altPort);

                	target = new Endpoint(altHost, altPortValue);
                }

                // Y or N in any case sets the flag; a missing, empty or other value leaves it
                // null, and that is passed on as the Route's secure value.
                Boolean encrypted = null;
                String sechr = node.getAttribute("encrypted");
                if (sechr != null && !sechr.isEmpty())
                {
                    if (sechr.equalsIgnoreCase("N"))
                    {
                    	encrypted = false;
                    }
                    else if (sechr.equalsIgnoreCase("Y"))
                    {
                    	encrypted = true;
                    }
                }

                // The compression flag is passed in the position Route takes as enabled, and
                // toConnectionProperties reads it back through getEnabled.
                Boolean compressed = null;
                String comphr = node.getAttribute("compressed");
                if (comphr != null && !comphr.isEmpty())
                {
                    if (comphr.equalsIgnoreCase("N"))
                    {
                    	compressed = false;
                    }
                    else if (comphr.equalsIgnoreCase("Y"))
                    {
                    	compressed = true;
                    }
                }

                // Keycloak is the default, kept when auth is absent, is KC, or is any unrecognised
                // value; only legacy, in any case, selects LEGACY.
                AuthMode authmode = AuthMode.KEYCLOAK;
                String auth = node.getAttribute("auth");
                if (auth != null)
                {
                    if (auth.equalsIgnoreCase("KC"))
                    {
                    	authmode = AuthMode.KEYCLOAK;
                    }
                    else if (auth.equalsIgnoreCase("legacy"))
                    {
                    	authmode = AuthMode.LEGACY;
                    }
                }

                // The firm attribute becomes the Route label, which later replaces the firm and
                // realm taken from ServiceLocator.
                String label = node.getAttribute("firm");

                String username = node.getAttribute("username");
                String password = null;
                // The password is read from a child element's value, not from an attribute.
                XmlNode passwordNode = node.getChild("password");
                if (passwordNode != null)
                {
                	password = passwordNode.getValue();
                }

                // check minimum required data
                if (source == null && target != null)
                {
                	// An entry with only althost and altport still loads, with the alternate
                	// endpoint used as both source and target.
                	source = target;
                }

                // With no usable endpoint at all, override stays null and the entry is skipped.
                if (source != null)
                {
                    // Passing this only satisfies the constructor's non-null check on its type
                    // argument.
                    override = new ConnectionOverride(this, source, target, encrypted, compressed, authmode, label, username, password);
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure while parsing is reported and the method returns null, so loadConfig
            // skips the entry instead of aborting.
            ErrorReporter.report(e, getClass(), "OE - load override config");
        }

        return override;
    }

    /**
     * Maps Override data entry to the AccountSettings
     *
     * @param	override	the Override object to map
     * @return	AccountSettings now filled with data from the Override object
     */
    private AccountSettings toConnectionProperties(ConnectionOverride override)
    {
        // Source is never null here, because parseOverride only builds an override once it has a
        // source endpoint.
        Endpoint source = override.getSource();
        Endpoint target = override.getTarget();
        Boolean encrypted = override.getSecure();
        Boolean compressed = override.getEnabled();     // get the compression mode

        AccountSettings settings = new AccountSettings();

        settings.setValue(AccountSettings.providerKey, FeedSource.QOR);

        settings.setString(AccountSettings.hostKey, source.getHost());
        settings.setInt(AccountSettings.portKey, source.getPort());
        // The alternate host and port keys stay unset when only a primary endpoint was configured.
        if (target != null)
        {
            settings.setString(AccountSettings.altHostKey, target.getHost());
            settings.setInt(AccountSettings.altPortKey, target.getPort());
        }
        settings.setBoolean(AccountSettings.useSslKey, encrypted);
        settings.setBoolean(AccountSettings.useCompressionKey, compressed);

        // unchangeable data
        settings.setBoolean(AccountSettings.rememberPassKey, true);
        settings.setBoolean(AccountSettings.connectAtStartupKey, true);
        settings.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey, false);

        // The ServiceLocator values act as defaults, and each is replaced on its own by a non-null
        // override value. For example, an entry with only a username keeps the locator's firm and
        // password.
        ServiceLocator locator = ServiceLocator.getInstance();

        String firm = locator.getFirmId();
        String username = locator.getUserName();
        String password = locator.getPassword();

        // now override with config data
        if (override.getLabel() != null)
        {
            firm = override.getLabel();
        }
        if (override.getUsername() != null)
        {
            username = override.getUsername();
        }
        if (override.getPassword() != null)
        {
            password = override.getPassword();
        }

        // save derived data
        settings.setString(AccountSettings.firmKey, firm);
        // The realm is set to the same value as the firm.
        settings.setString(AccountSettings.realmKey, firm);
        settings.setString(AccountSettings.usernameKey, username);
        settings.setString(AccountSettings.passwordKey, password);

        return settings;
    }

    public void populateOverrides(ObjectList container)
    {
        // Does nothing when no overrides were loaded.
        if (connections != null)
        {
            try
            {
            	// Grows the container once for all overrides, instead of once per added item.
            	container.ensureCapacity(container.size() + connections.size());
            	for (ConnectionOverride override: (Iterable<ConnectionOverride>) connections)
                {
                    AccountSettings settings = toConnectionProperties(override);

                    // Legacy entries are added without any provider key.
                    if (override.getAuthType() == AuthMode.KEYCLOAK)
                    {
                    	String realm = settings.getString(AccountSettings.realmKey);
                    	String firm = settings.getString(AccountSettings.firmKey);
                    	String username = settings.getString(AccountSettings.usernameKey);

                    	if (realm == null)
                    	{
                    		realm = firm;
                    	}

                        // If we have keycloak auth then set up the provider.
                        ProviderRegistry registry = ProviderRegistry.getInstance();
                        // The provider is looked up by realm and username; if none is registered,
                        // kcProviderKey is left unset and the settings are still added.
                        TokenManager provider = registry.getProvider(realm, username);

                        if (provider != null)
                        {
                            settings.setString(AccountSettings.kcProviderKey, provider.getName());
                        }
                    }

                    // Settings are appended in the order the entries appeared in the config file.
                    container.add(settings);
                }
            }
            catch (Throwable e)
            {
                // A failure stops the loop. Settings already added stay in the container, and the
                // rest are not added.
                ErrorReporter.report(e, getClass(), "OE - populate the connection overrides");
            }
        }
    }
}
