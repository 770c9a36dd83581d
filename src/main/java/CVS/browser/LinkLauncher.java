/*
 * Maps each LinkType to a web address and opens it in a browser pane. describeLink builds a
 * FlaggedBrowserDescriptor for a link: it sets whether the address bar shows, adds query
 * parameters chosen by link type and product type, and sets the URL from a static table filled on
 * first use. openLink takes that descriptor, adds the raw URL as a fallback when BrowserHelper
 * reports Jx support, and picks the pane class by link type. Several public constants are read
 * once from ProductConfig, LiveHelpSettings and the settings folder, when the class loads.
 */
package CVS.browser;

import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.NullSafeHashtable;
import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.Hub.HubFrame;
import CVS.extensions.ExtensionBinding;
import CVS.extensions.ExtensionChannel;
import CVS.extensions.ExtensionHandle;
import CVS.extensions.ExtensionsPortService;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.web_support.WebBrowser.CVSHTTPParameters;

import java.io.File;
import java.util.Set;

public class LinkLauncher
{
	/**
	 * Chosen by product type code when the class loads, so a later change of code does not alter
	 * it; LINN_CUSTOMER_CENTER uses this address.
	 */
	public static final String CONTACT_URL = ProductConfig.getProductType() == 25 ? "http://broker-one.example/contact/" : "http://research.broker-two.example";
	public static final String CUSTOMER_CENTER_NAME = ProductConfig.getProductType() == 25 ? "Customer Center" : "Northwind Customer Center";
	/**
	 * These read LiveHelpSettings at class load, which loads its config file at that point; the
	 * workgroup is null when the file gives none.
	 */
	public static final String LIVE_HELP_URL = LiveHelpSettings.getInstance().getHost();
	public static final String LIVE_HELP_WORKGROUP = LiveHelpSettings.getInstance().getWorkgroup();
	/**
	 * Product type codes 12 and 30 take the first address; every other code takes the second.
	 */
	public static final String BACK_OFFICE_LOGIN_URL = ProductConfig.getProductType() == 12 ||
																							ProductConfig.getProductType() == 30 ?
																							"http://www.clearing-two.backoffice.example/login/portal.asp" :
																							"http://www.clearing-one.backoffice.example/login/portal.asp";
	/**
	 * Builds a file URL to index.html in a wsdemo folder; no separator is inserted between the
	 * settings folder and wsdemo.
	 */
	public static final String WEB_API_TESTS_URL = "file:///" +
																									CVSApplication.getSettingsFolder() +
																									"wsdemo" + 
																									File.separator +
																									"index.html";
  
  /**
   * Filled by initLinkUrls on the first describeLink call, with an entry for every LinkType
   * constant; a new constant needs an entry added there.
   */
  private static NullSafeHashtable linkUrls;

  private static void initLinkUrls()
  {
    linkUrls = new NullSafeHashtable();
    linkUrls.put(LinkType.AGRICULTURAL, "http://www.market-data.example/pages/agaudioarchive.php");
    linkUrls.put(LinkType.AMERICAN_OPTION, "http://www.american-option.com");
    linkUrls.put(LinkType.CATTLE_FAX, "https://www.cattlefax.com/sessions/new");
    linkUrls.put(LinkType.CURRENT_MARGINS, "http://www.broker-two.example/margins.html");
    linkUrls.put(LinkType.DAILY_RESEARCH, "http://research.broker-two.example/lgp/advantage.php");
    linkUrls.put(LinkType.PREMIER_RESEARCH, "https://marketinfo.market-center.example/");
    linkUrls.put(LinkType.DJ_NEWS, "http://www.djnewsplus.com/wsjra/servlet/WSJSingle");
    linkUrls.put(LinkType.DJ_AVERAGES, "http://www.djaverages.com/");
    linkUrls.put(LinkType.FINANCIAL, "http://www.market-data.example/pages/financialaudioarchive.php");
    linkUrls.put(LinkType.IRA_MARKET_INFO, "http://www.market-commentary.example/market-info/subscriber-access/");
    linkUrls.put(LinkType.GRAINS, "http://www.market-data.example/pages/grainaudioarchive.php");
    linkUrls.put(LinkType.LINN_CUSTOMER_CENTER, CONTACT_URL);
    linkUrls.put(LinkType.LSN_NEWS, "https://news.market-center.example");
    linkUrls.put(LinkType.LIVE_HELP, LIVE_HELP_URL);
    linkUrls.put(LinkType.MAQ_AUDIO, "http://www.market-data.example/pages/maqaudioarchive.php");
    linkUrls.put(LinkType.USDA_GRAIN_REPORTS, "http://www.market-data.example/pages/reports.php");
    linkUrls.put(LinkType.WEATHER, "http://www.weather-data.example/radar/index.php");
    linkUrls.put(LinkType.QST_WEATHER, "http://weather.vendor-trading.example/home.html");
    linkUrls.put(LinkType.INTERNET, "http://www.google.com");
    linkUrls.put(LinkType.FCS_CONNECT, "https://login.broker-three.example/userauth?auth=forms");
    linkUrls.put(LinkType.VISION, "https://www.broker-four.example/customer/login.aspx");
    linkUrls.put(LinkType.ERIS_SWAPBOOK_QUOTES, "http://www.erisfutures.com/streaming-quotes");
    linkUrls.put(LinkType.ERIS_VOL_AND_OI, "http://www.erisfutures.com/open-interest");
    linkUrls.put(LinkType.ERIS_BLOCK_TRADES, "http://www.erisfutures.com/block-trade");
    linkUrls.put(LinkType.YAHOO_FINANCE, "http://finance.yahoo.com");
    linkUrls.put(LinkType.WEB_API, "http://localhost:88/get/nfo/home");
    linkUrls.put(LinkType.WEB_API_QUOTES_DEMO, "http://localhost:8888/quotes.html");
    linkUrls.put(LinkType.WEB_API_ORDER_ENTRY_DEMO, "http://localhost:8888/order_entry.html");
    linkUrls.put(LinkType.WEB_API_REQUESTS_DEMO, "http://localhost:8888/requests.html");
    linkUrls.put(LinkType.WEB_API_JS_DEMO, "https://ws1.vendor-suite.example/js/index.html");
    linkUrls.put(LinkType.WEB_API_TESTS, WEB_API_TESTS_URL);
    linkUrls.put(LinkType.QST_HUB, "https://hub.vendor.example:9100/home");
    linkUrls.put(LinkType.TWITTER_UPDATES, "https://www.broker-five.example/twitterupdates/");
    linkUrls.put(LinkType.LATEST_PUBLICATIONS, "https://www.broker-five.example/latest-publications/");
    linkUrls.put(LinkType.CME_SPREAD_INFO, "https://cmegroupclientsite.atlassian.net/wiki/spaces/EPICSANDBOX/pages/457089763/Spreads+and+Combinations+Available+on+CME+Globex");
  }

	/**
	 * The link's page: its address with the parameters it opens with.
	 */
	public static FlaggedBrowserDescriptor describeLink(LinkType linkType)
	{
		// openLink relies on this fill having run, since it reads linkUrls right after calling
		// describeLink.
		if (linkUrls == null)
			initLinkUrls();

		// Only INTERNET, VISION and WEB_API show an address bar.
		boolean showAddress = linkType == LinkType.INTERNET ||
													linkType == LinkType.VISION ||
													linkType == LinkType.WEB_API;
    // The constructor flag is true for the seven types listed in usesDefaultParams.
    FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor(
        usesDefaultParams(linkType));
		descriptor.enableAddressBar(showAddress);

		if (linkType == LinkType.QST_WEATHER)
		{
			descriptor.getQueryParameters().setParameter("username", "YOUR_WEATHER_USER");
			descriptor.getQueryParameters().setParameter("password", "YOUR_WEATHER_PASSWORD");
		}
    if (linkType == LinkType.DJ_NEWS)
    {
      CVSHTTPParameters parameters = buildDjNewsParams();
      for (String name: (Set<String>) parameters.getNames())
        descriptor.getQueryParameters().setParameter(name, parameters.getParameter(name));
    }
		// The four audio types get the session's login values. For example, GRAINS gets default
		// params plus uname, usrname and usrpass, gets clientID as well when the product type code
		// is 8, and keeps its address bar hidden.
		if (usesAuthParams(linkType))
		{
			CVSHTTPParameters parameters = buildLoginParams();
			for (String name: (Set<String>) parameters.getNames())
				descriptor.getQueryParameters().setParameter(name, parameters.getParameter(name));
		}
    if (usesClientId(linkType) && ProductConfig.getProductType() == 8)
    { 
      CVSHTTPParameters parameters = descriptor.getQueryParameters();
      parameters.setParameter("clientID", "YOUR_CLIENT_ID");
    }

		// The URL is set last, after all query parameters have been added.
		descriptor.setUrlString((String) linkUrls.get(linkType));
		return descriptor;
	}

	public static BrowserContentPane openLink(LinkType linkType,
			ResourceDescriptor resourceDescriptor,
			SettingsStore settingsStore)
	{
		FlaggedBrowserDescriptor descriptor = describeLink(linkType);
		// Stays null unless Jx is supported; when set, it is the same table address that the
		// descriptor holds.
		String fallbackUrl = null;
		if (BrowserHelper.isJxSupported())
			fallbackUrl = (String)linkUrls.get(linkType);

		// The demo, test and hub types get their own pane classes, which must be
		// BrowserContentPane subtypes to be returned here; WEB_API_JS_DEMO and WEB_API_TESTS share
		// ExtensionsPortService. Every other type, WEB_API included, opens a plain
		// BrowserContentPane.
		if (linkType == LinkType.WEB_API_QUOTES_DEMO)
			return new ExtensionHandle(linkType, resourceDescriptor, settingsStore, descriptor, fallbackUrl);
		else if (linkType == LinkType.WEB_API_ORDER_ENTRY_DEMO)
			return new ExtensionBinding(linkType, resourceDescriptor, settingsStore, descriptor, fallbackUrl);
		else if (linkType == LinkType.WEB_API_REQUESTS_DEMO)
			return new ExtensionChannel(linkType, resourceDescriptor, settingsStore, descriptor, fallbackUrl);
		else if (linkType == LinkType.WEB_API_JS_DEMO)
			return new ExtensionsPortService(linkType, resourceDescriptor, settingsStore, descriptor, fallbackUrl);
		else if (linkType == LinkType.WEB_API_TESTS)
			return new ExtensionsPortService(linkType, resourceDescriptor, settingsStore, descriptor, fallbackUrl);
		else if (linkType == LinkType.QST_HUB)
			return new HubFrame(linkType, resourceDescriptor, settingsStore, descriptor, fallbackUrl);
		else
			return new BrowserContentPane(resourceDescriptor, settingsStore, descriptor,
				fallbackUrl);
	}

	/**
	 * True only for AGRICULTURAL, FINANCIAL, GRAINS and MAQ_AUDIO; describeLink adds
	 * buildLoginParams to those links.
	 */
	private static boolean usesAuthParams(LinkType linkType)
	{
		boolean needCvsAuth = linkType == LinkType.AGRICULTURAL;
		needCvsAuth = needCvsAuth || linkType == LinkType.FINANCIAL;
		needCvsAuth = needCvsAuth || linkType == LinkType.GRAINS;
		needCvsAuth = needCvsAuth || linkType == LinkType.MAQ_AUDIO;
		return needCvsAuth;
	}

	/**
	 * True for seven types; the result goes to the FlaggedBrowserDescriptor constructor.
	 */
	private static boolean usesDefaultParams(LinkType linkType)
	{
		boolean needParams = linkType == LinkType.AGRICULTURAL;
		needParams = needParams || linkType == LinkType.DAILY_RESEARCH;
    needParams = needParams || linkType == LinkType.GRAINS;
		needParams = needParams || linkType == LinkType.FINANCIAL;
		needParams = needParams || linkType == LinkType.MAQ_AUDIO;
		needParams = needParams || linkType == LinkType.WEATHER;
		needParams = needParams || linkType == LinkType.USDA_GRAIN_REPORTS;
		return needParams;
	}

  /**
   * True only for AGRICULTURAL, GRAINS and FINANCIAL; describeLink also requires product type code
   * 8 before it adds clientID.
   */
  private static boolean usesClientId(LinkType linkType)
  {
    boolean needParams = linkType == LinkType.AGRICULTURAL;
    needParams = needParams || linkType == LinkType.GRAINS;
    needParams = needParams || linkType == LinkType.FINANCIAL;
    return needParams;
  }

	/**
	 * Reads the session id, user name and password from ServiceLocator at call time, so each
	 * descriptor gets the values current at that moment.
	 */
	public static CVSHTTPParameters buildLoginParams()
	{
		ServiceLocator locator = ServiceLocator.getInstance();
		CVSHTTPParameters parameters = new CVSHTTPParameters();
		parameters.setParameter("uname", locator.getSessionIdValue());
		parameters.setParameter("usrname", locator.getUserName());
		parameters.setParameter("usrpass", locator.getPassword());
		return parameters;
	}

  /**
   * A fixed set of five parameters, covering the login and the page to land on after it;
   * describeLink copies all of them into DJ_NEWS descriptors.
   */
  public static CVSHTTPParameters buildDjNewsParams()
  {
    CVSHTTPParameters parameters = new CVSHTTPParameters();
		parameters.setParameter("User", "YOUR_DJ_USER");
    parameters.setParameter("Password", "YOUR_DJ_PASSWORD");
		parameters.setParameter("save_wsjie_login", "yes");
    parameters.setParameter("T100", "y");
    parameters.setParameter("URI", "http://www.djnewsplus.com/energy");
		return parameters;
  }

}
