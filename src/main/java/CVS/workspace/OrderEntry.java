/*
 * Maps toolbar category keys to newly built action managers, and maps content ids to those
 * category keys. createAction compares the key against a fixed chain of string constants, two of
 * them read from CVSModulesFactory when the class loads, and constructs the matching manager;
 * findAction on the singleton just delegates to it. resolveCategory folds several content ids into
 * one category, such as three chart ids into "Charts" and a long list of web pages into "Browser",
 * and falls back to "Empty" for anything unmatched. Neither method keeps state between calls.
 */
package CVS.workspace;

import CVS.ComponentsV2.actions.ActionLookup;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.algo.ui.AlgoTradingMenu;
import CVS.contentpanes.CVSModulesFactory;
import CVS.blocktrades.BlockTradeToolbar;
import CVS.blotter.TradeBlotterMenu;
import CVS.browser.BrowserToolsBar;
import CVS.chart.ChartToolbar;
import CVS.indicator.builder.IndicatorBuilderToolbar;
import CVS.clientportal.ClientPortalMenu;
import CVS.contractview.SuiteToolbarMenu;
import CVS.q.epx.EpxMenu;
import CVS.content.pane.MonitorActionsModel;
import CVS.equity.derivatives.EquityDerivativesActions;
import CVS.contentpanes.equivalents.EquivalentsMenu;
import CVS.eventinstruments.EventBasedInstrumentsActionModel;
import CVS.extension.ExtensionActionsModel;
import CVS.forwardcurve.ForwardCurveMenu;
import CVS.q.frames.EmptyToolbar;
import CVS.infoline.InfolineToolbar;
import CVS.instrument.view.InstrumentActionsModel;
import CVS.q.q.depthofmarket.DomToolbar;
import CVS.ladder.view2.PriceLadderToolsBar;
import CVS.news.ui.NewsToolbar;
import CVS.news.cards.NewsCardsActionsModel;
import CVS.ui.options.OptionsToolbar;
import CVS.options.allmonths.OptionsToolbarMenu;
import CVS.options.chain.OptionsChainMenu;
import CVS.quoteboard.QuoteBoardToolbar;
import CVS.quotes.monitor.QuotesMonitorToolbar;
import CVS.quotes.ui.QuotePagesMenu;
import CVS.rfq.RfqToolbar;
import CVS.riskmonitor.PositionsRiskMonitorMenu;
import CVS.snapshot.SnapshotToolbar;
import CVS.contentpanes.spectrum.FuturesLineMenu;
import CVS.mimevo.MimeVoToolbar;
import CVS.contentpanes.terminal.TerminalItem;
import CVS.ticker.TickerToolbarItem;
import CVS.timesales.TimeSalesToolbar;
import CVS.account.ui.AccountMenu;
import CVS.account.risk.monitor.AccountRiskActions;
import app.accountsummary.AccountSummaryActions;
import CVS.contra.orders.ContraOrdersMenu;
import CVS.enlt.MonitorMenu;
import CVS.contentpanes.trading.entitlements.AccountEntitlementsMenu;
import CVS.marketmaking.MarketMakingActions;
import CVS.contentpanes.trading.monitor.MonitorToolbarMenu;
import CVS.orderentry5.OrderEntryToolbar;
import CVS.order.log.OrderActivityLogToolbar;
import CVS.orderentry.toolbar.QuickEntryBarSettings;
import CVS.trade.ticket.TradeTicketToolsBar;
import CVS.algo.ui2.TradingAlgosActionsModel;
import CVS.trades.recap.TradingReportActions;
import CVS.trading.summary.TradingSummaryActionsModel;
import CVS.rfq.table.UserStrategiesMenu;

/**
 * Holds no per-instance state, so the one shared instance behaves exactly like the static
 * createAction.
 */
public class OrderEntry extends ActionLookup {
	/**
	 * Null until the first getInstance call.
	 */
	private static OrderEntry instance = null;

	private OrderEntry() {
	}

	/**
	 * Creates the instance on first use and returns the same object afterwards; the null check and
	 * the assignment are not synchronized.
	 */
	public static OrderEntry getInstance() {
		if (instance == null) {
			instance = new OrderEntry();
		}
		return instance;
	}

	/**
	 * Read once during class initialization; because these are compared with equals rather than
	 * written as literals, the branch and category for this name follow whatever CVSModulesFactory
	 * supplies at load time.
	 */
	public static final String foneName = CVSModulesFactory.getFoneName();
	public static final String dataSuiteName = CVSModulesFactory.dataSuiteName;

	/**
	 * Delegates without caching, so every lookup returns a new manager instance, even for a key
	 * seen before.
	 */
	@Override
	public ActionManager findAction(String key) {
		return createAction(key);
	}

	/**
	 * Compares the key in order and returns a new manager for the first match, or null for a null
	 * or unrecognized key. Because foneName and dataSuiteName sit in the chain after several
	 * literals, a literal equal to either one would win. Some keys share a class: "Orders &
	 * Positions Monitor" and "Broker Workstation" both build MonitorToolbarMenu and differ only in
	 * the category passed in.
	 */
	public static ActionManager createAction(String key) {
		// Null is turned away here because every test below calls key.equals.
		if (key == null)
			return null;
		if (key.equals("Copy to clipboard")) {
			return new BidChaseContingency("Copy to clipboard");
		} else if (key.equals("Main")) {
			return new MainToolbar("Main");
		} else if (key.equals("External Workspace")) {
			return new ExternalToolbar("External Workspace");
		} else if (key.equals("Charts")) {
			return new ChartToolbar("Charts");
		} else if (key.equals("Snapshot Quote")) {
			return new SnapshotToolbar("Snapshot Quote");
		} else if (key.equals("Depth Of Market")) {
			return new DomToolbar("Depth Of Market");
		} else if (key.equals("Price Ladder")) {
			return new PriceLadderToolsBar("Price Ladder");
		} else if (key.equals(foneName)) {
			return new InfolineToolbar(foneName);
		} else if (key.equals("Internet")) {
			return new BrowserToolsBar("Browser");
		} else if (key.equals("Browser")) {
			return new BrowserToolsBar("Browser");
		} else if (key.equals("News")) {
			return new NewsToolbar("News");
		} else if (key.equals("News Cards")) {
			return new NewsCardsActionsModel("News Cards");
		} else if (key.equals("Terminal")) {
			return new TerminalItem("Terminal");
		} else if (key.equals("Extension")) {
			return new ExtensionActionsModel("Extension");
		} else if (key.equals("Show RFQ")) {
			return new RfqToolbar("Show RFQ");
		} else if (key.equals("Block Trades")) {
			return new BlockTradeToolbar("Block Trades");
		} else if (key.equals("User Defined Strategies")) {
			return new UserStrategiesMenu("User Defined Strategies");
		} else if (key.equals("Equity Derivatives")) {
			return new EquityDerivativesActions("Equity Derivatives");
		} else if (key.equals("E-quivalents")) {
			return new EquivalentsMenu("E-quivalents");
		} else if (key.equals("Options")) {
			return new OptionsToolbar("Options");
		} else if (key.equals("Options All Months")) {
			return new OptionsToolbarMenu("Options All Months");
		} else if (key.equals("Options Chain")) {
			return new OptionsChainMenu("Options Chain");
		} else if (key.equals("Quote Monitor")) {
			return new QuotesMonitorToolbar("Quote Monitor");
		} else if (key.equals("Quote Pages")) {
			return new QuotePagesMenu("Quote Pages");
		} else if (key.equals("Ticker")) {
			return new TickerToolbarItem("Ticker");
		} else if (key.equals("Trade Blotter")) {
			return new TradeBlotterMenu("Trade Blotter");
		} else if (key.equals("Trade Ticket")) {
			return new TradeTicketToolsBar("Trade Ticket");
		} else if (key.equals("Algo Trading")) {
			return new AlgoTradingMenu("Algo Trading");
		} else if (key.equals("Time & Sales")) {
			return new TimeSalesToolbar("Time & Sales");
		} else if (key.equals("Empty")) {
			return new EmptyToolbar("Empty");
		} else if (key.equals("Orders & Positions Monitor")) {
			return new MonitorToolbarMenu("Orders & Positions Monitor");
		} else if (key.equals("Ticket Entry")) {
			return new OrderEntryToolbar("Ticket Entry");
		} else if (key.equals("Broker Workstation")) {
			return new MonitorToolbarMenu("Broker Workstation");
		} else if (key.equals("Account Information")) {
			return new AccountMenu("Account Information");
		} else if (key.equals("Account Summary")) {
			return new AccountSummaryActions("Account Summary");
		} else if (key.equals("Account Entitlements")) {
			return new AccountEntitlementsMenu("Account Entitlements");
		} else if (key.equals("Quote Board")) {
			return new QuoteBoardToolbar("Quote Board");
		} else if (key.equals("Quick Entry Bar")) {
			return new QuickEntryBarSettings("Quick Entry Bar");
		} else if (key.equals("Order Activity Log")) {
			return new OrderActivityLogToolbar("Order Activity Log");
		} else if (key.equals("E-px")) {
			return new EpxMenu("E-px");
		} else if (key.equals("Indicator Builder")) {
			return new IndicatorBuilderToolbar("Indicator Builder");
		} else if (key.equals("Futures Line")) {
			return new FuturesLineMenu("Futures Line");
		} else if (key.equals("Spread Matrix")) {
			return new MimeVoToolbar("Spread Matrix");
		} else if (key.equals(dataSuiteName)) {
			return new SuiteToolbarMenu(dataSuiteName);
		} else if (key.equals("Forward Curve")) {
			return new ForwardCurveMenu("Forward Curve");
		} else if (key.equals("Account Risk Monitor")) {
			return new AccountRiskActions("Account Risk Monitor");
		} else if (key.equals("Positions Risk Monitor")) {
			return new PositionsRiskMonitorMenu("Positions Risk Monitor");
		} else if (key.equals("Client Portal")) {
			return new ClientPortalMenu("Client Portal");
		} else if (key.equals("Contra Orders Monitor")) {
			return new ContraOrdersMenu("Contra Orders Monitor");
		} else if (key.equals("eNLT Orders Monitor")) {
			return new MonitorMenu("eNLT Orders Monitor");
		} else if (key.equals("Market Making")) {
			return new MarketMakingActions("Market Making");
		} else if (key.equals("Instrument")) {
			return new InstrumentActionsModel("Instrument");
		} else if (key.equals("Trading Report")) {
			return new TradingReportActions("Trading Report");
		} else if (key.equals("Trading Summary")) {
			return new TradingSummaryActionsModel("Trading Summary");
		} else if (key.equals("Event Based Instruments")) {
			return new EventBasedInstrumentsActionModel("Event Based Instruments");
		} else if (key.equals("Equities Monitor")) {
			return new MonitorActionsModel("Equities Monitor");
		} else if (key.equals("id_trading_algos")) {
			return new TradingAlgosActionsModel("id_trading_algos");
		}
		// Reached for any key without a branch; callers get null rather than an exception.
		return null;
	}

	/**
	 * Maps a content id to the category key of its toolbar by testing groups first and single
	 * names after, returning "Empty" when nothing matches. The id must not be null, since each
	 * test calls id.equals. Example: "Spread Charts" returns "Charts", which createAction turns
	 * into a ChartToolbar; "Internet" returns "Internet", which createAction turns into a
	 * BrowserToolsBar in category "Browser".
	 */
	public static final String resolveCategory(String id) {
		if (id.equals("Charts") || id.equals("P&F Charts") || id.equals("Spread Charts"))
			return "Charts";
		// Each of these web-content ids, including CVSModulesFactory.customerCenterName, resolves
		// to the one "Browser" category whatever page it shows.
		if (id.equals("Agricultural Audio Archive") || id.equals("Financial Audio Archive")
				|| id.equals("Alex Sample's Market Information") || id.equals("Grains Audio Archive")
				|| id.equals(CVSModulesFactory.customerCenterName) || id.equals("USDA Grain/Livestock Reports")
				|| id.equals("Daily Research") || id.equals("MAQ Audio Archive") || id.equals("QT News")
				|| id.equals("Connect") || id.equals("Yahoo Finance") || id.equals("Twitter Updates")
				|| id.equals("Latest Publication") || id.equals("Eris SwapBook Quotes") || id.equals("Eris Vol & OI")
				|| id.equals("Eris Block Trades") || id.equals("QST Weather") || id.equals("Weather")
				|| id.equals("Web API Demo") || id.equals("Web API Quotes Demo") || id.equals("Web API Order Entry Demo")
				|| id.equals("Web API Requests Demo") || id.equals("Web API JS Demo") || id.equals("WebAPI Tests")
				|| id.equals("QST Hub") || id.equals("CME Spread Info"))
			return "Browser";
		// Kept apart from the Browser group: it resolves to its own key even though createAction
		// builds the same toolbar class for it.
		if (id.equals("Internet"))
			return "Internet";
		if (id.equals("Depth Of Market"))
			return "Depth Of Market";
		if (id.equals("Price Ladder"))
			return "Price Ladder";
		// The id tested is commodityFoneName but the result is foneName, so the id and its
		// category key differ; createAction then matches foneName and builds an InfolineToolbar.
		if (id.equals(CVSModulesFactory.commodityFoneName))
			return foneName;
		// Most remaining tests return the matched id unchanged; an id missing from this method
		// resolves to "Empty" even where createAction has a branch for it, as "Main" does.
		if (id.equals("Options"))
			return "Options";
		if (id.equals("Options All Months"))
			return "Options All Months";
		if (id.equals("Options Chain"))
			return "Options Chain";
		if (id.equals("Ticket Entry"))
			return "Ticket Entry";
		if (id.equals("Quote Monitor"))
			return "Quote Monitor";
		if (id.equals("Quote Pages"))
			return "Quote Pages";
		if (id.equals("Snapshot Quote"))
			return "Snapshot Quote";
		if (id.equals("Ticker"))
			return "Ticker";
		if (id.equals("Trade Blotter"))
			return "Trade Blotter";
		if (id.equals("Trade Ticket"))
			return "Trade Ticket";
		if (id.equals("Algo Trading"))
			return "Algo Trading";
		if (id.equals("Time & Sales"))
			return "Time & Sales";
		if (id.equals("News"))
			return "News";
		if (id.equals("News Cards"))
			return "News Cards";
		if (id.equals("Terminal"))
			return "Terminal";
		if (id.equals("Extension"))
			return "Extension";
		if (id.equals("Show RFQ"))
			return "Show RFQ";
		if (id.equals("Block Trades"))
			return "Block Trades";
		if (id.equals("User Defined Strategies"))
			return "User Defined Strategies";
		if (id.equals("E-quivalents"))
			return "E-quivalents";
		if (id.equals("Orders & Positions Monitor"))
			return "Orders & Positions Monitor";
		if (id.equals("Orders And Positions"))
			return "Orders And Positions";
		if (id.equals("Broker Workstation"))
			return "Broker Workstation";
		if (id.equals("Account Information"))
			return "Account Information";
		if (id.equals("Account Summary"))
			return "Account Summary";
		if (id.equals("Account Entitlements"))
			return "Account Entitlements";
		if (id.equals("Quote Board"))
			return "Quote Board";
		if (id.equals("Indicator Builder"))
			return "Indicator Builder";
		if (id.equals("Order Activity Log"))
			return "Order Activity Log";
		if (id.equals("E-px"))
			return "E-px";
		if (id.equals("Futures Line"))
			return "Futures Line";
		if (id.equals("Spread Matrix"))
			return "Spread Matrix";
		// Compares against CVSModulesFactory.dataSuiteName directly but returns the copy taken
		// into dataSuiteName at class load.
		if (id.equals(CVSModulesFactory.dataSuiteName))
			return dataSuiteName;
		if (id.equals("Forward Curve"))
			return "Forward Curve";
		if (id.equals("Account Risk Monitor"))
			return "Account Risk Monitor";
		if (id.equals("Positions Risk Monitor"))
			return "Positions Risk Monitor";
		if (id.equals("Client Portal"))
			return "Client Portal";
		if (id.equals("Contra Orders Monitor"))
			return "Contra Orders Monitor";
		if (id.equals("eNLT Orders Monitor"))
			return "eNLT Orders Monitor";
		if (id.equals("Market Making"))
			return "Market Making";
		if (id.equals("Equity Derivatives"))
			return "Equity Derivatives";
		if (id.equals("Instrument"))
			return "Instrument";
		if (id.equals("Trading Report"))
			return "Trading Report";
		if (id.equals("Trading Summary"))
			return "Trading Summary";
		if (id.equals("Event Based Instruments"))
			return "Event Based Instruments";
		if (id.equals("Equities Monitor"))
			return "Equities Monitor";
		if (id.equals("id_trading_algos"))
			return "id_trading_algos";
		// Fallback for every unmatched id; "Empty" is itself a createAction key, so resolving and
		// then creating yields an EmptyToolbar rather than null.
		return "Empty";
	}

}
