/*
 * Lists the page kinds, each with a title string, a display name and a default width;
 * FeatureAvailability switches on these constants to decide which pages are available. Most
 * display names go through CVSModulesFactory.toDisplayName when the enum initialises, so that
 * factory must be loadable before PageType is first used.
 */
package CVS.themes;

import CVS.contentpanes.CVSModulesFactory;

enum PageType{
	CHARTS("Charts",CVSModulesFactory.toDisplayName("Charts")),
	QUOTE_MONITOR("Monitor",CVSModulesFactory.toDisplayName("Quote Monitor")),
	TICKER("Ticker",CVSModulesFactory.toDisplayName("Ticker"),100),
	OPTIONS("Advanced Options",CVSModulesFactory.toDisplayName("Options")),
	OPTIONS_ALL_MONTHS("Options All Months",CVSModulesFactory.toDisplayName("Options All Months")),
	OPTIONS_BASIC("Options Basic",CVSModulesFactory.toDisplayName("Options Chain")),
	TIME_AND_SALES("TimeAndSales",CVSModulesFactory.toDisplayName("Time & Sales")),
	SNAPSHOT("Snapshot",CVSModulesFactory.toDisplayName("Snapshot Quote"),90),
	NEWS("News",CVSModulesFactory.toDisplayName("News")),
	QUOTE_PAGES("QuotesPage",CVSModulesFactory.toDisplayName("Quote Pages")),
	DEPTH_OF_MARKET("DepthOfMarket",CVSModulesFactory.toDisplayName("Depth Of Market")),
	/**
	 * This and the next two constants use literal display names instead of passing them through
	 * toDisplayName.
	 */
	ORDERS_AND_POSITIONS("Orders and Positions","Orders & Positions Monitor"),
	QUOTE_BOARD("Quote Board","Quote Board"),
	PRICE_LADDER("PriceLadder","Price Ladder"),
	TABULAR_TRADE_BLOTTER("Tabular Trade Blotter",CVSModulesFactory.toDisplayName("Trade Blotter")),
	EPX("E-px",CVSModulesFactory.toDisplayName("E-px")),
	RFQ("Request For Quotes",CVSModulesFactory.toDisplayName("Show RFQ")),
	BT("Block Trades",CVSModulesFactory.toDisplayName("Block Trades")),
	EQV("E-quivalents",CVSModulesFactory.toDisplayName("E-quivalents"),120),
	UDS("User Defined Strategies",CVSModulesFactory.toDisplayName("User Defined Strategies")),
	SM("Spread Matrix",CVSModulesFactory.toDisplayName("Spread Matrix")),
	ACCOUNT_RISK_MONITOR("Account Risk Monitor",CVSModulesFactory.toDisplayName("Account Risk Monitor")),
	POSITIONS_RISK_MONITOR("Positions Risk Monitor",CVSModulesFactory.toDisplayName("Positions Risk Monitor")),
	MARKET_MAKING("Market Making",CVSModulesFactory.toDisplayName("Market Making")),
	ALGO_TRADING("Algo Trading",CVSModulesFactory.toDisplayName("Algo Trading")),
	ACCOUNT_STATUS("Account Information",CVSModulesFactory.toDisplayName("Account Information")),
	NEWS_CARDS("News Cards",CVSModulesFactory.toDisplayName("News Cards")),
	ACCOUNT_SUMMARY("Account Summary",CVSModulesFactory.toDisplayName("Account Summary")),
	/**
	 * The title comes from ModuleFactory's default module name and the display name from the
	 * factory's data suite name, not from literals.
	 */
	DATA_PAGES(ModuleFactory.DEFAULT_MODULE_NAME,CVSModulesFactory.toDisplayName(CVSModulesFactory.dataSuiteName)),
	EQUITY_DERIVATIVES("Equity Derivatives",CVSModulesFactory.toDisplayName("Equity Derivatives")),
	INSTRUMENT("Instrument",CVSModulesFactory.toDisplayName("Instrument")),
    ;

	/**
	 * Set once by the constructor; no setters exist, so each constant's values stay fixed.
	 */
	private String title;
	private String displayName;
	private int defaultWidth;
	
	/**
	 * Two-argument constants get a default width of 0; only TICKER, SNAPSHOT and EQV set one, at
	 * 100, 90 and 120.
	 */
	PageType(String title, String displayName){
		this(title,displayName,0);
	}
	
	PageType(String title, String displayName,int defiWidth){
		this.title=title;
		this.displayName=displayName;
		this.defaultWidth=defiWidth;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}
	
}
