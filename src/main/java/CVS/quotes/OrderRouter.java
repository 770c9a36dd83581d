/*
 * Picks which DataSource2 serves a contract's data. routeOrder sorts the contract into a
 * ContractType and derives its exchange and trading mode. It then reads a per-settings cache in
 * RouterRegistry, or asks DataSourceSettings and checks the answer against the exchange's feed
 * list before caching it. findRoute gives a default source per exchange and session and remembers
 * the last answer in the LastRoute singleton; clearRoutes empties both caches. routeTrade and
 * routeBackOffice return SERVER or null for trades and bids/asks, from the ICE region, the
 * connected CQG/OAK/external accounts and whether ContractValidator accepts the contract.
 */
package CVS.quotes;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.FeedType;
import CVS.contract.IndexContract;
import CVS.contract.Security;
import CVS.contract.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.A.subscription.SubscriptionManager;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;

/**
 * Static rules that pick a DataSource2 for a contract's quotes, trades and bids/asks, from its
 * exchange, trading mode, connected order entry accounts and validation, caching results in
 * RouterRegistry and LastRoute.
 */
public class OrderRouter {

	/**
	 * Check if the exchange is North American ICE
	 */
	private static boolean isNorthAmericanIce(Exchange market, TradingMode session) {
		// A null exchange, as when findExchangeByType finds no match, never counts as ICE.
		if (market == null)
			return false;
		String code = market.getName();
		// Exact, case-sensitive match on the exchange name: only "ICE-US" and "ICE-CA" qualify.
		if (!(code.equals("ICE-US") || code.equals("ICE-CA")))
			return false;
		return true;
	}

	/**
	 * Check if the exchange is European ICE
	 */
	private static boolean isEuropeanIce(Exchange market, TradingMode session) {
		if (market == null)
			return false;
		String code = market.getName();
		// Exact match on one of three names: "ICE-EU", "ECX" or "CCFE".
		if (!(code.equals("ICE-EU") || code.equals("ECX") || code.equals("CCFE")))
			return false;
		return true;
	}

	/**
	 * Check if this contract is traded on a North American or European ICE
	 * exchange
	 */
	public static boolean isElectronicRoutable(Contract contract) {
		// Looks up the exchange from the instrument short code and asset class and derives the
		// trading mode from precision. It is true when either ICE region matches, so a contract
		// whose exchange is not found gives false.
		Security instrument = contract.getInstrument();
		AssetClass type = contract.getExchange();
		Exchange market = ExchangesData.getInstance().findExchangeByType(instrument.getShortCode(), type);

		TradingMode session = null;
		// Precision picks the mode: 1 gives PIT_TRADED, 2 gives ELECTRONIC and 0 gives CONTINUOUS;
		// any other value leaves the mode null. Several methods below repeat this mapping.
		if (instrument.getPrecision() == 1)
			session = TradingMode.PIT_TRADED;
		else if (instrument.getPrecision() == 2)
			session = TradingMode.ELECTRONIC;
		else if (instrument.getPrecision() == 0)
			session = TradingMode.CONTINUOUS;

		if (!isNorthAmericanIce(market, session) && !isEuropeanIce(market, session))
			return false;

		return true;
	}

	public static boolean isOeAllowed(Exchange market, TradingMode session) {
		// Reports whether ExchangesData considers this exchange and session active; findRoute
		// routes inactive pairs to SERVER.
		return ExchangesData.getInstance().isSessionActive(market, session);
	}

	private static boolean hasOeGate(Exchange market) {
		// True when ExchangesData lists the exchange as excluded; findRoute treats an excluded
		// exchange like an inactive one for index contracts.
		return ExchangesData.getInstance().isExcluded(market);
	}

	public static DataSource2 routeOrder(DataSourceSettings config, Contract contract, DataSetType kind) {
		ContractType depth = null;
		ContractFactory factory = ContractFactory.getInstance();
		// Contract kinds are tested in this order. Accounts and baskets get fixed sources, and
		// rates, spreads, bundles and equities are handed to other resolvers before any caching
		// happens here.
		if (factory.isAccount(contract))
			return DataSource2.ERIS;
		if (factory.isBasket(contract))
			return DataSource2.SERVER;
		if (factory.isRate(contract)) {
			return DataSourceController.getInstance().getSourceForContract(config, factory.asRate(contract), kind);
		}
		if (factory.isSpread(contract)) {
			return SubscriptionManager.getInstance().getSourceFor(config, factory.asSpread(contract), kind);
		}
		if (factory.isBundle(contract)) {
			return DataSourceController.getInstance().findDataSource(config, factory.asBundle(contract), kind);
		}
		if (factory.isEquity(contract)) {
			return DataSourceRegistry.getInstance().getContractSource(config, factory.asEquity(contract), kind);
		}
		// Off the Swing event thread a resolvable contract is always normalized; on the event
		// thread it is normalized only when the factory also reports it as tradable.
		if (factory.canResolve(contract)) {
			if (!SwingUtils.isOnEventThread()) {
				contract = factory.normalize(contract);
			} else {
				if (factory.isTradable(contract))
					contract = factory.normalize(contract);
			}
		}
		// Maps the contract to a ContractType; options are split by their underlying (strategy,
		// equity, otherwise futures).
		if (factory.isIndex(contract)) {
			depth = ContractType.INDICE;
		} else if (factory.isFuture(contract)) {
			depth = ContractType.FUTURES;
		} else if (factory.isOption(contract)) {
			Contract underlying = factory.asOption(contract).getUnderlying();
			if (factory.isStrategy(underlying)) {
				depth = ContractType.OPTIONS_ON_STRATEGIES;
			} else if (factory.isEquity(underlying)) {
				depth = ContractType.OPTIONS_ON_STOCKS;
			} else {
				depth = ContractType.OPTIONS_ON_FUTURES;
			}
		} else if (factory.isStrategy(contract)) {
			depth = ContractType.STRATEGIES;
		} else if (factory.isEquity(contract)) {
			depth = ContractType.STOCKS;
		}
		// An unrecognized contract kind yields null and leaves the cache untouched.
		if (depth == null)
			return null;
		// Historical stock requests are keyed as TRADES, so they share the cache entry and
		// configured source of stock trade requests.
		if (depth == ContractType.STOCKS && kind == DataSetType.HISTORICAL) {
			kind = DataSetType.TRADES;
		}
		Security instrument = contract.getInstrument();
		AssetClass type = contract.getExchange();
		// Stocks carry a null session and a null exchange, so all stocks share one cache key per
		// data kind. Other types use the precision mapping and the exchange lookup.
		TradingMode session = depth == ContractType.STOCKS ? null
				: instrument.getPrecision() == 1 ? TradingMode.PIT_TRADED
						: instrument.getPrecision() == 2 ? TradingMode.ELECTRONIC
								: instrument.getPrecision() == 0 ? TradingMode.CONTINUOUS : null;
		ExchangesData collector = ExchangesData.getInstance();
		Exchange market = depth == ContractType.STOCKS ? null
				: collector.findExchangeByType(instrument.getShortCode(), type);
		// The cache is read first, and a cached null reads as a miss. On a miss the settings are
		// asked, and the checks below may replace their answer before it is stored.
		DataSource2 status = RouterRegistry.getInstance().lookupRoute(config, depth, kind, market, session);
		if (status == null) {
			status = config.getDataSource(depth, kind, market, session);
			if (status == null) {
				status = config.getOrCreateDataSource(depth, kind, market, session);
			} else if (status == DataSource2.OPTIONS) {
				if (!isSessionLive()) {
					if (depth == ContractType.STOCKS || depth == ContractType.OPTIONS_ON_STOCKS) {
						status = DataSource2.YAHOO;
					} else {
						status = DataSource2.SERVER;
					}
				}
			} else if (status == DataSource2.EXTERNAL) {
				if (!hasExternalFeed()) {
					if (depth == ContractType.STOCKS || depth == ContractType.OPTIONS_ON_STOCKS) {
						status = DataSource2.YAHOO;
					} else {
						status = DataSource2.SERVER;
					}
				}
			} else if (depth != ContractType.STOCKS && depth != ContractType.OPTIONS_ON_STOCKS) {
				boolean valid = false;
				ObjectListView feeds = collector.getSessionTimes(market, session);
				if (feeds != null) {
					for (int i = 0; i < feeds.size(); i++) {
						FeedType feed = (FeedType) feeds.get(i);
						if (feed.getCode().equals(status.getCode())) {
							valid = true;
							break;
						}
					}
				}
				if (!valid) {
					status = config.getOrCreateDataSource(depth, kind, market, session);
				}
			}
			// The adjusted result is what gets cached, so later calls skip these checks until
			// clearRoutes runs or the settings' last-modified stamp changes.
			RouterRegistry.getInstance().storeRoute(config, depth, kind, market, session, status);
		}
		// This check runs after the cache on every call and is not stored back. ISRC stays only
		// when the ISRC provider is logged in and the contract is an IndexContract accepted by
		// SymbolConverter; otherwise it becomes SERVER.
		if (status == DataSource2.ISRC) {
			boolean valid = false;
			if (ServiceLocator.getInstance().getMarketAPI().getIsrcProvider().isLoggedIn()) {
				if (contract instanceof IndexContract) {
					IndexContract index = (IndexContract) contract;
					valid = SymbolConverter.isValidContract(index);
				}
			}
			if (!valid) {
				status = DataSource2.SERVER;
			}
		}
		return status;
	}

	/**
	 * Purge the cached routing info
	 */
	public static void clearRoutes() {
		// Nulling the singleton makes the next getInstance build an empty LastRoute; every
		// RouteCache is then released.
		LastRoute.instance = null;
		RouterRegistry.getInstance().clearAll();
	}

	/**
	 * Find the datasource for the request, checking for market specific overrides.
	 */
	public static DataSource2 findRoute(ContractType orderType, DataSetType data, Exchange market, TradingMode session) {
		// An index on an inactive or excluded exchange takes the first non-SERVER source it can
		// decode from the session-wide feed list. If there is none, it drops through to the rules
		// below.
		if (orderType == ContractType.INDICE && (!isOeAllowed(market, session) || hasOeGate(market))) {
			ObjectListView feeds = ExchangesData.getInstance().getSessionTimesBySession();
			if (feeds != null) {
				for (int k = 0; k < feeds.size(); k++) {
					FeedType feed = (FeedType) feeds.get(k);
					DataSource2 candidate = DataSource2.fromCode(feed.getCode());
					if (candidate != null && candidate != DataSource2.SERVER)
						return candidate;
				}
			}
		}
		// Historical stocks take the first entry of the global feed list, or YAHOO when that gives
		// nothing and market mode P is on, and may still return null. Other historical types take
		// the first active feed with a known code, else SERVER.
		if (data == DataSetType.HISTORICAL) {
			if (orderType == ContractType.STOCKS || orderType == ContractType.OPTIONS_ON_STOCKS) {
				DataSource2 status = null;
				ObjectListView feeds = ExchangesData.getInstance().getSessionTimesAll();
				if (feeds != null) {
					FeedType feed = (FeedType) feeds.first();
					if (feed != null)
						status = DataSource2.fromCode(feed.getCode());
				}
				if (status == null && FeatureGate.isMarketModeP())
					status = DataSource2.YAHOO;
				return status;
			} else {
				DataSource2 status = null;
				ObjectListView feeds = ExchangesData.getInstance().getSessionTimes(market, session);
				if (feeds != null) {
					for (int i = 0; i < feeds.size(); i++) {
						FeedType feed = (FeedType) feeds.get(i);
						if (!feed.isActive())
							continue;
						status = DataSource2.fromCode(feed.getCode());
						if (status != null)
							return status;
					}
				}
				return DataSource2.SERVER;
			}
		}
		// Live stock data follows the same first-feed rule, with no caching.
		if (orderType == ContractType.STOCKS || orderType == ContractType.OPTIONS_ON_STOCKS) {
			DataSource2 status = null;
			ObjectListView feeds = ExchangesData.getInstance().getSessionTimesAll();
			if (feeds != null) {
				FeedType feed = (FeedType) feeds.first();
				if (feed != null)
					status = DataSource2.fromCode(feed.getCode());
			}
			if (status == null && FeatureGate.isMarketModeP())
				status = DataSource2.YAHOO;
			return status;
		}
		// LastRoute remembers one exchange and session pair, compared by identity, and locking on
		// it serialises this block. Repeating (ICE-US, ELECTRONIC) returns the stored result; a
		// different pair recomputes and overwrites it. The key ignores orderType and data.
		LastRoute last = LastRoute.getInstance();
		synchronized (last) {
			if (last.lastResult != null && last.lastMarket == market && last.lastSession == session)
				return last.lastResult;
			DataSource2 status = null;
			// A null exchange or an inactive session goes straight to SERVER without scanning
			// feeds.
			if (market == null || !isOeAllowed(market, session)) {
				status = DataSource2.SERVER;
			} else {
				ObjectListView feeds = ExchangesData.getInstance().getSessionTimes(market, session);
				if (feeds != null) {
					// The scan takes the first feed whose decoded source is not SERVER, OPTIONS or
					// EXTERNAL. An undecodable code gives null, which also ends the scan and leads
					// to the fallback.
					for (int i = 0; i < feeds.size(); i++) {
						FeedType feed = (FeedType) feeds.get(i);
						status = DataSource2.fromCode(feed.getCode());
						if (status != DataSource2.SERVER && status != DataSource2.OPTIONS
								&& status != DataSource2.EXTERNAL)
							break;
						status = null;
					}
				}
			}
			// Fallback: on an active session, OPTIONS with a live provider and EXTERNAL without
			// one; otherwise SERVER.
			if (status == null) {
				if (isOeAllowed(market, session)) {
					if (isSessionLive()) {
						status = DataSource2.OPTIONS;
					} else {
						status = DataSource2.EXTERNAL;
					}
				} else {
					status = DataSource2.SERVER;
				}
			}
			// Every outcome of this block is remembered, SERVER fallbacks included.
			last.lastMarket = market;
			last.lastSession = session;
			last.lastResult = status;
			return status;
		}
	}

	/**
	 * Check if the provisioning grants a live data provider
	 */
	public static boolean isSessionLive() {
		// Live means provisioning reports a provider other than the PTS one.
		if (!Provisioning.getInstance().hasNonPtsProvider())
			return false;
		return true;
	}

	public static boolean hasExternalFeed() {
		// Only checks that an external source exists; isExternalOnline also requires its status to
		// be ONLINE.
		return ContractValidator.getInstance().getExternalSource() != null;
	}

	/**
	 * Check if the status is the options or the external data source
	 */
	public static boolean isAcceptedStatus(DataSource2 status) {
		return (status == DataSource2.OPTIONS || status == DataSource2.EXTERNAL);
	}

	/**
	 * Check if the external source is currently online
	 */
	private static boolean isExternalOnline() {
		// Missing source or any status other than ONLINE counts as offline.
		ExchangeValidator source = ContractValidator.getInstance().getExternalSource();
		if (source == null)
			return false;
		return source.getStatus() == ConnectionStatus.ONLINE;
	}

	/**
	 * Check if a live OAK account is currently connected
	 */
	public static boolean isOakConnected() {
		// Scans the LIVE-mode book for OAK accounts. One counts only when both the API's book
		// state and the book's own session are CONNECTED, and a missing API state is treated as
		// DISCONNECTED.
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api == null)
			return false;
		Account book = api.getBookForMode(CVS.order.TradingMode.LIVE);
		if (book == null)
			return false;
		for (AccountSettings account : (Iterable<AccountSettings>) book.getSettingsList()) {
			if (account.getMode() == FeedSource.OAK) {
				TradingSession connection = api.getBookState(account);
				ConnectionState status = connection != null ? connection.getState() : ConnectionState.DISCONNECTED;
				if (status == ConnectionState.CONNECTED) {
					TradingSession info = book.getSession(account);
					if (info != null && info.getState() == ConnectionState.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same scan for CQG accounts, but after the API state is CONNECTED the book only needs to hold
	 * a session for the account, in any state.
	 */
	private static boolean isCqgConnected() {
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api == null)
			return false;
		Account book = api.getBookForMode(CVS.order.TradingMode.LIVE);
		if (book == null)
			return false;
		for (AccountSettings account : (Iterable<AccountSettings>) book.getSettingsList()) {
			if (account.getMode() == FeedSource.CQG) {
				TradingSession connection = api.getBookState(account);
				ConnectionState status = connection != null ? connection.getState() : ConnectionState.DISCONNECTED;
				if (status == ConnectionState.CONNECTED) {
					if (book.getSession(account) != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Return the data source for the trades of the contract, depending on its
	 * exchange, the connected order entry accounts and the contract validation.
	 */
	public static DataSource2 routeTrade(Contract contract) {
		// Decision order: any feed for the exchange and session whose code ends in "SRC" wins
		// outright. Then the ICE region decides. Each branch logs its choice through
		// DataSourcesLogger.
		if (contract == null)
			return null;
		Security instrument = contract.getInstrument();
		AssetClass type = contract.getExchange();
		ExchangesData collector = ExchangesData.getInstance();
		Exchange market = collector.findExchangeByType(instrument.getShortCode(), type);
		TradingMode session = null;
		if (instrument.getPrecision() == 1)
			session = TradingMode.PIT_TRADED;
		else if (instrument.getPrecision() == 2)
			session = TradingMode.ELECTRONIC;
		else if (instrument.getPrecision() == 0)
			session = TradingMode.CONTINUOUS;
		ObjectListView feeds = collector.getSessionTimes(market, session);
		if (feeds != null) {
			for (int k = 0; k < feeds.size(); k++) {
				FeedType feed = (FeedType) feeds.get(k);
				if (feed.getCode().endsWith("SRC")) {
					DataSourcesLogger.log(contract, market, "OE - TD - EXT -> " + feed.getCode());
					return DataSource2.fromCode(feed.getCode());
				}
			}
		}
		// North American ICE always gets SERVER. Connection state and validation only pick the log
		// line, though isValidated still runs and may show the delayed-ICE warning.
		if (isNorthAmericanIce(market, session)) {
			if (isCqgConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - TD - CQG VLD -> SRV RT");
				} else {
					DataSourcesLogger.log(contract, market, "OE - TD - CQG INV -> SRV DL");
				}
				return DataSource2.SERVER;
			} else if (isOakConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - TD - OAK VLD -> SRV RT");
				} else {
					DataSourcesLogger.log(contract, market, "OE - TD - OAK INV -> SRV DL");
				}
				return DataSource2.SERVER;
			} else if (isExternalOnline()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - TD - EXT VLD -> SRV RT");
				} else {
					DataSourcesLogger.log(contract, market, "OE - TD - EXT INV -> SRV DL");
				}
				return DataSource2.SERVER;
			} else {
				DataSourcesLogger.log(contract, market, "OE - TD - DEF -> SRV DL");
				return DataSource2.SERVER;
			}
		} else if (isEuropeanIce(market, session)) {
			if (isCqgConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - TD - CQG VLD -> SRV RT");
					return DataSource2.SERVER;
				} else {
					DataSourcesLogger.log(contract, market, "OE - TD - CQG INV -> NULL");
					return null;
				}
			} else if (isOakConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - TD - OAK VLD -> SRV RT");
					return DataSource2.SERVER;
				} else {
					DataSourcesLogger.log(contract, market, "OE - TD - OAK INV -> NULL");
					return null;
				}
			} else if (isExternalOnline()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - TD - EXT VLD -> SRV RT");
					return DataSource2.SERVER;
				} else {
					DataSourcesLogger.log(contract, market, "OE - TD - EXT INV -> NULL");
					return null;
				}
			} else {
				DataSourcesLogger.log(contract, market, "OE - TD - DEF -> NULL");
				return null;
			}
		} else {
			// Exchanges outside ICE (including unknown ones) get SERVER when validated, else null.
			if (isValidated(contract)) {
				DataSourcesLogger.log(contract, market, "OE - TD - VLD -> SRV RT");
				return DataSource2.SERVER;
			} else {
				DataSourcesLogger.log(contract, market, "OE - TD - INV -> NULL");
				return null;
			}
		}
	}

	/**
	 * Return the data source for the bids and asks of the contract, depending on
	 * its exchange, the connected order entry accounts and the contract
	 * validation.
	 */
	public static DataSource2 routeBackOffice(Contract contract) {
		// Applies exactly the rules of routeTrade to bids and asks; only the log prefix differs.
		if (contract == null)
			return null;
		Security instrument = contract.getInstrument();
		AssetClass type = contract.getExchange();
		ExchangesData collector = ExchangesData.getInstance();
		Exchange market = collector.findExchangeByType(instrument.getShortCode(), type);
		TradingMode session = null;
		if (instrument.getPrecision() == 1)
			session = TradingMode.PIT_TRADED;
		else if (instrument.getPrecision() == 2)
			session = TradingMode.ELECTRONIC;
		else if (instrument.getPrecision() == 0)
			session = TradingMode.CONTINUOUS;
		ObjectListView feeds = collector.getSessionTimes(market, session);
		if (feeds != null) {
			for (int k = 0; k < feeds.size(); k++) {
				FeedType feed = (FeedType) feeds.get(k);
				if (feed.getCode().endsWith("SRC")) {
					DataSourcesLogger.log(contract, market, "OE - BA - EXT -> " + feed.getCode());
					return DataSource2.fromCode(feed.getCode());
				}
			}
		}
		if (isNorthAmericanIce(market, session)) {
			if (isCqgConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - BA - CQG VLD -> SRV RT");
				} else {
					DataSourcesLogger.log(contract, market, "OE - BA - CQG INV -> SRV DL");
				}
				return DataSource2.SERVER;
			} else if (isOakConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - BA - OAK VLD -> SRV RT");
				} else {
					DataSourcesLogger.log(contract, market, "OE - BA - OAK INV -> SRV DL");
				}
				return DataSource2.SERVER;
			} else if (isExternalOnline()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - BA - EXT VLD -> SRV RT");
				} else {
					DataSourcesLogger.log(contract, market, "OE - BA - EXT INV -> SRV DL");
				}
				return DataSource2.SERVER;
			} else {
				DataSourcesLogger.log(contract, market, "OE - BA - DEF -> SRV DL");
				return DataSource2.SERVER;
			}
		} else if (isEuropeanIce(market, session)) {
			if (isCqgConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - BA - CQG VLD -> SRV RT");
					return DataSource2.SERVER;
				} else {
					DataSourcesLogger.log(contract, market, "OE - BA - CQG INV -> NULL");
					return null;
				}
			} else if (isOakConnected()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - BA - OAK VLD -> SRV RT");
					return DataSource2.SERVER;
				} else {
					DataSourcesLogger.log(contract, market, "OE - BA - OAK INV -> NULL");
					return null;
				}
			} else if (isExternalOnline()) {
				if (isValidated(contract)) {
					DataSourcesLogger.log(contract, market, "OE - BA - EXT VLD -> SRV RT");
					return DataSource2.SERVER;
				} else {
					DataSourcesLogger.log(contract, market, "OE - BA - EXT INV -> NULL");
					return null;
				}
			} else {
				DataSourcesLogger.log(contract, market, "OE - BA - DEF -> NULL");
				return null;
			}
		} else {
			if (isValidated(contract)) {
				DataSourcesLogger.log(contract, market, "OE - BA - VLD -> SRV RT");
				return DataSource2.SERVER;
			} else {
				DataSourcesLogger.log(contract, market, "OE - BA - INV -> NULL");
				return null;
			}
		}
	}

	/**
	 * Check if the contract is validated by the contract validator
	 */
	private static boolean isValidated(Contract contract) {
		ContractFactory factory = ContractFactory.getInstance();
		// Validation uses the normalized contract when one is produced, and the original
		// otherwise. A rejected ICE contract pops the delayed-ICE warning as a side effect of
		// every routing call that validates.
		if (factory.canResolve(contract)) {
			Contract potential = factory.normalize(contract);
			if (potential != null)
				contract = potential;
		}
		boolean valid = ContractValidator.getInstance().validateContract(contract);
		if (!valid) {
			if (isElectronicRoutable(contract)) {
				DelayedIceWarning.showWarning();
			}
		}
		return valid;
	}

	public static final boolean canValidateToOe(Contract contract) {
		// A null contract gives false. For either ICE region it is false when no CQG, OAK or
		// online external connection exists; every other exchange, including an unknown one, gives
		// true.
		if (contract == null)
			return false;
		Security instrument = contract.getInstrument();
		AssetClass type = contract.getExchange();
		Exchange market = ExchangesData.getInstance().findExchangeByType(instrument.getShortCode(), type);
		TradingMode session = null;
		if (instrument.getPrecision() == 1)
			session = TradingMode.PIT_TRADED;
		else if (instrument.getPrecision() == 2)
			session = TradingMode.ELECTRONIC;
		else if (instrument.getPrecision() == 0)
			session = TradingMode.CONTINUOUS;
		if (isNorthAmericanIce(market, session)) {
			if (!isCqgConnected() && !isOakConnected() && !isExternalOnline()) {
				DataSourcesLogger.log(contract, market, "not allowed to validate to OE");
				return false;
			}
		} else if (isEuropeanIce(market, session)) {
			if (!isCqgConnected() && !isOakConnected() && !isExternalOnline()) {
				DataSourcesLogger.log(contract, market, "not allowed to validate to OE");
				return false;
			}
		}
		return true;
	}

	public static final boolean isOeInvalid(Contract contract) {
		// Only North American ICE can be invalid. An "SRC" feed makes it valid, having no
		// connection makes it invalid, and otherwise the result is the opposite of validation.
		if (contract == null)
			return false;
		Security instrument = contract.getInstrument();
		AssetClass type = contract.getExchange();
		ExchangesData collector = ExchangesData.getInstance();
		Exchange market = collector.findExchangeByType(instrument.getShortCode(), type);
		TradingMode session = null;
		if (instrument.getPrecision() == 1)
			session = TradingMode.PIT_TRADED;
		else if (instrument.getPrecision() == 2)
			session = TradingMode.ELECTRONIC;
		else if (instrument.getPrecision() == 0)
			session = TradingMode.CONTINUOUS;
		if (isNorthAmericanIce(market, session)) {
			ObjectListView feeds = collector.getSessionTimes(market, session);
			if (feeds != null) {
				for (int k = 0; k < feeds.size(); k++) {
					FeedType feed = (FeedType) feeds.get(k);
					if (feed.getCode().endsWith("SRC")) {
						return false;
					}
				}
			}
			if (!isCqgConnected() && !isOakConnected() && !isExternalOnline()) {
				return true;
			}
			return !isValidated(contract);
		}
		return false;
	}
}
