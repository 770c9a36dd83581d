/*
 * Keeps the order entry login list for live trading and saves it as XML. loadSettings reads that
 * XML into AccountSettings objects, from a local copy in development builds or else through the
 * server file loader. It then sorts each login into the active or the standby list by provider
 * connection limits and repairs and completes the QOR logins against the session's route list.
 * Public add, replace, remove and most-recent-account calls edit the lists and set the dirty flag.
 * onUpdate writes both lists back only when that flag is set. Paper trading and console or servlet
 * builds skip loading and saving.
 */
package CVS.orderentry2;

import CVS.quotes.Endpoint;
import CVS.quotes.Route;

import java.io.File;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds two ordered login lists, servers and standbyServers. Both are saved to the same file, and
 * each load works out again which logins are active and which wait on standby.
 */
public class OrderEntryServers extends CVS.orderentry.OrderEntryBase {
	/**
	 * Stays null in paper mode. loadSettings and onUpdate both return before they use it in that
	 * mode.
	 */
	private String fileName;
	/**
	 * Set whenever the in-memory lists differ from the stored file. Public mutators set it under
	 * the instance lock, and onUpdate clears it under that lock before it writes.
	 */
	private boolean dirty = false;

	private CVS.collections.ObjectList servers; // Stores 'CVS.r.order.AccountSettings', each specifying a server to login to.
	/**
	 * Also holds logins that are within the count limit but whose provider is missing from the
	 * provisioning list of order entry providers.
	 */
	private CVS.collections.ObjectList standbyServers; // For accounts over the license provisioning limit
	/**
	 * Keyed by AccountSettings. readAdapterProperties fills it as each login is parsed, and
	 * entries are never removed here.
	 */
	private CVS.collections.NullSafeHashtable adapterProperties; // Stores display features for each login
	private CVS.order.TradingMode mode;
	/**
	 * On load, the first id read for a login is kept. setMostRecentAccount replaces it later, and
	 * on save it is written back as the MRU_ATTR attribute of that login's node.
	 */
	private HashMap /*(CVS.r.order.AccountSettings -> String (account id))*/ mostRecentAccounts;

	private final static int SETTINGS_VERSION3 = 2;
	/**
	 * Written as the root "version" attribute. A file with a lower number, or with no attribute
	 * (read as -1), is marked dirty so the next save rewrites it in this format.
	 */
	private final static int SETTINGS_VERSION = SETTINGS_VERSION3;

	public OrderEntryServers (CVS.order.TradingMode m) {
		super(60000L);

		mode = m;
		fileName = (m == CVS.order.TradingMode.PAPER ? null : FILE_NAME);
		servers = new CVS.collections.ObjectList();
		standbyServers = new CVS.collections.ObjectList();
		adapterProperties = new CVS.collections.NullSafeHashtable();

		// This default paper connection is the only entry a paper instance gets here, because
		// loadSettings returns at once in paper mode and never clears it.
		if (m == CVS.order.TradingMode.PAPER) {
			if (!CVS.ProductConfig.isConsoleOrServlet()) {
				// Add the default connection for paper trading.
				servers.add(CVS.order.text.OrderEntryUtilities.buildConnectionParams());
			}
		}

		mostRecentAccounts = new HashMap();
	}

	@Override
	public void release () {
		// Makes release safe to call more than once, so the lists are released only on the first
		// call.
		if (isReleased2())
			return;

		servers.release();
		standbyServers.release();
		super.release();
	}

	/**
	 * Rebuilds both lists from the stored XML, patches them, and sets dirty when anything differs
	 * from what was read. It returns without changes in paper mode or in console or servlet
	 * builds.
	 */
	public void loadSettings () {
		if (mode == CVS.order.TradingMode.PAPER || CVS.ProductConfig.isConsoleOrServlet())
			return;

		// Clearing first keeps a repeated load from appending a second copy of every login.
		servers.clear();
		standbyServers.clear();

		// When connection overrides are on, they alone fill the active list. No file is read, and
		// none of the patches or the dirty flag apply.
		if (ConnectionOverrides.getInstance().getEnabled()) {
			ConnectionOverrides.getInstance().populateOverrides(servers);
			return;
		}

		boolean writeLoadErrorMsg = false;
		// Built for every build, but load() is only called on it in development or test builds.
		CVS.xml.XmlFile file = new CVS.xml.XmlFile(CVS.CVSApplication.getWorkingFolder() + "settings" + File.separator + fileName, true);
		CVS.xml.XmlNode root = null;

		// Development and test builds may use a local copy of the file.
		if (!CVS.ProductConfig.isDevelOrTest() || (root = file.load()) == null) {
			CVS.quotes.LoadKey loadKey = new CVS.quotes.LoadKey(fileName, false, true);
			CVS.quotes.ServerFileLoader fileLoader = new CVS.quotes.ServerFileLoader(loadKey);

			if ((root = fileLoader.load()) == null) {
				// Separates a failed retrieval from a file that simply does not exist. Only a
				// failure raises writeLoadErrorMsg.
				if (fileLoader.getLoadState() == CVS.quotes.LoadState2.LOAD_FAILED) {
					writeLoadErrorMsg = true;
					CVS.util.DebugLogger.archiveLog("OE - the list of live connection could not be retrieved!");
				} else
					CVS.util.DebugLogger.archiveLog("OE - the list of live connection could does not exist!");
			}

			fileLoader.release();
		}

		// On a failed retrieval the connection manager is reset and the error is shown
		// asynchronously. Later the default, duplicate and KC patches are skipped.
		if (writeLoadErrorMsg) {
			CVS.A.logs.ConnectionManager.getInstance().reset();
			CVS.order.entry3.OrderEntryUtil.showLoadErrorAsync();
		}

		if (root != null) {
			String attr = root.getAttribute("version");
			// A missing version attribute counts as -1, which is always older than
			// settingsVersion() and so forces a rewrite.
			int fileVersion = attr != null ? Integer.parseInt(attr) : -1;

			if (fileVersion < settingsVersion()) // The saved file is in an older format.
			{
				dirty = true; // Save the settings in the current format.
			}

			CVS.Provisioning provisioning = CVS.Provisioning.getInstance();
			Vector loginInfos = root.getChildren();
			CVS.collections.NullSafeHashtable accountCounters = new CVS.collections.NullSafeHashtable();
			// Used further down to route a login to standby when its provider is not offered for
			// order entry, even while its count is under the limit.
			CVS.collections.ObjectListView validOrderEntryProviders = provisioning.getOrderEntryProviders();

			// Children whose code is not "loginInfo", and logins that fail to parse (toLoginInfo
			// returns null), are skipped without setting dirty.
			for (int i = 0; i < loginInfos.size(); i++) {
				CVS.xml.XmlNode node = (CVS.xml.XmlNode) loginInfos.elementAt(i);

				if (node.getCode().equals("loginInfo")) {
					CVS.r.order.AccountSettings config = toLoginInfo(node);

					if (config != null) {
						// Adapter properties are recorded for every parsed login, including
						// quote-only CQG logins that are then left out of both lists.
						readAdapterProperties(node, config);
						String mostRecentAccountId = node.getAttribute(MRU_ATTR);
						// If two nodes map to the same key, the id from the first node stays.
						if ((mostRecentAccountId != null ) && !mostRecentAccounts.containsKey(config)) {
							mostRecentAccounts.put(config, mostRecentAccountId);
						}

						// Dropping the login changes the list compared with the file, so dirty is
						// set and the next save omits it.
						if ((config.getMode() == CVS.order.FeedSource.CQG) && (config.getConnectionType() == CVS.order.EntitlementType.QUOTES)) // Don't allow quote-only CQG accounts in the order entry login list.
						{
							dirty = true; // Cause the list of servers to be updated.
						} else {
							// An empty or blank alternate host, or a port of zero or less, is
							// filled from the main address. For example, host "h" port 9000 with
							// no alternate gives alternate "h":9000.
							if ((config.getMode() == CVS.order.FeedSource.QOR) || (config.getMode() == CVS.order.FeedSource.QST_FIX)) // Initialize alternate address fields if not set.
							{
								String mainHost = config.getString(CVS.r.order.AccountSettings.hostKey);
								int mainPort = config.getInt(CVS.r.order.AccountSettings.portKey);
								String alternateHost = config.getString(CVS.r.order.AccountSettings.altHostKey);
								int alternatePort = config.getInt(CVS.r.order.AccountSettings.altPortKey);

								if ((alternateHost == null) || (alternateHost.trim().length() == 0)) {
									config.setString(CVS.r.order.AccountSettings.altHostKey, mainHost);
									dirty = true;
								}

								if (alternatePort <= 0) {
									config.setInt(CVS.r.order.AccountSettings.altPortKey, mainPort);
									dirty = true;
								}
							}

							//
							// Put the login in the proper list, based on licensing restrictions.
							//
							int count = 0;

							try {
								// The first login of a provider finds no counter. Unboxing that
								// null throws, and the catch turns it into 0.
								count = (Integer) accountCounters.get(config.getMode());
							} catch (Throwable e) {
								count = 0;
							}

							// A limit of -1 means unlimited. With a limit of 2, the first two
							// logins of a provider are counted and the third goes to standby.
							int maxConnectionsForProvider = provisioning.getProviderConnections(config.getMode());

							if (maxConnectionsForProvider == -1 || count < maxConnectionsForProvider) {
								++count;
								accountCounters.put(config.getMode(), count);

								if (config == null || validOrderEntryProviders.indexOf(config.getMode()) >= 0) {
									servers.add(config);
								} else {
									standbyServers.add(config);
								}
							} else {
								// Too many connections. Save as standby for now.
								standbyServers.add(config);
							}
						}
					}
				}
			}

			// Remove any PTS logins that may exist.
			for (int i = servers.size() - 1; i >= 0; --i) {
				CVS.r.order.AccountSettings config = (CVS.r.order.AccountSettings) servers.get(i);

				if (config.getMode() == CVS.order.FeedSource.PTS) {
					// Walking from the end keeps a removal from shifting the entries still waiting
					// to be visited.
					servers.removeRange(i, 1);
				}
			}

			// Correct the stored password and alternate address of the default QOR logins.
			for (int i = 0; i < servers.size(); i++) {
				// Only QOR logins whose username equals the current session user are corrected,
				// because those are the ones built from the session's own routes.
				CVS.r.order.AccountSettings config = (CVS.r.order.AccountSettings) servers.get(i);

				if (config.getMode() == CVS.order.FeedSource.QOR) {
					String loginName = config.getString(CVS.r.order.AccountSettings.usernameKey);
					String password = config.getString(CVS.r.order.AccountSettings.passwordKey);
					CVS.quotes.ServerAPI serverAPI = CVS.quotes.ServerAPI.getInstance();

					if ((loginName != null) && loginName.equals(serverAPI.getUserName())) {
						// The password is replaced when none is stored, or when the session has a
						// non-null password that differs from it. A stored password with a null
						// session password is kept.
						if ((password == null) || ((serverAPI.getPassword() != null) && !password.equals(serverAPI.getPassword()))) {
							config.setString(CVS.r.order.AccountSettings.passwordKey, serverAPI.getPassword());
							dirty = true;
						}

						try {
							String host = config.getString(CVS.r.order.AccountSettings.hostKey);
							String portString = config.getString(CVS.r.order.AccountSettings.portKey);
							String altHost = config.getString(CVS.r.order.AccountSettings.altHostKey);
							String altPortString = config.getString(CVS.r.order.AccountSettings.altPortKey);

							// Only a login whose alternate address equals its main address is
							// repaired. It takes the target of a route whose source host is the
							// login's host, unless that target host is already the alternate.
							if (host.equals(altHost) && portString.equals(altPortString)) {
								Route[] routes = routes();

								for (Route route : routes) {
									if (route != null) {
										Endpoint endpoint0 = route.getSource();
										Endpoint endpoint1 = route.getTarget();

										// Every route is checked without stopping, so when several
										// match, the last matching route's target is the one left
										// set.
										if (endpoint0.getHost().equals(host) && !endpoint1.getHost().equals(altHost)) {
											config.setString(CVS.r.order.AccountSettings.altHostKey, endpoint1.getHost());
											config.setInt(CVS.r.order.AccountSettings.altPortKey, endpoint1.getPort());
											dirty = true;
										}
									}
								}
							}
						} catch (Throwable e) {
							// A failure here, such as a null host or port string, is reported, and
							// the loop moves on to the next login.
							CVS.util.ErrorReporter.report(e, getClass(), "QOR - correct the default connection");
						}
					}
				}
			}
		}

		// All three patches are skipped when retrieval failed. Otherwise defaults would be added
		// to a list that was never read and marked dirty, and the next save would write them over
		// the stored file.
		if (!writeLoadErrorMsg) {
			boolean changed = addMissingDefaults(servers, standbyServers);
			dirty = dirty || changed;
		}

		if (!writeLoadErrorMsg) {
			boolean changed = removeDuplicates(servers, standbyServers);
			dirty = dirty || changed;
		}

		if (!writeLoadErrorMsg) {
			boolean changed = applyKcProviders(servers, standbyServers);
			dirty = dirty || changed;
		}

		try {
			// Copies connect-at-startup into the marked-for-connect flag. It only ever sets the
			// flag to true and never clears one that is already set.
			for (CVS.r.order.AccountSettings config : (Iterable<CVS.r.order.AccountSettings>) servers) {
				boolean doConnect = config.getBoolean(CVS.r.order.AccountSettings.connectAtStartupKey);
				if (doConnect == true) {
					config.setBoolean(CVS.r.order.AccountSettings.markedForConnectKey, doConnect);
				}
			}
		} catch (Exception e) {
			CVS.util.ErrorReporter.report(e, getClass(), "Exception when setting MARK_FOR_CONNECT status");
		}

		// Only a change found during loading triggers refreshView. A clean load leaves the view as
		// it is.
		if (dirty) {
			refreshView();
		}
	}

	/**
	 * Two logins count as duplicates only if both are QOR and their firm, username, SSL flag, main
	 * host and port, and alternate host and port are all equal. Passwords and other settings are
	 * not compared.
	 */
	private boolean isDuplicateLogin (CVS.r.order.AccountSettings a, CVS.r.order.AccountSettings b) {
		if ((a.getMode() == b.getMode()) && (a.getMode() == CVS.order.FeedSource.QOR)) {
			if (!CVS.util.SwingUtils2.equalsNullSafe(a.getString(CVS.r.order.AccountSettings.firmKey), b.getString(CVS.r.order.AccountSettings.firmKey)))
				return false;

			if (!CVS.util.SwingUtils2.equalsNullSafe(a.getString(CVS.r.order.AccountSettings.usernameKey), b.getString(CVS.r.order.AccountSettings.usernameKey)))
				return false;

			if (a.getBoolean(CVS.r.order.AccountSettings.useSslKey) != b.getBoolean(CVS.r.order.AccountSettings.useSslKey))
				return false;

			if (!CVS.util.SwingUtils2.equalsNullSafe(a.getString(CVS.r.order.AccountSettings.hostKey), b.getString(CVS.r.order.AccountSettings.hostKey)))
				return false;

			if (a.getInt(CVS.r.order.AccountSettings.portKey) != b.getInt(CVS.r.order.AccountSettings.portKey))
				return false;

			if (!CVS.util.SwingUtils2.equalsNullSafe(a.getString(CVS.r.order.AccountSettings.altHostKey), b.getString(CVS.r.order.AccountSettings.altHostKey)))
				return false;

			if (a.getInt(CVS.r.order.AccountSettings.altPortKey) != b.getInt(CVS.r.order.AccountSettings.altPortKey))
				return false;

			return true;
		} else
			return false;
	}

	/**
	 * A login address matches an endpoint only when both host and port are equal. A null endpoint
	 * never matches.
	 */
	private boolean matchesEndpoint (String host, int port, Endpoint endpoint) {
		if (endpoint == null)
			return false;

		if (!endpoint.getHost().equals(host))
			return false;

		if (endpoint.getPort() != port)
			return false;

		return true;
	}

	/**
	 * A QOR login stands for a route when its SSL flag equals the route's secure flag and either
	 * its main or its alternate address matches the route's source or target.
	 */
	private boolean matchesDefaultConfig (CVS.r.order.AccountSettings login, Route route) {
		if (login.getMode() != CVS.order.FeedSource.QOR)
			return false;

		if (login.getBoolean(CVS.r.order.AccountSettings.useSslKey) != route.getSecure().booleanValue())
			return false;

		String host = login.getString(CVS.r.order.AccountSettings.hostKey);
		int port = login.getInt(CVS.r.order.AccountSettings.portKey);

		if (matchesEndpoint(host, port, route.getSource()))
			return true;

		if (matchesEndpoint(host, port, route.getTarget()))
			return true;

		host = login.getString(CVS.r.order.AccountSettings.altHostKey);
		port = login.getInt(CVS.r.order.AccountSettings.altPortKey);

		if (matchesEndpoint(host, port, route.getSource()))
			return true;

		if (matchesEndpoint(host, port, route.getTarget()))
			return true;

		return false;
	}

	/**
	 * Builds the default QOR login for a route. It uses the session's credentials, the route label
	 * as both firm and realm, and source and target as main and alternate addresses. The secure
	 * flag sets SSL and the enabled flag sets compression. Remember-password and
	 * connect-at-startup are on, and connecting through CTS is off.
	 */
	private CVS.r.order.AccountSettings toLoginInfo (Route route) {
		CVS.quotes.ServerAPI serverAPI = CVS.quotes.ServerAPI.getInstance();
		Endpoint source = route.getSource();
		Endpoint target = route.getTarget();
		Boolean secure = route.getSecure();
		Boolean enabled = route.getEnabled();

		CVS.r.order.AccountSettings config = new CVS.r.order.AccountSettings();

		config.setValue(CVS.r.order.AccountSettings.providerKey, CVS.order.FeedSource.QOR);

		config.setString(CVS.r.order.AccountSettings.usernameKey, serverAPI.getUserName());
		config.setString(CVS.r.order.AccountSettings.passwordKey, serverAPI.getPassword());

		config.setString(CVS.r.order.AccountSettings.firmKey, route.getLabel());
		config.setString(CVS.r.order.AccountSettings.realmKey, route.getLabel());

		config.setString(CVS.r.order.AccountSettings.hostKey, source.getHost());
		config.setInt(CVS.r.order.AccountSettings.portKey, source.getPort());
		config.setString(CVS.r.order.AccountSettings.altHostKey, target.getHost());
		config.setInt(CVS.r.order.AccountSettings.altPortKey, target.getPort());
		config.setBoolean(CVS.r.order.AccountSettings.useSslKey, secure.booleanValue());
		config.setBoolean(CVS.r.order.AccountSettings.useCompressionKey, enabled.booleanValue());

		config.setBoolean(CVS.r.order.AccountSettings.rememberPassKey, Boolean.TRUE.booleanValue());
		config.setBoolean(CVS.r.order.AccountSettings.connectAtStartupKey, Boolean.TRUE.booleanValue());
		config.setBoolean(CVS.r.order.AccountSettings.connectThroughCtsKey, Boolean.FALSE.booleanValue());

		return config;
	}

	/**
	 * Returns one slot per QOR config of the session, with missing values filled in. If reading
	 * the configs throws, the error is reported and the result is null or only partly filled.
	 * Callers loop over it inside their own catch blocks.
	 */
	private Route[] routes () {
		Route[] result = null;

		try {
			CVS.collections.ObjectListView list = CVS.quotes.ServerAPI.getInstance().getSessionState().getQorConfigs();

			result = new Route[list.size()];

			for (int i = 0; i < list.size(); i++) {
				Route r = (Route) list.get(i);

				Endpoint source = r.getSource();
				Endpoint target = r.getTarget();

				// A route with only one endpoint uses it for both, so the login built from it gets
				// the same main and alternate address.
				if (target == null)
					target = source;

				if (source == null)
					source = target;

				Boolean secure = r.getSecure();

				// A missing secure flag defaults from isStagingMode, and a missing enabled flag
				// from isSandboxMode.
				if (secure == null)
					secure = isStagingMode() ? Boolean.TRUE : Boolean.FALSE;

				Boolean enabled = r.getEnabled();

				if (enabled == null)
					enabled = isSandboxMode() ? Boolean.TRUE : Boolean.FALSE;

				String label = r.getLabel();

				// When both endpoints are null, the slot stays null, and callers skip null slots.
				if (source != null)
					result[i] = new Route(source, target, secure, enabled, label);
			}
		} catch (Exception e) {
			CVS.util.ErrorReporter.report(e, getClass(), "QOR - load default QOR configs");
		}

		return result;
	}

	/**
	 * Appends a login built by toLoginInfo(Route) for each session route that no active or standby
	 * login matches. It returns true if any was added.
	 */
	private boolean addMissingDefaults (CVS.collections.ObjectList servers, CVS.collections.ObjectList standbyServers) {
		boolean changed = false;

		try {
			int count = 0;

			// Only active QOR logins count toward the limit. Standby ones do not.
			for (int i = 0; i < servers.size(); i++) {
				CVS.r.order.AccountSettings login = (CVS.r.order.AccountSettings) servers.get(i);

				if (login.getMode() == CVS.order.FeedSource.QOR) {
					count++;
				}
			}

			int maxConnectionsForProvider = CVS.Provisioning.getInstance().getProviderConnections(CVS.order.FeedSource.QOR);

			Route[] routes = routes();

			for (Route route : routes) {
				if (route == null)
					continue;

				boolean found = false;

				for (int i = 0; i < servers.size(); i++) {
					CVS.r.order.AccountSettings login = (CVS.r.order.AccountSettings) servers.get(i);

					if (matchesDefaultConfig(login, route))
					{
						found = true;
						break;
					}
				}

				if (!found) {
					for (int i = 0; i < standbyServers.size(); i++) {
						CVS.r.order.AccountSettings login = (CVS.r.order.AccountSettings) standbyServers.get(i);

						if (matchesDefaultConfig(login, route))
						{
							found = true;
							break;
						}
					}

					if (!found) {
						CVS.r.order.AccountSettings login = toLoginInfo(route);

						// New defaults go to standby once the limit is reached. With a limit of 1
						// and one active QOR login, every new default goes to standby.
						if (maxConnectionsForProvider != -1 && count >= maxConnectionsForProvider) {
							standbyServers.add(login);
						} else {
							servers.add(login);
							count++;
						}

						changed = true;
					}
				}
			}
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, getClass(), "OE - patch Live server settings");
		}

		return changed;
	}

	/**
	 * Removes later QOR duplicates within each list separately and keeps the earliest copy. A
	 * login in standby that duplicates an active one is not touched.
	 */
	private boolean removeDuplicates (CVS.collections.ObjectList servers, CVS.collections.ObjectList standbyServers) {
		boolean changed = false;

		// Remove duplicate standby logins.
		try {
			CVS.collections.ObjectList items = new CVS.collections.ObjectList();

			// For each QOR login from the end backwards, any earlier duplicate marks this later
			// one for removal. For example, [A, B, A2] with A2 equal to A removes A2.
			for (int i = standbyServers.size() - 1; i > 0; --i) {
				CVS.r.order.AccountSettings login = (CVS.r.order.AccountSettings) standbyServers.get(i);

				if (login.getMode() == CVS.order.FeedSource.QOR) {
					for (int n = i - 1; n >= 0; --n) {
						if (isDuplicateLogin(login, (CVS.r.order.AccountSettings) standbyServers.get(n))) {
							items.add(login);
							break;
						}
					}
				}
			}

			for (CVS.r.order.AccountSettings login : (Iterable<CVS.r.order.AccountSettings>) items) {
				// Removal by identity drops the exact later object, so an earlier equal copy stays
				// in the list.
				standbyServers.removeIdentity(login);
			}

			changed = (items.size() > 0);
			items.clear();

			// Remove duplicate server logins.
			for (int i = servers.size() - 1; i > 0; --i) {
				CVS.r.order.AccountSettings login = (CVS.r.order.AccountSettings) servers.get(i);

				if (login.getMode() == CVS.order.FeedSource.QOR) {
					for (int n = i - 1; n >= 0; --n) {
						if (isDuplicateLogin(login, (CVS.r.order.AccountSettings) servers.get(n))) {
							items.add(login);
							break;
						}
					}
				}
			}

			for (CVS.r.order.AccountSettings login : (Iterable<CVS.r.order.AccountSettings>) items) {
				servers.removeIdentity(login);
			}

			changed = (changed || (items.size() > 0));
			items.release();
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, getClass(), "OE - patch Live server settings");
		}

		return changed;
	}

	/**
	 * Runs only when a "primary" access token exists and the auth mode is not LEGACY. It then
	 * stores the name of the token manager found for each active QOR login. Standby logins are not
	 * visited, and storing a name does not change the returned flag.
	 */
	private boolean applyKcProviders (CVS.collections.ObjectList servers, CVS.collections.ObjectList standbyServers) {
		boolean changed = false;
		CVS.auth2.TokenManager tokenManager = null;

		if (CVS.auth2.ProviderRegistry.getInstance().getAccessToken("primary") != null) {
			// Set the KC provider of the QOR logins.
			try {
				for (int i = 0; i < servers.size(); i++) {
					CVS.r.order.AccountSettings login = (CVS.r.order.AccountSettings) servers.get(i);

					if ((login.getMode() == CVS.order.FeedSource.QOR) && (CVS.auth3.AuthModeHolder.getInstance().getAuthMode() != CVS.auth3.AuthMode.LEGACY)) {
						String realm = login.getString(CVS.r.order.AccountSettings.realmKey);
						// The realm is used as the lookup key when present, and the firm
						// otherwise. Logins built by toLoginInfo(Route) set both to the route
						// label.
						String key = (realm != null) ? realm : login.getString(CVS.r.order.AccountSettings.firmKey);
						String username = login.getString(CVS.r.order.AccountSettings.usernameKey);

						tokenManager = CVS.auth2.ProviderRegistry.getInstance().getProvider(key, username);

						if (tokenManager != null) {
							login.setString(CVS.r.order.AccountSettings.kcProviderKey, tokenManager.getName());
						}
					}
				}
			} catch (Throwable e) {
				CVS.util.ErrorReporter.report(e, getClass(), "OE - patch Live server settings with KC provider");
			}
		}

		return changed;
	}

	/**
	 * Both modes follow the Asian edition flag. In that edition, routes missing the secure or
	 * enabled flag default both to true, and elsewhere both default to false.
	 */
	private boolean isStagingMode () {
		return CVS.ProductConfig.isAsianEdition();
	}

	private boolean isSandboxMode () {
		return CVS.ProductConfig.isAsianEdition();
	}

	@Override
	public void onUpdate () {
		if (mode == CVS.order.TradingMode.PAPER || CVS.ProductConfig.isConsoleOrServlet())
			return;

		if (ConnectionOverrides.getInstance().getEnabled())
			return;

		// The flag is cleared before the write starts, so a change made while writing sets it
		// again and is saved next time.
		synchronized (this) {
			if (dirty) {
				dirty = false;
			} else
				return;
		}

		CVS.xml.XmlNode text = new CVS.xml.XmlNode("order_entry_servers");
		text.setAttribute("version", String.valueOf(settingsVersion()));

		// Active logins come first, then standby ones, all as siblings under one root. The next
		// loadSettings re-sorts them by the limits in force then.
		for (int i = 0; i < servers.size(); i++) {
			CVS.r.order.AccountSettings config = (CVS.r.order.AccountSettings) servers.get(i);

			if (config != null) {
				CVS.xml.XmlNode node = loginToXml(config);
				if (mostRecentAccounts.containsKey(config)) {
					node.setAttribute(MRU_ATTR, (String) mostRecentAccounts.get(config));
				}
				writeAdapterProperties(node, config);
				text.addChild(node);
			}
		}

		for (int i = 0; i < standbyServers.size(); i++) {
			CVS.r.order.AccountSettings config = (CVS.r.order.AccountSettings) standbyServers.get(i);

			if (config != null) {
				CVS.xml.XmlNode node = loginToXml(config);
				if (mostRecentAccounts.containsKey(config)) {
					node.setAttribute(MRU_ATTR, (String) mostRecentAccounts.get(config));
				}
				writeAdapterProperties(node, config);
				text.addChild(node);
			}
		}

		// Uses the same file name and loader flags as loadSettings, so the saved list is the one
		// read back.
		CVS.quotes.LoadKey loadKey = new CVS.quotes.LoadKey(fileName, false, true);

		CVS.quotes.ServerAPI.getInstance().writeSetting(loadKey, text);
	}

	/**
	 * Returns the features read at load time, or null for a login that was added later or never
	 * parsed.
	 */
	public CVS.r.order.DisplayFeatures getAdapterProperties (CVS.r.order.AccountSettings config) {
		return (CVS.r.order.DisplayFeatures) adapterProperties.get(config);
	}

	/**
	 * Saves the features that OrderEntryAPI reports for the login, not the map filled at load.
	 * When it reports none, nothing at all is added to the login node.
	 */
	private void writeAdapterProperties (CVS.xml.XmlNode loginNode, CVS.r.order.AccountSettings config) {
		CVS.xml.XmlNode adapter = new CVS.xml.XmlNode("adapterProperties");

		CVS.orderentry.OrderEntryAPI manager = CVS.orderentry.OrderEntryAPI.getInstance();
		CVS.r.order.DisplayFeatures features = manager.getOrderDetails(config);

		if (features == null)
			return;

		// Add all features that are not Allowed FCM Overrides
		CVS.r.order.AttributeKey overrideFlagKey = CVS.r.order.DisplayFeatures.allowedFcmsOverride;
		// The FCM override is written only through the connection properties below. Booleans that
		// are false are omitted, and readAdapterProperties reads a missing boolean back as
		// "false".
		for (CVS.r.order.AttributeKey attrKey : CVS.r.order.DisplayFeatures.allFeatures()) {
			if (!attrKey.equals(overrideFlagKey)) {
				String attrValue = features.getString(attrKey);
				if ((null != attrValue)) {
					if ((attrKey.getType() != Boolean.class) || (Boolean.parseBoolean(attrValue) != Boolean.FALSE.booleanValue())) {
						adapter.setAttribute(attrKey.getName(), attrValue);
					}
				}
			}
		}
		CVS.login.connection.ConnectionProperties properties = new CVS.login.connection.ConnectionProperties(config.getMode());

		if (features != null) {
			CVS.order.FeedSource provider = config.getMode();

			// CQG saves four connection properties and QOR saves two. OAK and any other provider
			// save none.
			if (provider != CVS.order.FeedSource.OAK) {
				if (provider == CVS.order.FeedSource.CQG) {
					properties.setCoercedProperty(CVS.login.connection.ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE, Boolean.valueOf(features.getBoolean(CVS.r.order.DisplayFeatures.pegSpreadFillsFlag)));
					properties.setCoercedProperty(CVS.login.connection.ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED, Boolean.valueOf(features.getBoolean(CVS.r.order.DisplayFeatures.displayFillsFlag)));
					properties.setCoercedProperty(CVS.login.connection.ConnectionProperty.PROP_SHOW_SALES_CODE_IN_ACCOUNT_DROP_DOWN_BOX, Boolean.valueOf(features.getBoolean(CVS.r.order.DisplayFeatures.showSalesCodeFlag)));
					properties.setCoercedProperty(CVS.login.connection.ConnectionProperty.PROP_ALLOWED_FCMS_OVERRIDE, features.getString(CVS.r.order.DisplayFeatures.allowedFcmsOverride));
				} else if (provider == CVS.order.FeedSource.QOR) {
					properties.setCoercedProperty(CVS.login.connection.ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE, Boolean.valueOf(features.getBoolean(CVS.r.order.DisplayFeatures.pegSpreadFillsFlag)));
					properties.setCoercedProperty(CVS.login.connection.ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED, Boolean.valueOf(features.getBoolean(CVS.r.order.DisplayFeatures.displayFillsFlag)));
				}
			}
		}

		CVS.xml.XmlNode props = properties.toElement();

		// The properties child is added only if it has entries, and the adapter child is always
		// added after it.
		if ((props != null) && (props.getChildren().size() > 0)) {
			loginNode.addChild(props);
		}

		loginNode.addChild(adapter);
	}

	/**
	 * Rebuilds the DisplayFeatures for a login from the "properties" child first and then the
	 * "adapterProperties" child. Attributes from the second override values set from the first.
	 */
	private void readAdapterProperties (CVS.xml.XmlNode node, CVS.r.order.AccountSettings config) {
		CVS.order.FeedSource provider = config.getMode();
		CVS.r.order.DisplayFeatures features = new CVS.r.order.DisplayFeatures();

		CVS.xml.XmlNode childNode = node.getChild("properties");
		if (null != childNode) {
			CVS.login.connection.ConnectionProperties connProperties = new CVS.login.connection.ConnectionProperties(provider);

			connProperties.fromElement(childNode);

			if (provider != CVS.order.FeedSource.OAK) {
				if (provider == CVS.order.FeedSource.CQG) {
					features.setBoolean(CVS.r.order.DisplayFeatures.pegSpreadFillsFlag, connProperties.getBooleanProperty(CVS.login.connection.ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE));
					features.setBoolean(CVS.r.order.DisplayFeatures.displayFillsFlag, connProperties.getBooleanProperty(CVS.login.connection.ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED));
					features.setBoolean(CVS.r.order.DisplayFeatures.showSalesCodeFlag, connProperties.getBooleanProperty(CVS.login.connection.ConnectionProperty.PROP_SHOW_SALES_CODE_IN_ACCOUNT_DROP_DOWN_BOX));
					features.setString(CVS.r.order.DisplayFeatures.allowedFcmsOverride, connProperties.getStringProperty(CVS.login.connection.ConnectionProperty.PROP_ALLOWED_FCMS_OVERRIDE));
				} else if (provider == CVS.order.FeedSource.QOR) {
					features.setBoolean(CVS.r.order.DisplayFeatures.pegSpreadFillsFlag, connProperties.getBooleanProperty(CVS.login.connection.ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE));
					features.setBoolean(CVS.r.order.DisplayFeatures.displayFillsFlag, connProperties.getBooleanProperty(CVS.login.connection.ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED));
				}
			}
		}

		childNode = node.getChild("adapterProperties");
		if (null != childNode) {
			for (CVS.r.order.AttributeKey attrKey : CVS.r.order.DisplayFeatures.allFeatures()) {
				String attrString = childNode.getAttribute(attrKey.getName());
				// A boolean feature missing from the node becomes "false", because
				// parseBoolean(null) is false. So a boolean left out on save, which means false,
				// is restored as false. That step also sets the pegSpreadFillsFlag read from
				// properties back to false whenever the attribute is absent.
				if ((attrKey.getType() == Boolean.class) && (null == attrString)) {
					attrString = String.valueOf(Boolean.parseBoolean(attrString));
				}
				if (null != attrString) {
					features.setString(attrKey, attrString);
				}
			}
		}

		adapterProperties.put(config, features);
	}

	public CVS.collections.ObjectListView getServers () {
		// Callers get a view of the live list and see later changes, but they edit it only through
		// the methods below.
		return servers.getView();
	}

	public void addServer (CVS.r.order.AccountSettings config) {
		// An equal login already present is ignored, so nothing is marked dirty or refreshed.
		if (servers.indexOfEqual(config) < 0) {
			servers.add(config);

			synchronized (this) {
				dirty = true;
			}

			refreshView();
		}
	}

	public void replaceServer (CVS.r.order.AccountSettings config, CVS.r.order.AccountSettings newConfig) {
		// Copies into the existing object, so the list entry and every reference held to it show
		// the new settings.
		config.copyFrom(newConfig);

		synchronized (this) {
			dirty = true;
		}

		refreshView();
	}

	public void removeServer (CVS.r.order.AccountSettings config) {
		// Removal is by identity. An object that is equal but not the same one leaves the list
		// unchanged but still marks it dirty.
		servers.removeIdentity(config);

		synchronized (this) {
			dirty = true;
		}

		refreshView();
	}

	/**
	 * Only Security messages record an account. The message description is stored as the account
	 * id for that message's settings, and any earlier id is replaced.
	 */
	public void setMostRecentAccount (CVS.r.order.MessageView msg) {
		if (mode == CVS.order.TradingMode.PAPER)
			return;

		if (msg instanceof CVS.r.order.Security) {
			CVS.orderentry.OrderEntryAPI serverMgr = CVS.orderentry.OrderEntryAPI.getInstance();
			CVS.r.order.AccountSettings settings = serverMgr.getAccountSettings(msg);
			String accountId = msg.getDescription();
			try {
				// Errors here, such as a null stored id, are reported, and the dirty flag and
				// refresh still follow.
				if (!mostRecentAccounts.containsKey(settings)) {
					mostRecentAccounts.put(settings, accountId);
				} else {
					if (!((String) mostRecentAccounts.get(settings)).equals(accountId)) {
						mostRecentAccounts.remove(settings);
						mostRecentAccounts.put(settings, accountId);
					}
				}
			} catch (Exception e) {
				CVS.util.ErrorReporter.report(e, getClass(), "Exception when setting the Most Recent Account");
			}

			synchronized (this) {
				dirty = true;
			}

			refreshView();
		}
	}

	//
	// XML loading/saving
	//

	private static CVS.xml.XmlNode createLoginXml (CVS.r.order.AccountSettings login) {
		// Writes the base attributes of a login. loginToXml then adds or overwrites attributes
		// from every key. Any failure is reported and null is returned.
		try {
			CVS.xml.XmlNode ret = new CVS.xml.XmlNode("loginInfo");

			ret.setAttribute("provider", login.getString(CVS.r.order.AccountSettings.providerKey));
			ret.setAttribute("rememberPassword", login.getString(CVS.r.order.AccountSettings.rememberPassKey));

			{
				String accountName = login.getString(CVS.r.order.AccountSettings.accountNameKey);
				// The account name is stored as an encoded CDATA child, and only when it is
				// non-empty.
				if ((null != accountName) && !accountName.equals("")) {
					CVS.xml.XmlNode accountNameChild = new CVS.xml.XmlNode("accountName");
					accountNameChild.setCdata(encodeField(accountName));
					ret.addChild(accountNameChild);
				}
			}

			ret.setAttribute("firmId", login.getString(CVS.r.order.AccountSettings.firmKey));
			ret.setAttribute("address", login.getString(CVS.r.order.AccountSettings.hostKey));
			ret.setAttribute("port", login.getString(CVS.r.order.AccountSettings.portKey));

			CVS.order.FeedSource provider = login.getMode();
			// The demo and default-server-settings attributes are written only for CQG and OAK,
			// the same providers whose parser reads them.
			if (provider == CVS.order.FeedSource.CQG || provider == CVS.order.FeedSource.OAK)
				ret.setAttribute("isDemo", login.getString(CVS.r.order.AccountSettings.demoKey));

			if (provider == CVS.order.FeedSource.CQG || provider == CVS.order.FeedSource.OAK) {
				ret.setAttribute("useDefaultServerSettings", login.getString(CVS.r.order.AccountSettings.useDefaultServerSettingsKey));
			}

			ret.setAttribute("connectAtStartup", login.getString(CVS.r.order.AccountSettings.connectAtStartupKey));
			ret.setAttribute("connectThroughContingenciesServer", login.getString(CVS.r.order.AccountSettings.connectThroughContingenciesAdapterKey));

			// persist account, sodBalance, securitiesOnDeposits of each account
			Vector providerProperties = login.getProperties();
			// Each account with its start-of-day balance and securities on deposit is saved under
			// an "additionalInfo" child.
			if (providerProperties != null) {
				ret.addChild(accountsToXml(providerProperties, "additionalInfo"));
			}

			ret.setAttribute("server_type", login.getString(CVS.r.order.AccountSettings.connectionTypeKey));

			return ret;
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report(t, OrderEntryServers.class);
			return null;
		}
	}

	/**
	 * Turns a login into its "loginInfo" node. Username, password and account name go into encoded
	 * CDATA children, other keys become attributes, and null values and the hide-errors and
	 * hide-messages keys are left out.
	 */
	public static CVS.xml.XmlNode loginToXml (CVS.r.order.AccountSettings login) {
		try {
			CVS.xml.XmlNode ret = createLoginXml(login);
			Iterable keys = (Iterable) CVS.r.order.AccountSettings.allKeys;

			Iterator i = keys.iterator();

			while (i.hasNext()) {
				CVS.r.order.AttributeKey key = (CVS.r.order.AttributeKey) i.next();
				String value = login.getString(key);

				if (value == null) {
					continue;
				} else if (key == CVS.r.order.AccountSettings.hideErrorsKey) {
					continue;
				} else if (key == CVS.r.order.AccountSettings.hideMessagesKey) {
					continue;
				} else if ((key == CVS.r.order.AccountSettings.passwordKey) && !login.getBoolean(CVS.r.order.AccountSettings.rememberPassKey)) {
					continue;
				} else if ((key == CVS.r.order.AccountSettings.usernameKey) || (key == CVS.r.order.AccountSettings.passwordKey) || (key == CVS.r.order.AccountSettings.accountNameKey)) {
					CVS.xml.XmlNode node = ret.getChild(key.getName());
					if (null != node) {
						node.setCdata(encodeField(value));
					} else {
						node = new CVS.xml.XmlNode(key.getName());
						node.setCdata(encodeField(value));
						ret.addChild(node);
					}
				} else if ((key.getType() != Boolean.class) || (Boolean.parseBoolean(value) != Boolean.FALSE.booleanValue())) {
					ret.setAttribute(key.getName(), value);
				}
			}

			// Save the additional info like the account,
			// sodBalance and securityOnDeposits associated with an account
			Vector additionalInfo = login.getProperties();
			if (additionalInfo != null) {
				ret.addChild(accountsToXml(additionalInfo, "additionalInfo"));
			}

			return ret;
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report(t, OrderEntryServers.class);
			return null;
		}
	}

	/**
	 * Parses a "loginInfo" node into a login. It returns null when the provider attribute is
	 * missing or unknown, or when any step throws, in which case the error is reported.
	 */
	public static CVS.r.order.AccountSettings toLoginInfo (CVS.xml.XmlNode node) {
		try {
			CVS.order.FeedSource provider = CVS.order.text.codec.BuySellCodec.providerFromString(node.getAttribute("provider"));

			if (provider == null)
				return null;
			else {
				CVS.r.order.AccountSettings ret = new CVS.r.order.AccountSettings();

				ret.setValue(CVS.r.order.AccountSettings.providerKey, provider);

				// Set the additional attributes associated with the login
				// like account, SODBalance and Securities on Deposit
				CVS.xml.XmlNode addnInfoNode = node.getChild("additionalInfo");
				// The additionalInfo accounts are attached before the key loop runs.
				if (addnInfoNode != null) {
					Vector additionalInfoList = new Vector();
					xmlToAccounts(additionalInfoList, addnInfoNode);
					ret.setProperties(additionalInfoList);
				}

				Iterable keys = (Iterable) CVS.r.order.AccountSettings.allKeys;
				Iterator i = keys.iterator();

				while (i.hasNext()) {
					CVS.r.order.AttributeKey key = (CVS.r.order.AttributeKey) i.next();
					String value;
					// Username, password and account name are read from encoded children. Every
					// other key is read from its attribute, and a missing boolean is set to
					// "false".
					if ((key != CVS.r.order.AccountSettings.usernameKey) && (key != CVS.r.order.AccountSettings.passwordKey) && (key != CVS.r.order.AccountSettings.accountNameKey)) {
						value = node.getAttribute(key.getName());
						if ((key.getType() == Boolean.class) && (value == null))
							value = String.valueOf(Boolean.parseBoolean(value));
						if (null == value)
							continue;
						ret.setString(key, value);
					} else {
						CVS.xml.XmlNode field = node.getChild(key.getName());
						if (null == field)
							continue;
						value = field.getValue();
						if (null == value)
							continue;
						ret.setString(key, decodeField(value));
					}
				}

				// For CQG logins, multiple-account access is taken from a provisioning feature
				// check and not from the file.
				if (provider == CVS.order.FeedSource.CQG)
					ret.setString(CVS.r.order.AccountSettings.multipleAccountsAccessKey, String.valueOf(CVS.Provisioning.getInstance().hasFeature(3458764513820540960L)));

				// Old file format
				CVS.xml.XmlNode userNameXmlNode = node.getChild("userName");
				// Old-format child nodes are decoded again and written over whatever the key loop
				// set.
				if ((null != userNameXmlNode)) {
					String nameTmp = userNameXmlNode.getValue();
					if (null != nameTmp) {
						String username = decodeField(nameTmp);
						ret.setString(CVS.r.order.AccountSettings.usernameKey, username);
					}
				}

				CVS.xml.XmlNode passwordXmlNode = node.getChild("password");
				if ((null != passwordXmlNode)) {
					String pwdTmp = passwordXmlNode.getValue();
					if (null != pwdTmp) {
						String password = decodeField(pwdTmp);
						ret.setString(CVS.r.order.AccountSettings.passwordKey, password);
					}
				}

				// Remember-password is set a second time from the attribute, so its value parses
				// as a boolean.
				if (node.getAttribute("rememberPassword") != null)
					ret.setBoolean(CVS.r.order.AccountSettings.rememberPassKey, Boolean.parseBoolean(node.getAttribute("rememberPassword")));

				CVS.xml.XmlNode accountNameXmlNode = node.getChild("accountName");
				if ((null != accountNameXmlNode)) {
					String nameTmp = accountNameXmlNode.getValue();
					if (null != nameTmp) {
						String username = decodeField(nameTmp);
						ret.setString(CVS.r.order.AccountSettings.accountNameKey, username);
					}
				}

				if (node.getAttribute("address") != null)
					ret.setString(CVS.r.order.AccountSettings.hostKey, node.getAttribute("address"));

				if (node.getAttribute("port") != null)
					ret.setString(CVS.r.order.AccountSettings.portKey, node.getAttribute("port"));

				if ((provider == CVS.order.FeedSource.CQG) || (provider == CVS.order.FeedSource.OAK)) {
					String demoValue = node.getAttribute("isDemo");
					if (((demoValue == null) || demoValue.equals("")) == false) {
						try {
							ret.setBoolean(CVS.r.order.AccountSettings.demoKey, Boolean.parseBoolean(demoValue));
						} catch (Exception e) {
							CVS.util.ErrorReporter.report(e, OrderEntryServers.class);
						}
					}

					if (node.getAttribute("useDefaultServerSettings") != null) {
						boolean value = Boolean.parseBoolean(node.getAttribute("useDefaultServerSettings"));
						ret.setBoolean(CVS.r.order.AccountSettings.useDefaultServerSettingsKey, value);
					}

					if (node.getAttribute("overrideDefaultServerSettings") != null) // Old format
					{
						// The old attribute had the opposite meaning, so its value is negated.
						// When both attributes are present, this one wins because it is applied
						// last.
						boolean value = !Boolean.parseBoolean(node.getAttribute("overrideDefaultServerSettings"));
						ret.setBoolean(CVS.r.order.AccountSettings.useDefaultServerSettingsKey, value);
					}
				}

				if (node.getAttribute("connectAtStartup") != null)
					ret.setString(CVS.r.order.AccountSettings.connectAtStartupKey, node.getAttribute("connectAtStartup"));

				if (node.getAttribute("connectThroughContingenciesServer") != null)
					ret.setString(CVS.r.order.AccountSettings.connectThroughContingenciesAdapterKey, node.getAttribute("connectThroughContingenciesServer"));

				if (node.getAttribute("disableAccountsLoading") != null)
					ret.setString(CVS.r.order.AccountSettings.disableAccountsLoadingKey, node.getAttribute("disableAccountsLoading"));

				if (node.getAttribute("server_type") != null) {
					// Only "price" means a quote-only login. Any other value, such as "orders",
					// gives ORDER_ENTRY.
					boolean priceOnly = "price".equals(node.getAttribute("server_type"));
					CVS.order.EntitlementType connectionType = priceOnly ? CVS.order.EntitlementType.QUOTES : CVS.order.EntitlementType.ORDER_ENTRY;
					ret.setValue(CVS.r.order.AccountSettings.connectionTypeKey, connectionType);
				}

				// Single account information; the node is converted and removed.
				CVS.xml.XmlNode infoNode = node.getChild("additionalLoginInfo");
				CVS.r.order.OrderPair accountInfo = null;
				// The old single-account child becomes a one-element property list that replaces
				// any additionalInfo list, and the child is removed from the node passed in.
				if (infoNode != null) {
					try {
						accountInfo = new CVS.r.order.OrderPair(infoNode.getAttribute("accountNumber"), xmlToMoney(infoNode.getChild("sodAccountBalance")), xmlToMoney(infoNode.getChild("securitiesOnDeposit")));
					} catch (RuntimeException e) {
						System.out.println("TT AdditionalInfo patch failed!");
						e.printStackTrace();
					}

					Vector additionalInfo = new Vector(1);
					additionalInfo.addElement(accountInfo);
					ret.setProperties(additionalInfo);
					node.removeChild(infoNode);
				}

				return ret;
			}
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report(t, OrderEntryServers.class);
			return null;
		}
	}
	//
	// Internal
	//

	private final static String FILE_NAME = "order_entry_servers.xml";
	private final static String MRU_ATTR = "mostRecentAccountId";

	// Field encryption
	private static volatile CVS.util.Crypt codec = null;

	/**
	 * Builds the shared codec once with double-checked locking. The volatile field lets other
	 * threads see the finished object.
	 */
	private static CVS.util.Crypt codec () {
		if (codec == null) {
			synchronized (OrderEntryServers.class) {
				if (codec == null) {
					final String[] escapeMappings = {"]]>", " "};

					codec = new CVS.util.Crypt(escapeMappings);
				}
			}
		}

		return codec;
	}

	/**
	 * A null field stays null. Anything else is encrypted with one fixed key, so decodeField
	 * reverses it.
	 */
	private static String encodeField (String field) {
		if (field == null)
			return null;
		else
			return codec().encrypt("FIELD_ENCRYPTION_KEY_PLACEHOLDER", field);
	}

	private static String decodeField (String field) {
		if (field == null)
			return null;
		else
			return codec().decrypt("FIELD_ENCRYPTION_KEY_PLACEHOLDER", field);
	}

	/**
	 * Reads a currency code and an amount, so type "EUR" with amount "12.5" gives 12.5 EUR. A null
	 * node, an unknown code or a bad number is reported and gives 0 USD.
	 */
	public static CVS.r.order.Money xmlToMoney (CVS.xml.XmlNode accountNode) {
		try {
			Currency currency = Currency.getInstance(accountNode.getAttribute("type"));
			double amount = Double.parseDouble(accountNode.getAttribute("amount"));

			return (new CVS.r.order.Money(currency, amount));
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, CVS.contract.Money.class, "fromXMLToMoney");
		}

		return new CVS.r.order.Money(Currency.getInstance("USD"), 0.0);
	}

	/**
	 * If reading the money fails, the error is reported and the node is returned with whatever
	 * attributes were set before the failure.
	 */
	public static CVS.xml.XmlNode moneyToXml (String tag, CVS.r.order.Money account) {
		CVS.xml.XmlNode node = new CVS.xml.XmlNode(tag);

		try {
			node.setAttribute("type", account.getCurrency().getCurrencyCode());
			node.setAttribute("amount", String.valueOf(account.getAmount()));
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, CVS.contract.Money.class, "fromMoneyToXML");
		}

		return node;
	}

	/**
	 * Each OrderPair becomes an "account" node whose text is the key, holding balance and
	 * securities children, which is the layout xmlToAccounts reads.
	 */
	private static CVS.xml.XmlNode accountsToXml (Vector accounts, String tag) {
		CVS.xml.XmlNode node = new CVS.xml.XmlNode(tag);
		CVS.r.order.OrderPair account;
		Iterator i = accounts.iterator();

		while (i.hasNext()) {
			account = (CVS.r.order.OrderPair) i.next();

			CVS.xml.XmlNode accountNode = new CVS.xml.XmlNode("account");
			accountNode.setText(account.getKey());

			CVS.xml.XmlNode sodBalanceNode = moneyToXml("sodAccountBalance", account.getFirst());
			CVS.xml.XmlNode sodoNode = moneyToXml("securitiesOnDeposit", account.getSecond());

			accountNode.addChild(sodBalanceNode);
			accountNode.addChild(sodoNode);

			node.addChild(accountNode);
		}

		return (node);
	}

	/**
	 * Every child of the node is read as an account. A missing money child becomes 0 USD through
	 * xmlToMoney.
	 */
	private static void xmlToAccounts (Vector accountsList, CVS.xml.XmlNode additionalInfo) {
		Vector accounts = additionalInfo.getChildren();
		CVS.xml.XmlNode accountXml;
		Iterator i = accounts.iterator();

		while (i.hasNext()) {
			accountXml = (CVS.xml.XmlNode) i.next();

			CVS.xml.XmlNode sodBalanceNode = accountXml.getChild("sodAccountBalance");
			CVS.xml.XmlNode sodoNode = accountXml.getChild("securitiesOnDeposit");
			CVS.r.order.Money sodBalance = xmlToMoney(sodBalanceNode);
			CVS.r.order.Money sodoSecurities = xmlToMoney(sodoNode);

			accountsList.add(new CVS.r.order.OrderPair(accountXml.getText(), sodBalance, sodoSecurities));
		}
	}

	// SETTINGS
	private int settingsVersion () {
		// Compared with the file's version on load and written on save, so raising
		// SETTINGS_VERSION makes each older file be rewritten once.
		return SETTINGS_VERSION;
	}
}
