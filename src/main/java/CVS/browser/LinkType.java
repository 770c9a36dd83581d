/*
 * Lists the link destinations that LinkLauncher can describe and open, each with a display label.
 * toString returns the label, not the constant name, so string conversion shows text such as
 * "Cattle-Fax" instead of CATTLE_FAX. LinkLauncher uses the constants as keys in its URL table and
 * to pick pane classes and query parameters.
 */
package CVS.browser;

public enum LinkType
{
	AGRICULTURAL("Agricultural"),
	AMERICAN_OPTION("American Option"),
	CATTLE_FAX("Cattle-Fax"),
	CURRENT_MARGINS("Current Margins"),
	DAILY_RESEARCH("Daily Research"),
	PREMIER_RESEARCH("Premier Research"),
	LSN_NEWS("Prairie News"),
	DJ_NEWS("DJ News"),
	DJ_AVERAGES("Dow Jones Averages"),
	ERIS_SWAPBOOK_QUOTES("Eris SwapBook Quotes"),
	ERIS_VOL_AND_OI("Eris Vol & OI"),
	ERIS_BLOCK_TRADES("Eris Block Trades"),
	FINANCIAL("Financial"),
	YAHOO_FINANCE("Yahoo Finance"),
	WEB_API("WEB_API"),
	WEB_API_QUOTES_DEMO("WEB_API_QUOTES_DEMO"),
	WEB_API_ORDER_ENTRY_DEMO("WEB_API_ORDER_ENTRY_DEMO"),
	WEB_API_REQUESTS_DEMO("WEB_API_REQUESTS_DEMO"),
	WEB_API_JS_DEMO("WEB_API_JS_DEMO"),
	WEB_API_TESTS("WEB_API_TESTS"),
	QST_HUB("Orbit Hub"),
	TWITTER_UPDATES("Twitter Updates"),
	LATEST_PUBLICATIONS("Latest Publications"),
	CME_SPREAD_INFO("CME Spread Info"),
	IRA_MARKET_INFO("Jordan Reed's Market Information"),
	GRAINS("Grains"),
	LINN_CUSTOMER_CENTER("Northwind Customer Center"),
	LIVE_HELP("Live Help"),
	MAQ_AUDIO("MAQ Audio Archive"),
	USDA_GRAIN_REPORTS("USDA Grain Reports"),
	WEATHER("Weather"),
	QST_WEATHER("Orbit Weather"),
	INTERNET("Internet"),
	FCS_CONNECT("Connect"),
	VISION("Vision"),
	;

	@Override
	public String toString()
	{
		return label;
	}

	LinkType(String lb)
	{
		label = lb;
	}

	/**
	 * Set by the constructor from the argument given to each constant.
	 */
	public String label;
}
