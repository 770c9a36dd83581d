package CVS.quotes;

import CVS.connection.Options;
import CVS.xml.XmlNode;

/**
 * Facade over the server API: hands each caller the service handlers, the session data and the
 * settings files that {@link ServerAPI} holds for the current connection.
 */
public class ServiceLocator implements ConnectableQuoteSource
{
	private static final ServiceLocator instance = new ServiceLocator();

	private ServiceLocator()
	{
	}

	public static ServiceLocator getInstance()
	{
		return instance;
	}

	/**
	 * The server connection that the quote services run on.
	 */
	public static ServerAPI getQuoteSource()
	{
		return ServerAPI.getInstance();
	}

	private static ServerAPI server()
	{
		return ServerAPI.getInstance();
	}

	//
	// Service handlers.
	//

	public QuotesApi getQuoteHandler()
	{
		return server().getQuoteHandler();
	}

	public ContractsApi getContractsHandler()
	{
		return server().getContractsHandler();
	}

	public DomApi getDomHandler()
	{
		return server().getDomHandler();
	}

	public HistoricalApi getCustomerHandler()
	{
		return server().getCustomerHandler();
	}

	public NewsApi2 getNewsHandler()
	{
		return server().getNewsHandler();
	}

	public RfqApi getRfqHandler()
	{
		return server().getRfqHandler();
	}

	public BlockTradeApi getTradeHandler()
	{
		return server().getTradeHandler();
	}

	public UserDataHandler getUserDataHandler()
	{
		return server().getUserDataHandler();
	}

	public ChartApi getChartHandler()
	{
		return server().getChartHandler();
	}

	public SpecializedSnapshotApi getAccountHandler()
	{
		return server().getAccountHandler();
	}

	public OrderEntryCodesApi getOrderEntryCodes()
	{
		return server().getOrderEntryCodes();
	}

	public EventLogger getAlertSender()
	{
		return server().getAlertSender();
	}

	public CurrencyApi getPerpetualsAPI()
	{
		return server().getPerpetualsAPI();
	}

	public ProviderCatalog getMarketAPI()
	{
		return server().getMarketAPI();
	}

	public PriceGrowthApi getSessionInfo()
	{
		return server().getSessionInfo();
	}

	public PriceGrowthApi getGrowthApi()
	{
		return server().getSessionInfo();
	}

	public QuotesApi getQuoteService()
	{
		return server().getQuoteHandler();
	}

	public ServerConfig2 getHostConfig()
	{
		return server().getHostConfig();
	}

	/**
	 * The contracts service; it also serves the option chains and resolves contracts.
	 */
	public ContractsApi getContractService()
	{
		return server().getContractsHandler();
	}

	public ContractsApi getOptionService()
	{
		return server().getContractsHandler();
	}

	public ServerConfig getSessionState()
	{
		return server().getSessionState();
	}

	//
	// Session and connection.
	//

	public String getUserName()
	{
		return server().getUserName();
	}

	public String getPassword()
	{
		return server().getPassword();
	}

	public String getFirmId()
	{
		return server().getFirmId();
	}

	public String getSessionIdValue()
	{
		return server().getSessionIdValue();
	}

	public String getName()
	{
		return server().getName();
	}

	public void setName(String name)
	{
		server().setName(name);
	}

	public String getDisplayName()
	{
		return server().getDisplayName();
	}

	public int getCode()
	{
		return server().getCode();
	}

	public boolean isEnabled()
	{
		return server().isEnabled();
	}

	public boolean isReady()
	{
		return server().isReady();
	}

	public boolean hasAccessRights()
	{
		return server().hasAccessRights();
	}

	public ConnectionState getState()
	{
		return server().getState();
	}

	public void addListener(ConnectionListener listener)
	{
		server().addListener(listener);
	}

	public void removeListener(ConnectionListener listener)
	{
		server().removeListener(listener);
	}

	public void addStateListener(StateListener2 listener)
	{
		server().addStateListener(listener);
	}

	public void removeStateListener(StateListener2 listener)
	{
		server().removeStateListener(listener);
	}

	public void reset()
	{
		server().reset();
	}

	public void connectSocket()
	{
		server().connectSocket();
	}

	public void stopServices()
	{
		server().stopServices();
	}

	public void pauseDispatch()
	{
		server().pauseDispatch();
	}

	public void resumeDispatch()
	{
		server().resumeDispatch();
	}

	//
	// Requests.
	//

	public XmlNode requestQuote(String key, XmlNode content)
	{
		return server().requestQuote(key, content);
	}

	public XmlNode requestQuoteWith(String key, XmlNode content, Options options)
	{
		return server().requestQuoteWith(key, content, options);
	}

	public XmlNode parseQuote(XmlNode content)
	{
		return server().parseQuote(content);
	}

	public XmlNode formatQuote(XmlNode response)
	{
		return server().formatQuote(response);
	}

	public boolean isQuoteValid(XmlNode response)
	{
		return server().isQuoteValid(response);
	}

	/**
	 * Sends the request to the current connection.
	 */
	public XmlNode sendMessage(XmlNode request)
	{
		return server().sendMessage(request);
	}

	public XmlNode sendRequest(XmlNode request)
	{
		return server().sendMessage(request);
	}

	public XmlNode send(String key, XmlNode request)
	{
		return server().requestQuote(key, request);
	}

	public XmlNode sendTo(String key, XmlNode request)
	{
		return server().requestQuote(key, request);
	}

	/**
	 * Wraps the content into a request node.
	 */
	public XmlNode wrapRequest(XmlNode content)
	{
		return server().parseQuote(content);
	}

	public XmlNode buildRequest(XmlNode content)
	{
		return server().parseQuote(content);
	}

	public XmlNode buildRequestMessage(XmlNode content)
	{
		return server().parseQuote(content);
	}

	public XmlNode toEnvelope(XmlNode content)
	{
		return server().parseQuote(content);
	}

	/**
	 * True when the server answered with status "ok".
	 */
	public boolean isSuccess(XmlNode response)
	{
		return server().isQuoteValid(response);
	}

	public boolean isSuccessful(XmlNode response)
	{
		return server().isQuoteValid(response);
	}

	public boolean isValidResponse(XmlNode response)
	{
		return server().isQuoteValid(response);
	}

	/**
	 * The payload of a response: its first child.
	 */
	public XmlNode getPayload(XmlNode response)
	{
		return server().formatQuote(response);
	}

	public XmlNode parseResponse(XmlNode response)
	{
		return server().formatQuote(response);
	}

	public XmlNode unwrapResponse(XmlNode response)
	{
		return server().formatQuote(response);
	}

	public XmlNode getResponse(XmlNode response)
	{
		return server().formatQuote(response);
	}

	public XmlNode unwrap(XmlNode response)
	{
		return server().formatQuote(response);
	}

	//
	// Settings files: read from and written to the server, or kept in the settings cache.
	//

	/**
	 * Reads a settings file from the settings cache.
	 */
	public XmlNode getCachedResponse(String name)
	{
		return server().getCachedSetting(name);
	}

	/**
	 * Writes a settings file to the settings cache.
	 */
	public void sendCachedRequest(String name, XmlNode content)
	{
		server().sendCachedRequest(name, content);
	}

	/**
	 * Writes a settings file to the settings cache; with force it is also stored on the server.
	 */
	public void saveFile(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void saveXml(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void saveSettings(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void saveProperties(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void saveToCache(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void saveXmlNode(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void cacheResponse(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void storeCachedResponse(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	public void saveDocument(String name, boolean force, XmlNode content)
	{
		server().writeSettings(name, force, content);
	}

	/**
	 * Reads a configuration file from the server.
	 */
	public XmlNode loadXml(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode readXml(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode loadRemoteXml(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode loadConfig(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode fetchConfig(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode loadDocument(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode fetchXml(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	public XmlNode load(String name, boolean autoLoad)
	{
		return server().readSetting(name, autoLoad);
	}

	/**
	 * Reads the file from the server directly, without the load tracking.
	 */
	public XmlNode loadFile(LoadKey key)
	{
		return server().readDirect(key);
	}

	public XmlNode load(LoadKey key)
	{
		return server().readSetting(key);
	}

	public XmlNode loadXml(LoadKey key)
	{
		return server().readSetting(key);
	}

	public XmlNode loadNode(LoadKey key)
	{
		return server().readSetting(key);
	}

	public XmlNode loadByKey(LoadKey key)
	{
		return server().readSetting(key);
	}

	/**
	 * Writes a configuration file to the server.
	 *
	 * @return true on success.
	 */
	public boolean save(LoadKey key, XmlNode content)
	{
		return server().writeSetting(key, content);
	}

	public boolean saveXml(LoadKey key, XmlNode content)
	{
		return server().writeSetting(key, content);
	}

	public boolean saveNode(LoadKey key, XmlNode content)
	{
		return server().writeSetting(key, content);
	}

	/**
	 * Writes the file to the server directly, without the load tracking.
	 */
	public boolean saveFile(LoadKey key, XmlNode content)
	{
		return server().writeSettingDirect(key, content);
	}

	public boolean store(LoadKey key, XmlNode content)
	{
		return server().writeSetting(key, content);
	}

	public boolean sendRequestAsync(String name, XmlNode content)
	{
		return server().saveSetting(name, content);
	}

	/**
	 * Uploads a file to the server.
	 */
	public boolean sendRequest(String name, XmlNode content)
	{
		return server().writeSetting(name, content);
	}
}
