/*
 * Keeps one shared registry of content panes: which module types the product and provisioning
 * allow, their menu and display names, their icons, and how many of each may exist. loadSettings
 * reads the cached desktop.xml and content.xml responses and, for each saved pane that some
 * workspace lists, passes a ResourceDescriptor to a task through SwingUtils.invokeAndWait.
 * createFrame builds either a SettingsPanel placeholder or the real pane for a descriptor and
 * keeps it in unloadedFrames until frameOpened moves it to openedFrames. addSettingsListener
 * writes the opened panes back as content.xml. frameClosed drops a pane from both collections and
 * lowers its per-type count, so a name is taken from creation until close.
 */
package CVS.contentpanes;

import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.AppVersion;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.BuildType;
import CVS.FeatureGate;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.MemoryTool;
import CVS.util.SwingUtils;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsPanel;
import CVS.workspace.SettingsStore;
import CVS.workspace.SettingChangeListener;
import CVS.workspace.MobileWorkspace;
import CVS.workspace.AbstractContentPane;
import CVS.xml.XmlNode;
import CVS.GeneralSettings;
import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.NullSafeHashtable;
import CVS.i18n.Messages;
import CVS.snapshot.SnapshotPane;
import CVS.terminal.Account;
import CVS.ticker.TickerPanel;
import CVS.rfq.table.UdsContentPane;
import CVS.blocktrades.BlockTradesModule;
import CVS.chart.ChartFrame;
import CVS.chart.OverlayChartPanel;
import CVS.chart.SpreadChartPanel;
import CVS.indicator.builder.IndicatorBuilderPane;
import CVS.trade.ticket.TradeTicketFrame;
import CVS.account.risk.monitor.AccountRiskMonitorPanel;
import CVS.order.log.ActivityLogPanel;
import CVS.orderentry5.TicketEntryContentPane;
import CVS.quotes.monitor.QuotesMonitorPanel;
import CVS.quotes.ui.QuotesPagesPane;
import CVS.AppIcons;
import CVS.algo.ui.AlgoTradingPanel;
import CVS.mimevo.MimeVoPanel;
import CVS.blotter.TabularTradeBlotterPanel;
import CVS.contractview.DataSuitePanel;
import CVS.forwardcurve.ForwardCurvePane;
import CVS.equivalents.EqvPane;
import CVS.news.ui.NewsContentPane;
import CVS.news.cards.NewsCardsContentPane;
import CVS.marketmaking.MarketMakingPane;
import CVS.riskmonitor.RiskMonitorPanel;
import CVS.clientportal.ClientPortalPanel;
import CVS.contra.orders.ContraOrderMonitorPanel;
import CVS.enlt.OrderMonitorPanel;
import CVS.extension.ExtensionPanel;
import CVS.browser.LinkLauncher;
import CVS.browser.LinkType;
import CVS.ui.options.OptionsPanel;
import CVS.options.allmonths.AllMonthsContentPane;
import CVS.options.chain.OptionsBasicPanel;
import CVS.equity.derivatives.EquityDerivativesView;
import CVS.infoline.InfolineWindow;
import CVS.timesales.TimeAndSalesPane;
import CVS.q.q.depthofmarket.DepthOfMarketModule;
import CVS.ladder.view2.PriceLadder;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.q.u.v.bws.BrokerWorkstationFrame;
import CVS.account.ui.AccountWindow;
import app.accountsummary.AccountSummaryModule;
import CVS.entitlements.EntitlementsPane;
import CVS.quoteboard.QuoteBoardPane;
import CVS.q.epx.EpxContentPane;
import CVS.contentpanes.futuresline.Element2;
import CVS.instrument.view.InstrumentContentPane;
import CVS.trading.summary.TradingSummaryContentPane;
import CVS.eventinstruments.EventBasedInstrumentsContentPane;
import CVS.content.pane.MonitorContentPane;
import CVS.algo.ui2.TradingAlgosContentPane;
import CVS.q.frames.SetContentFrame;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Responsible for restoring module settings and maintaining the containers for
 * them
 */
public class CVSModulesFactory implements SettingsStore {

	/**
	 * Product type 1 picks the first label and every other type the second. The value is computed
	 * once, when the class is initialised, and it serves both as an internal module name and as a
	 * createFrame type key.
	 */
	public static final String commodityFoneName = AppVersion
	        .getProductType() == 1 ? "Commodity Fone"
	        : "eINFOline";

	/**
	 * Product type 25 picks the first label and every other type the second. It is fixed at class
	 * initialisation and used as a module name in the name lists, in isSaveable, in getSmallIcon
	 * and in createFrame.
	 */
	public static final String customerCenterName = AppVersion
	        .getProductType() == 25 ? "Customer Center"
	        : "Linn Trade Customer Center";
	/**
	 * Product types 19 and 33 get the second label and every other type the first. toDisplayName
	 * turns either value into the same display text, and toInternalName maps that text back to
	 * whichever value this field holds.
	 */
	public static final String dataSuiteName =
        	        (AppVersion.getProductType() != 19 && AppVersion.getProductType() != 33) ? "Data Pages" : "DataSuite";
	/**
	 * volatile makes the unlocked read in getInstance see a fully built factory once another
	 * thread has published it.
	 */
	private static volatile CVSModulesFactory instance = null;

	/**
	 * Double-checked locking: the outer test skips the lock once the factory exists, and the inner
	 * test stops two threads that both saw null from building two factories.
	 */
	public static CVSModulesFactory getInstance() {
		if (instance == null) synchronized (CVSModulesFactory.class) {
			if (instance == null) instance = new CVSModulesFactory();
		}
		return instance;
	}

	/**
	 * Destroys every pane the factory holds and then clears the singleton, so the next getInstance
	 * call builds a fresh factory with empty collections and counts. The early unlocked return
	 * makes a second release a no-op.
	 */
	public static void releaseInstance() {
		if (instance == null) return;
		synchronized (CVSModulesFactory.class) {
			if (instance != null) {
				ConsoleLogger.println("CVSModulesFactory: releaseInstance");
				instance.releaseFrames();
				ConsoleLogger.println("CVSModulesFactory: releaseInstance completed");
				instance = null;
			}
		}

	}

	/**
	 * Maps a pane name to a pane that createFrame built but that has not been opened yet; the
	 * value may be a SettingsPanel placeholder. frameOpened and frameClosed remove entries.
	 */
	private Hashtable unloadedFrames = new Hashtable();
	/**
	 * Opened panes in the order frameOpened received them. The saved content.xml and
	 * getWorkspaceInfo keep this order, and releaseFrames destroys from the end.
	 */
	private Vector openedFrames = new Vector();
	/**
	 * Per-type counts of persistent panes. createFrame raises a count and frameClosed lowers it,
	 * and isReadyToLoad compares the count with getInstanceLimit.
	 */
	private ReferenceCounter settingsStore = new ReferenceCounter(this);
	/**
	 * Module names allowed for the current product. isExcluded tests membership, so a name in this
	 * list is the kind that can be blocked. loadSettings replaces the list with getNames().
	 */
	private Vector excludedNames;

	private CVSModulesFactory() {
		// Starts empty, so until loadSettings runs only "Empty" passes isExcluded and
		// isLoadBlocked returns false for every other type.
		excludedNames = new Vector();
	}

	/**
	 * Counts and exclusions are cleared first. The unloaded panes are copied out and the map is
	 * cleared before destroy() runs, so the loop walks a private copy even if destroy() touches
	 * the map.
	 */
	private void releaseFrames() {
		try {
			settingsStore.counts.clear();
			excludedNames.clear();
			Vector temp = new Vector(unloadedFrames.values());
			unloadedFrames.clear();
			ConsoleLogger.println("CVSModulesFactory: Release unloaded frames:" + temp.size());
			for (int i = 0; i < temp.size(); i++) {
				AbstractContentPane cPane = (AbstractContentPane) temp.get(i);
				if (cPane != null) {
					ConsoleLogger.println("CVSModulesFactory: Release unloaded frame id:" + cPane.getFrameName() + " title:" + cPane.getTitle2());
					cPane.destroy();
				}
			}
			temp.removeAllElements();
			ConsoleLogger.println("CVSModulesFactory: Release opened frames:" + openedFrames.size());
			// Opened frames are released newest first. The loop ends only when each destroy()
			// removes its pane from openedFrames. A null entry ends the whole method early.
			while (openedFrames.size() > 0) {
				AbstractContentPane cPane = (AbstractContentPane) openedFrames.lastElement();
				if (cPane == null) return;
				ConsoleLogger.println("CVSModulesFactory: Release opened frame id:" + cPane.getFrameName() + " title:" + cPane.getTitle2());
				cPane.destroy();
			}
		} catch (Exception ex) {
			// Any exception ends the release at that point and is reported; panes not yet reached
			// are not destroyed, and releaseInstance still clears the singleton afterwards.
			ErrorReporter.report(ex, this.getClass(), "CVSModulesFactory - release");
		}
	}


	/**
	 * Restore module settings
	 */
	@Override
	public void loadSettings(boolean enable, SettingChangeListener listener) {
		// loadSettings works in three stages: it gathers the ids of panes placed in any workspace,
		// then walks the saved panes in content.xml and passes those ids on, and finally warns
		// once if any pane reported low memory.
		long startTime = 0;
		long endTime = 0;
		// Everything is reset before panes are re-created, because createFrame raises
		// settingsStore counts and fills unloadedFrames. Left-over counts would make isReadyToLoad
		// trip early.
		unloadedFrames.clear();
		openedFrames.clear();
		settingsStore.counts.clear();
		// Recomputed from the current product type and provisioning on each load, so isExcluded
		// reflects any provisioning change since the last load.
		excludedNames = getNames();
		// Ids of panes placed in some workspace, gathered from persistent frames, external frames,
		// every non-mobile workspace and the mobile workspace. Only content.xml entries whose id
		// is in this list are restored. Duplicates do no harm because the list is only searched
		// with contains.
		ArrayList internalFrames = new ArrayList();
		ServiceLocator service = ServiceLocator.getInstance();
		// Without a cached desktop.xml, no ids are gathered and no pane from content.xml is
		// restored.
		XmlNode desktopXml = service.getCachedResponse("desktop.xml");
		if (desktopXml != null) {
			try {
				// Any RuntimeException while walking desktop.xml is reported, and the ids gathered
				// before it are kept.
				XmlNode workspacesRoot = desktopXml.getChild("workspaces");
				XmlNode pFrames = workspacesRoot.getChild("persistentFrames");
				if (pFrames != null) for (XmlNode pFrame : (Iterable<XmlNode>) pFrames.getChildren()) {
					String id = pFrame.getAttribute("id");
					if (id != null) internalFrames.add(id);
				}
				XmlNode eFrames = workspacesRoot.getChild("externalFrames");
				if (eFrames != null) for (XmlNode eFrame : (Iterable<XmlNode>) eFrames.getChildren()) {
					String id = eFrame.getAttribute("id");
					if (id != null) internalFrames.add(id);
				}
				// Only children coded "workspace" count. Mobile workspaces are skipped here
				// because their frames come from MobileWorkspace below.
				for (XmlNode node : (Iterable<XmlNode>) workspacesRoot.getChildren()) {
					if (!node.getCode().equals("workspace")) continue;
					String type = node.getAttribute("type");
					if (type != null && type.equals("mobile")) continue;
					XmlNode iFrames = node.getChild("internalFrames");
					if (iFrames != null) for (XmlNode iFrame : (Iterable<XmlNode>) iFrames.getChildren()) {
						String id = iFrame.getAttribute("id");
						if (id != null) internalFrames.add(id);
					}
				}

				XmlNode mobile = MobileWorkspace.getInstance().getWorkspaceXml();
				if (mobile != null) {
					XmlNode iFrames = mobile.getChild("internalFrames");
					if (iFrames != null) for (XmlNode iFrame : (Iterable<XmlNode>) iFrames.getChildren()) {
						String id = iFrame.getAttribute("id");
						if (id != null) internalFrames.add(id);
					}
				}
			} catch (RuntimeException e) {
				ErrorReporter.report(e, this.getClass());
			}
		}
		// content.xml holds one child per saved pane, with id, type and title attributes, in the
		// form addSettingsListener writes.
		XmlNode contentXml = service.getCachedResponse("content.xml");
		Vector paneList = new Vector();

		boolean lowMemory = false;
		if (contentXml != null) paneList.addAll(contentXml.getChildren());
		MobileWorkspace mobile = MobileWorkspace.getInstance();
		// Frame ids of the mobile workspace. A saved pane whose id appears here is treated as
		// online throughout the loop.
		NullSafeHashtable openedMobile = new NullSafeHashtable();
		for (XmlNode frame : (Iterable<XmlNode>) mobile.getFrames())
			openedMobile.put(frame.getAttribute("id"), frame);

		// Each pane is handled in its own try, so one failing entry is reported and the loop goes
		// on with the next.
		for (int i = 0; i < paneList.size(); i++) {
			XmlNode node = (XmlNode) paneList.elementAt(i);
			try {
				String type, title, frameName;
				String id = node.getAttribute("id");
				// The settings file name is the id plus ".xml"; for example id "Charts_2" gives
				// "Charts_2.xml". Only the two types mapped further down replace it.
				frameName = id + ".xml";
				boolean isOnline = openedMobile.containsKey(id);
				if (internalFrames.contains(id)) {
					type = node.getAttribute("type");
					// An online pane whose id lacks the online prefix is renamed after its stored
					// type, before the legacy mapping below runs. For example, type "Charts" gives
					// "_Online__Online_Charts".
					if (isOnline && !id.startsWith("_Online__")) {
						id = toOnlineName(type);
					}
					// map legacy module type names to current ones
					if (type.startsWith("Quotes Pages")) {
						type = type.replaceAll("Quotes Pages", "Quote Pages");
					}
					// The renames run in sequence, so one old name can pass through two steps.
					// "Orders and Positions" becomes "Orders And Positions" here and then "Orders
					// & Positions Monitor" at the later check.
					if (type.equals("Orders and Positions")) {
						type = "Orders And Positions";
					}
					if (type.equals("Snapshot")) {
						type = "Snapshot Quote";
					}
					if (type.equals("Snapshot Options")) {
						type = "Options Chain";
					}
					if (type.equals("Quotes Monitor")) {
						type = "Quote Monitor";
					}
					// Two separate older monitor types collapse into the same current type, so
					// their saved panes restore as the same kind of module.
					if (type.equals("Position Monitor")) {
						type = "Orders & Positions Monitor";
					}
					if (type.equals("Working Order Monitor")) {
						type = "Orders & Positions Monitor";
					}
					if (type.equals("Orders And Positions")) {
						type = "Orders & Positions Monitor";
					}
					// This old type and the next one map to the same market-information module and
					// to one shared settings file, named after the new type plus "_default.xml".
					// The id stays as saved.
					if (type.equals("Futures Academy Daily Numbers")) {
						type = "Dana Holt's Market Information";
						frameName = type + "_default.xml";
					}
					if (type.equals("Futures Academy Hotlines/ChatRoom Recordings")) {
						type = "Dana Holt's Market Information";
						frameName = type + "_default.xml";
					}
					title = node.getAttribute("title");
					// The id may already be the online name, while frameName still comes from the
					// saved id or from the legacy mapping above.
					ResourceDescriptor frameInfo = new ResourceDescriptor(id, type, frameName);
					// Online entries are passed on only when isLoadBlocked(type, true) holds.
					// Every other entry always goes through the ChartMode task.
					if (isOnline) {
						if (isLoadBlocked(type, isOnline)) {
							SwingUtils.invokeAndWait(new AdvancedPanel(this, frameInfo, title));
						}
					} else {
						SwingUtils.invokeAndWait(new ChartMode(this, frameInfo, title));
					}
					// Any descriptor that reports itself modified after its task sets the flag.
					// The warning below is shown once, however many panes reported it.
					if (frameInfo.isModified()) lowMemory = true;
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "load from content.xml");
			}
		}

		// The warning is shown once, after all panes are processed, over the workspaces frame, and
		// the window is released right after showPopupTitled returns.
		if (lowMemory) {
			MessageWindow mw = new MessageWindow(
							"You are low on application memory. "
							+ "All of your settings could not be loaded.\n"
							+ "However, all of your setting will be saved. Please close some application windows.\n"
							+ "You can check your application memory usage in Help->About.\n"
							+ "After you have reduced your memory consumption, "
							+ "you can save your settings,\n"
							+ "log out and back in until all your settings load.");
			mw.showPopupTitled(CVSApplication.getInstance()
			                .getWorkspacesFrame(), "Low Application Memory",
			                true);
			mw.release();
		}
	}

	/**
	 * Saves rather than listens: it builds a content element with one pane child per opened frame,
	 * in opening order, and sends it as the cached content.xml request. The listener only receives
	 * progress.
	 */
	@Override
	public void addSettingsListener(SettingChangeListener listener) {
		XmlNode contentXml = new XmlNode("content");
		for (int i = 0; i < openedFrames.size(); i++) {
			AbstractContentPane pane = (AbstractContentPane) openedFrames.elementAt(i);
			try {
				XmlNode node = new XmlNode("pane");
				node.setAttribute("id", pane.getFrameName());
				node.setAttribute("type", pane.getFrameType());
				node.setAttribute("title", pane.getTitle2());
				contentXml.addChild(node);
				if (listener != null) {
					// Progress is the integer share of panes already handled, so four panes report
					// 0, 25, 50 and 75; 100 is never sent. The loop body runs only when the size
					// is positive, so the division cannot be by zero.
					listener.onSettingChanged(i * 100 / openedFrames.size(), pane.getTitle2());
				}
				// refreshState runs after the node is built. A pane that throws here is reported,
				// but its node has already been added to the content element.
				pane.refreshState();
			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(),
				                "save settings for : " + pane.getFrameName());
			}
		}
		MobileWorkspace mobile = MobileWorkspace.getInstance();
		try {
			// Mobile frames are appended only when the mobile workspace is enabled and this
			// setting is true. If the value is null or not a Boolean, the cast throws inside the
			// try, the error is reported and the mobile frames are left out.
			boolean preserveSettings = (Boolean) GeneralSettings.getInstance().getValue("Hide the Mobile Data");
			if (mobile.isEnabled() && preserveSettings) {
				for (XmlNode node : (Iterable<XmlNode>) mobile.getFrames()) {
					contentXml.addChild(node);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"CVSModulesFactory - save mobile settings");
		}

		// The whole document is sent even when no pane is open, as an empty content element plus
		// any mobile frames.
		ServiceLocator.getInstance().sendCachedRequest("content.xml", contentXml);

	}


	/**
	 * Returns list of all modules names available for current product type
	 */
	@Override
	public Vector getNames() {
		// The product type selects the list builder: 1 and 14 desktop, 2 vision, 8 and 25
		// infoline, 22 and 53 connect, and anything else the base list. Each call builds a new
		// Vector from getAllContentNames.
		switch (AppVersion.getProductType()) {
			case 1:
			case 14:
			    return getDesktopNames();
			case 2:
			    return getVisionNames();
			case 8:
			case 25:
			    return getInfolineNames();
			case 22:
			case 53:
			    return getConnectNames();
			default:
				return getAllContentNames();
		}
	}

	/**
	 * Returns display names of all modules available for current product type
	 */
	@Override
	public Vector getValues() {
		// Keeps getNames' order, mapping each internal name through toDisplayName.
		Vector result = new Vector();
		Vector moduleNames = getNames();
		for (int i = 0; i < moduleNames.size(); i++) {
			String name = (String) moduleNames.elementAt(i);
			result.addElement(toDisplayName(name));
		}
		return result;
	}


	/**
	 * The order of the checks is the order of the returned list. Module types with an instance
	 * limit are tested with hasLimit and the others with hasFeature or a FeatureGate method, so a
	 * type can be listed only by the test that applies to it.
	 */
	private Vector getAllContentNames() {
		Provisioning provisioning = Provisioning.getInstance();
		Vector names = new Vector();
		if (provisioning.hasLimit(0))
		    names.addElement("Charts");
		if (provisioning.hasLimit(2))
		    names.addElement("P&F Charts");
		if (provisioning.hasLimit(1))
		    names.addElement("Spread Charts");
		if (provisioning.hasFeature(1152921504606847104L))
			names.addElement(commodityFoneName);
		if (provisioning.hasFeature(1152921504606848000L))
		    names.addElement("Time & Sales");
		if (provisioning.hasLimit(7))
		    names.addElement("Quote Pages");
		if (provisioning.hasFeature(1152921504606847008L))
		    names.addElement("Snapshot Quote");
		if (provisioning.hasLimit(4))
		    names.addElement("Quote Monitor");
		if (provisioning.hasLimit(5))
		    names.addElement("Depth Of Market");
		if (provisioning.hasLimit(6))
		    names.addElement("Price Ladder");
		if (provisioning.hasFeature(1152921504606847040L))
		    names.addElement("Ticker");
		if (provisioning.hasFeature(1152921504606855168L))
		    names.addElement("News");
		// News Cards depends only on FeatureGate, not on provisioning.
		if (FeatureGate.hasNewsCards())
		    names.addElement("News Cards");
		if (provisioning.hasFeature(1152921504606847232L))
		    names.addElement("Options");
		if (provisioning.hasFeature(1152921504606851072L))
		    names.addElement("Options All Months");
		if (provisioning.hasLimit(8))
		    names.addElement("Options Chain");
		if (provisioning.hasFeature(1152921504606847488L))
		    names.addElement("Quote Board");
		if (provisioning.hasFeature(6917529027642130432L))
		    names.addElement("Indicator Builder");

		if (provisioning.hasLimit(9))
		    names.addElement("Weather");
		if (provisioning.hasFeature(1152921504606863360L))
	            names.addElement("QST Weather");
		// One feature adds three audio archive entries at once.
		if (provisioning.hasFeature(2305843009213693954L))
		{
		    names.addElement("Financial Audio Archive");
		    names.addElement("Agricultural Audio Archive");
		    names.addElement("Grains Audio Archive");
		}
		if (provisioning.hasFeature(2305843009213693960L))
		    names.addElement("USDA Grain/Livestock Reports");
		if (provisioning.hasFeature(2305843009213693956L))
		    names.addElement("MAQ Audio Archive");
		if (provisioning.hasNewsPackage("256"))
		    names.addElement("QT News");
		if (ProductConfig.isLiveHelpEnabled())
		    names.addElement("Live Help");  // the menus' Live Help frame (MenuBuilder, MainToolbar)
		// Every entry in this block needs order entry. Order Activity Log is added whenever order
		// entry is on, with no further check.
		if (FeatureGate.hasOrderEntry())
		{
		    if (provisioning.hasFeature(1152921504606846978L)) names.addElement("Orders & Positions Monitor");
		    if (FeatureGate.hasTicketEntry()) names.addElement("Ticket Entry");
		    if (FeatureGate.hasTradeTicket()) names.addElement("Trade Ticket");
		    if (provisioning.hasFeature(1152921504606849024L))
			names.addElement("Broker Workstation");
		    if (provisioning.hasFeature(1152921504606846992L)) names.addElement("Account Information");
		    if (FeatureGate.hasAccountEntitlements()) names.addElement("Account Entitlements");
		    names.addElement("Order Activity Log");
		    if (FeatureGate.hasAlgoTrading()) names.addElement("Algo Trading");
		    if (FeatureGate.hasAccountSummary()) names.addElement("Account Summary");
                    if (FeatureGate.hasEquityDerivatives()) names.addElement("Equity Derivatives");
		}
		if (FeatureGate.hasInstrument()) names.addElement("Instrument");
		if (FeatureGate.hasTradingSummary()) names.addElement("Trading Summary");
		if (FeatureGate.hasTradingReport()) names.addElement("Trading Report");
		if (FeatureGate.hasEventBasedInstruments()) names.addElement("Event Based Instruments");
		if (FeatureGate.hasEquitiesMonitor()) names.addElement("Equities Monitor");
        // This entry uses its identifier as its name; toDisplayName and toInternalName both map it
        // to itself.
        if (FeatureGate.hasTradingAlgos()) names.addElement("id_trading_algos");

		// hasEntitlement also passes in development or test builds, so these entries appear there
		// even without the feature.
		if (hasEntitlement(provisioning, 1152921504615235584L))
			names.addElement("Spread Matrix");

		if (hasEntitlement(provisioning, 1152921504606879744L))
			names.addElement("E-px");

		if (hasEntitlement(provisioning, 1152921504606978048L))
			names.addElement("Trade Blotter");

		if (FeatureGate.hasRfq())
			names.addElement("Show RFQ");

                if (FeatureGate.hasBlockTrades())
                        names.addElement("Block Trades");
		
		if (hasEntitlement(provisioning, 1152921504623624192L))
			names.addElement(dataSuiteName);

		if (hasEntitlement(provisioning, 1152921504640401408L))
			names.addElement("Forward Curve");

		if (hasEntitlement(provisioning, 2305843009213693953L))
		    names.addElement("Futures Line");

		if (hasEntitlement(provisioning, 1152921504607895552L))
			names.addElement("E-quivalents");

		if(FeatureGate.hasUserDefinedStrategies())
			names.addElement("User Defined Strategies");
                if(FeatureGate.hasAccountRiskMonitor())
                    names.addElement("Account Risk Monitor");
                if(FeatureGate.hasPositionsRiskMonitor())
                    names.addElement("Positions Risk Monitor");
                if(FeatureGate.hasClientPortal())
                    names.addElement("Client Portal");
                if(FeatureGate.hasContraOrdersMonitor())
                    names.addElement("Contra Orders Monitor");
                if(FeatureGate.hasEnltOrdersMonitor())
                    names.addElement("eNLT Orders Monitor");
		if(FeatureGate.hasMarketMaking())
			names.addElement("Market Making");
		if(FeatureGate.hasTerminal()) {
			names.addElement("Terminal");
		}
		if(FeatureGate.hasExtension()) {
			names.addElement("Extension");
		}

		// These three entries are added on every product, regardless of provisioning.
		names.addElement("Internet");
		names.addElement("Yahoo Finance");
		names.addElement("CME Spread Info");
		if (FeatureGate.hasWebApiJsDemo()) {
			names.addElement("Web API JS Demo");
		}
                if (FeatureGate.hasWebApiTests())
                        names.addElement("WebAPI Tests");
                if (FeatureGate.hasQstHub())
                        names.addElement("QST Hub");

		// Development and test builds get three extra entries. The next two are shared with
		// product type 38.
		boolean internal = AppVersion.isDevelOrTest();
		if (internal) {
			names.addElement("Eris SwapBook Quotes");
			names.addElement("Eris Vol & OI");
			names.addElement("Eris Block Trades");
		}
		if (internal || (AppVersion.getProductType() == 38)) {
			names.addElement("Twitter Updates");
			names.addElement("Latest Publication");
		}


		// Both inserts go to the front, so the list starts with "Current Margins" and then "Daily
		// Research".
		if (AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) {
			names.insertElementAt("Daily Research", 0);
			names.insertElementAt("Current Margins", 0);
		}
		return names;
	}

	/**
	 * Returns true when the feature is present. Otherwise it returns whether this is a development
	 * or test build, so a missing feature still passes there.
	 */
	public boolean hasEntitlement(Provisioning provisioning, long flag) {
		if(!provisioning.hasFeature(flag)) {
			return AppVersion.isDevelOrTest();
		}
		return true;
	}


	/**
	 * The front inserts run in reverse of the final order: the list starts with Current Margins,
	 * then Daily Research, then the customer center name, each only when its feature is present.
	 * The market-information entry is always appended at the end.
	 */
	private Vector getDesktopNames() {
		Provisioning p = Provisioning.getInstance();
		Vector names = getAllContentNames();
		if (p.hasFeature(8070450532247928836L))
			names.insertElementAt(customerCenterName,
			                0);
		if(p.hasFeature(8070450532247928840L))
			names.insertElementAt("Daily Research", 0);
		if (p.hasFeature(8070450532247928864L))
			names.insertElementAt("Current Margins", 0);
		names.addElement("Dana Holt's Market Information");
		return names;
	}

	/**
	 * Connect products always get "Connect" at the front of the base list.
	 */
	private Vector getConnectNames() {
		Vector names = getAllContentNames();
		names.insertElementAt("Connect", 0);
		return names;
	}

	/**
	 * Builds on the vision list. Either of two features adds Daily Research, and Current Margins
	 * is inserted ahead of it.
	 */
	private Vector getInfolineNames() {
		Vector names = getVisionNames();
		if (Provisioning.getInstance().hasFeature(8070450532247928840L)
			   	|| Provisioning.getInstance().hasFeature(8070450532247928848L))
			names.insertElementAt("Daily Research", 0);
		if (Provisioning.getInstance().hasFeature(8070450532247928864L))
			names.insertElementAt("Current Margins", 0);
		return names;
	}

	/**
	 * Puts the customer center name at the front of the base list when its feature is present.
	 */
	private Vector getVisionNames() {
		Vector names = getAllContentNames();
		if (Provisioning.getInstance().hasFeature(8070450532247928836L))
			names.insertElementAt(customerCenterName,
			                0);
		return names;
	}

	/**
	 * Filters a fixed list of link-style modules against getNames(). The result keeps this
	 * method's order, not getNames' order, and each name is checked once, so none repeats.
	 */
	public Enumeration getPreferredNames() {
		Vector allNames = getNames();
		Vector result = new Vector();
		String option = "Agricultural Audio Archive";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Daily Research";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Current Margins";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Financial Audio Archive";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Dana Holt's Market Information";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Grains Audio Archive";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = customerCenterName;
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "MAQ Audio Archive";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "QST Weather";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

                option = "RAN Web";
                if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "USDA Grain/Livestock Reports";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Weather";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "QT News";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Eris SwapBook Quotes";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Eris Vol & OI";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Eris Block Trades";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Connect";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Yahoo Finance";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Twitter Updates";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Latest Publication";
		if (allNames.indexOf(option) >= 0) result.addElement(option);

		option = "Web API Demo";
		if (allNames.indexOf(option) >= 0)
			result.addElement(option);
                option = "Web API Quotes Demo";
                if (allNames.indexOf(option) >= 0)
                        result.addElement(option);
                option = "Web API Order Entry Demo";
                if (allNames.indexOf(option) >= 0)
                        result.addElement(option);
                option = "Web API Requests Demo";
                if (allNames.indexOf(option) >= 0)
                        result.addElement(option);
                option = "Web API JS Demo";
                if (allNames.indexOf(option) >= 0)
                        result.addElement(option);
                option = "WebAPI Tests";
                if (allNames.indexOf(option) >= 0)
                        result.addElement(option);
                option = "QST Hub";
                if (allNames.indexOf(option) >= 0)
                        result.addElement(option);

		option = "Internet";
		if (allNames.indexOf(option) >= 0)
			result.addElement(option);
		option = "CME Spread Info";
		if (allNames.indexOf(option) >= 0)
			result.addElement(option);
		// Returns an Enumeration over a Vector made for this call, so no caller can reach another
		// caller's result.
		return result.elements();
	}

	/**
	 * A type is single-instance only when its offline instance limit is exactly 1. That covers the
	 * fixed list in getInstanceLimit and any provisioning limit that comes out as 1.
	 */
	@Override
	public boolean isSimpleContent(String directory) {
		if (getInstanceLimit(directory, false) == 1)
			return true;
		else
			return false;
	}

	/**
	 * Multi-instance types always return false. For single-instance types it scans the opened
	 * panes for one of that type; panes not yet opened do not count.
	 */
	@Override
	public boolean isOpenContent(String directory) {
		if (!isSimpleContent(directory)) return false;
		Iterator iter = getWorkspaceInfo().iterator();
		while (iter.hasNext()) {
			AbstractContentPane pane = (AbstractContentPane) iter.next();
			if (pane.getFrameType().equals(directory))
				return true;
		}
		return false;
	}

	/**
	 * Only the customer center and Indicator Builder are not saveable. Every other name, including
	 * unknown ones, is.
	 */
	@Override
	public boolean isSaveable(String directory) {
		return !(directory.equals(customerCenterName) || directory
		                .equals("Indicator Builder"));
	}

	/**
	 * The module name goes through LargeIconNames.getLargeIconName, and the result is loaded
	 * through IconLoader.
	 */
	public ImageIcon getIcon(String name)
	{
		return IconLoader.loadIcon(LargeIconNames.getLargeIconName(name));
	}


	/**
	 * If the sized load gives no icon, it retries by pixels with the sizes cut toward zero, so
	 * 31.7 becomes 31.
	 */
	public ImageIcon getScaledIcon(String name, float width, float height)
	{
		String iconName = LargeIconNames.getLargeIconName(name);
		ImageIcon imageIcon = IconLoader.loadIconSized(iconName, width, height);

		if (imageIcon == null) {
			imageIcon = IconLoader.loadIconPixels(iconName, (int)width, (int)height);
		}
		return imageIcon;
	}

	/**
	 * The two ifs before the chain stand apart from it. Their names match no later branch, so the
	 * chain leaves their icon names alone.
	 */
	public ImageIcon getSmallIcon(String moduleName) {
		String iconName = null;
		ImageIcon iconImage = null;
		if(moduleName.equals("Algo Trading"))
			iconName = "Algo Trading Small";
		if(moduleName.equals("Spread Matrix"))
			iconName = "Desktop Spread Matrix Small";
		if (moduleName.equals("Charts")) {
			iconName = "Desktop Chart Small";
		} else if (moduleName.equals("P&F Charts")) {
			iconName = "Desktop PFChart Small";
		} else if (moduleName.equals("Spread Charts")) {
			iconName = "Desktop Spread Small";
		} else if (moduleName.equals("Quote Monitor")) {
			iconName = "Desktop Monitor Small";
		} else if (moduleName.equals("Snapshot Quote")) {
			iconName = "Desktop Snapshot Small";
		} else if (moduleName.equals("Ticker")) {
			iconName = "Desktop Ticker Small";
		} else if (moduleName.equals("Trade Blotter")) {
			iconName = "Desktop Trade Blotter Small";
		} else if (moduleName.equals("Trade Ticket")) {
			iconName = "Desktop Trade Ticket Small";
		} else if (moduleName.equals("Show RFQ")) {
			iconName = "Desktop Display RFQ Small";
        } else if (moduleName.equals("Block Trades")) {
            iconName = "Desktop BT Small";
		} else if (moduleName.equals(dataSuiteName)) {
			iconName = "Desktop Data Suite Small";
		} else if (moduleName.equals("Forward Curve")) {
			iconName = "Desktop Forward Curve Small";
		} else if (moduleName.equals("User Defined Strategies")) {
			iconName = "Desktop UDS Small";
		} else if (moduleName.equals("News")) {
			iconName = "Desktop News Small";
		} else if (moduleName.equals("News Cards")) {
			iconName = "Desktop News Cards Small";
		} else if (moduleName.equals("Market Making")) {
                        iconName = "Desktop Market Making Small";
                } else if (moduleName.equals("Account Risk Monitor")) {
                    iconName = "Desktop Account Risk Monitor Small";
                } else if (moduleName.equals("Positions Risk Monitor")) {
                    iconName = "Desktop Positions Risk Monitor Small";
                } else if (moduleName.equals("Client Portal")) {
                    iconName = "Desktop Client Portal Small";
                } else if (moduleName.equals("Contra Orders Monitor")) {
                    iconName = "Desktop Contra Orders Monitor Small";
                } else if (moduleName.equals("eNLT Orders Monitor")) {
                    iconName = "Desktop ENLT Orders Monitor Small";
		} else if (moduleName.equals("Terminal")) {
			iconName = "Desktop Terminal Small";
		} else if (moduleName.equals("Extension")) {
			iconName = "Desktop Extension Small";
		} else if (moduleName.equals("Internet")) {
			iconName = "Internet Small";
		} else if (moduleName.equals("Connect")) {
			iconName = "FCS Connect Small";
		} else if (moduleName.equals("Weather")) {
		    iconName = "Desktop Weather Small";
		} else if (moduleName.equals("QST Weather")) {
                    iconName = "Desktop Weather Small";
		} else if (moduleName.equals("Financial Audio Archive")) {
		    iconName = "Desktop Financial Audio Small";
		} else if (moduleName.equals("QT News")) {
		    iconName = "Desktop LSN News Small";
		} else if (moduleName.equals("Yahoo Finance")) {
		    iconName = "Desktop Yahoo Finance Small";
		} else if (moduleName.equals("Twitter Updates")) {
		    iconName = "Desktop Twitter Updates Small";
		} else if (moduleName.equals("Latest Publication")) {
		    iconName = "Desktop Latest Publications Small";
		} else if (moduleName.equals("Web API Demo")) {
                    iconName = "Desktop Web API Small";
                } else if (moduleName.equals("Web API Quotes Demo")) {
                    iconName = "Desktop Web API Small";
                } else if (moduleName.equals("Web API Order Entry Demo")) {
                    iconName = "Desktop Web API Small";
                } else if (moduleName.equals("Web API Requests Demo")) {
                    iconName = "Desktop Web API Small";
                } else if (moduleName.equals("Web API JS Demo")) {
                    iconName = "Desktop Web API Small";
                } else if (moduleName.equals("WebAPI Tests")) {
                    iconName = "Desktop Web API Small";
                } else if (moduleName.equals("QST Hub")) {
                    iconName = "Desktop QST Hub Small";
		} else if (moduleName.equals("Eris SwapBook Quotes") ||
		           moduleName.equals("Eris Vol & OI") ||
		           moduleName.equals("Eris Block Trades")) {
		    iconName = "Desktop Eris Exchange Small";
		} else if (moduleName.equals("Agricultural Audio Archive")) {
		    iconName = "Desktop Agricultural Audio Small";
		} else if (moduleName.equals("Grains Audio Archive")) {
		    iconName = "Desktop Grains Audio Small";
		} else if (moduleName.equals("USDA Grain/Livestock Reports")) {
		    iconName = "Desktop USDA Grain Reports Small";
		}else if (moduleName.equals("Daily Research")) {
			// For product type 25, three modules (Daily Research, Current Margins and the customer
			// center) use the application's own 16 by 16 icon instead of a named icon.
			if(AppVersion.getProductType() == 25) {
				iconImage = AppIcons.getInstance().getIcon(16, 16);
			} else {
				iconName = "Desktop Daily Research Small";
			}
		} else if(moduleName.equals("Current Margins")) {
			if(AppVersion.getProductType() == 25) {
				iconImage = AppIcons.getInstance().getIcon(16, 16);
			} else {
				iconName = "Desktop Current Margins Small";
			}
		}else if (moduleName.equals("CME Spread Info")) {
			iconName = "Desktop CME Spread Info Small";
		} else if (moduleName.equals("Equity Derivatives")) {
		    iconName = "Desktop Equity Derivatives Small";
		} else if (moduleName.equals("Options")) {
			iconName = "Desktop Options Small";
		} else if (moduleName.equals("Options All Months")) {
			iconName = "Desktop Options - All Months Small";
		} else if (moduleName.equals("Options Chain")) {
			iconName = "Desktop Basic Options Small";
		} else if (moduleName.equals("Quote Pages")) {
			iconName = "Desktop Quotes Page Small";
		} else if (moduleName.equals(commodityFoneName)) {
			iconName = "Desktop Infoline Small";
		} else if (moduleName.equals("Time & Sales")) {
			iconName = "Desktop Time & Sales Small";
		} else if (moduleName.equals("Depth Of Market")) {
			iconName = "Desktop Depth Of Market Small";
		} else if (moduleName.equals("Price Ladder")) {
			iconName = "Desktop Price Ladder Small";
		} else if (moduleName.equals("Dana Holt's Market Information")) {
			iconName = "Desktop Dana Market Info Small";
		} else if (moduleName.equals(customerCenterName)) {
			if(AppVersion.getProductType() == 25) {
				iconImage = AppIcons.getInstance().getIcon(16, 16);
			} else {
				iconName = "Desktop Linn Customer Center Small";
			}
		} else if (moduleName.equals("MAQ Audio Archive"))
		    iconName = "Desktop MAQ Audio Small";
		else if (moduleName.equals("Orders & Positions Monitor"))
		    iconName = "Desktop All Orders Small";
		else if (moduleName.equals("Ticket Entry"))
		    iconName = "Desktop Order Entry Ticket Small";
		else if (moduleName.equals("Orders And Positions"))
		    iconName = "Desktop All Orders Small";
		else if (moduleName.equals("Broker Workstation"))
			iconName = "Desktop Broker Workstation Small";
		else if (moduleName.equals("Account Information"))
		    iconName = "Desktop Account Status Small";
                else if (moduleName.equals("Account Summary"))
                    iconName = "Desktop Account Summary Small";
		else if (moduleName.equals("Account Entitlements"))
			iconName = "Desktop Account Entitlements Small";
		else if (moduleName.equals("Quote Board"))
		    iconName = "Desktop Quote Board Small";
		else if (moduleName.equals("Order Activity Log"))
		    iconName = "Order Activity Log";
		else if (moduleName.equals("E-px"))
		    iconName = "Desktop Epx Small";
	    else if (moduleName.equals("Indicator Builder"))
			iconName = "Desktop Indicator Builder Small";
	    else if (moduleName.equals("Futures Line"))
			iconName = "Desktop Futures Line Small";
	    else if (moduleName.equals("E-quivalents"))
			iconName = "Desktop Eqv Small";
            else if (moduleName.equals("Instrument"))
                iconName = "Desktop Contract Details Small";
            else if (moduleName.equals("Trading Report"))
                    iconName = "Desktop Trades Recap Small";
            else if (moduleName.equals("Trading Summary"))
                    iconName = "Desktop Trades Summary Small";
            else if (moduleName.equals("Event Based Instruments"))
                    iconName = "Desktop Event Based Small";
            else if(moduleName.equals("Equities Monitor"))
            	iconName = "Desktop EQT Monitor Small";
            else if(moduleName.equals("id_trading_algos"))
            	iconName = "Desktop Trading Algos Small";

		// A direct icon from the product-25 branches wins. A name matching no branch gives null,
		// not a default icon.
		if (iconImage != null) return iconImage;
		if (iconName == null) return null;
		return IconLoader.loadIcon(iconName);
	}

	/**
	 * Returns the localized menu label for the module.
	 */
	public String getMenuLabel(String name) {
		// Looks up the "MenuItems" messages by display name, so the key depends on toDisplayName's
		// mapping.
		return Messages.getMessage("MenuItems", toDisplayName(name));
	}

	/**
	 * Returns the localized menu text for the module.
	 */
	public String getMenuText(String name) {
		// Uses the same bundle and the same key as getMenuLabel, so both return the same text.
		return Messages.getMessage("MenuItems", toDisplayName(name));
	}

	@Override
	public KeyActionDescriptor getOption(String name) {
		// Returns null for every name.
		return null;
	}

	/**
	 * Online names start with "_Online__", which frameClosed and createFrame test with startsWith
	 * to spot online panes.
	 */
	public static String toOnlineName(String name) {
		if (name.equals("Block Trades"))
		    return "_Online__Block_Trades_Online";
		if (name.equals("Charts"))
			return "_Online__Online_Charts";
		if (name.equals("Price Ladder"))
		    return "_Online__Online_Price_Ladder";
		if (name.equals("Options Chain"))
			return "_Online__Options_Chain_Online";
		if (name.equals("Orders & Positions Monitor"))
			return "_Online__Orders_And_Positions_Online";
		if (name.equals("Quote Monitor"))
			return "_Online__Quote_Monitor_Online";
		// Types without a fixed id get the prefix plus the type with spaces turned into
		// underscores: "Time & Sales" gives "_Online__Time_&_Sales". The same type always yields
		// the same name.
		return "_Online__" + name.replaceAll(" ", "_");
	}

	@Override
	public String registerName(String type, boolean isOnline) {
		int i = 0;
		String name = null;
		// Online names are fixed per type, so no collision check is made and a second online pane
		// of a type gets the same name.
		if (isOnline)
		{
			name = toOnlineName(type);
		}
		else if (isSimpleContent(type))
		{
			// For a single-instance type whose name is already taken, the type name is returned
			// and no new registration is made.
			if (isNameTaken(type))
			    return type;
			name = type;
		}
		else
		{
			// Multi-instance types get the first free suffix from zero; with Charts_0 and Charts_1
			// taken, the result is Charts_2.
			do {
			    name = type + "_" + String.valueOf(i++);
			} while (isNameTaken(name));
		}
		ResourceDescriptor frameInfo = new ResourceDescriptor(name, type);
		// The descriptor is passed to the OrderStatus task before the name is returned, so a
		// caller gets the name only after invokeAndWait returns.
		SwingUtils.invokeAndWait(new OrderStatus(this, frameInfo));
		return name;
	}

	@Override
	public boolean renameContent(String type, String toType, boolean ignoreTaken) {
		// Either name being null gives false without any other step.
		if (type == null || toType == null)
		    return false;
		// With ignoreTaken false, the call fails when the first argument is a name in use.
		// Otherwise it always returns true after the SyncAdapter task is run.
		if (!ignoreTaken && isNameTaken(type)) {
			return false;
		}
		ResourceDescriptor frameInfo = new ResourceDescriptor(type, toType);
		SwingUtils.invokeAndWait(new SyncAdapter(this, frameInfo));
		return true;
	}

	@Override
	public String allocateStaticName(String type, boolean isOnline) {
		int i = 0;
		String name = null;
		if (isOnline) {
			name = toOnlineName(type);
		} else {
			do {
				// Offline static names carry a "static_" prefix and a free suffix, e.g.
				// "static_Ticker_0", so they never equal a name made by registerName's
				// multi-instance loop.
				name = "static_" + type + "_" + String.valueOf(i++);
			} while (isNameTaken(name));

		}
		ResourceDescriptor frameInfo = new ResourceDescriptor(name, type);
		SwingUtils.invokeAndWait(new ApiBase(this, frameInfo));
		return name;
	}

	/**
	 * Returns the not yet opened frame registered under the given name
	 */
	@Override
	public AbstractContentPane getFrameSettings(String name) {
		// Gives null once frameOpened or frameClosed has removed the name, or if createFrame never
		// stored it.
		return (AbstractContentPane) unloadedFrames.get(name);
	}

	public boolean hasFrame(String name) {
		// Counts only panes not yet opened. An opened pane's name returns false here even though
		// isNameTaken sees it.
		if (unloadedFrames != null) {
			return unloadedFrames.containsKey(name);
		}
		return false;
	}

	@Override
	public void frameOpened(AbstractContentPane frame) {
		// Adding to openedFrames and removing from unloadedFrames keeps each pane in exactly one
		// of the two collections once it is opened.
		openedFrames.addElement(frame);
		unloadedFrames.remove(frame.getFrameName());
	}

	/**
	 * Notify factory that frame with it's frameName is closed
	 */
	@Override
	public void frameClosed(AbstractContentPane frame) {
		// The name prefix decides which count is lowered, matching the prefix test createFrame
		// used when it raised it.
		boolean isOnline = frame.getFrameName().startsWith("_Online__");
		// Only persistent panes are counted, the same rule createFrame applies before it
		// increments, so the counts stay paired.
		if (frame.getSettings().isPersistent())
		    settingsStore.decrement(frame.getFrameType(), isOnline);
		openedFrames.removeElement(frame);
		unloadedFrames.remove(frame.getFrameName());
	}

	final boolean isNameTaken(String name) {
		// Checks both collections, so a name stays taken from createFrame until frameClosed,
		// whether or not the pane was opened.
		if (unloadedFrames.get(name) != null) {
			return true;
		}
		for (int i = 0; i < openedFrames.size(); i++) {
			AbstractContentPane frame = (AbstractContentPane) openedFrames
			                .elementAt(i);
			if (frame.getFrameName().equals(name))
			    return true;
		}
		return false;
	}

	public boolean isReadyToLoad(String name, boolean isOnline) {
		int instanceLimit = getInstanceLimit(name, isOnline);
		// True once the type's count reaches its limit. With limit 1 and one pane counted, it
		// gives true; with an unlimited type (Integer.MAX_VALUE) it is always false.
		return (settingsStore.getCount(name, isOnline) >= instanceLimit);
	}

	/**
	 * True only for names in the allowed list whose limit is zero or less. For example, an online
	 * type outside the six fixed ones has limit 0.
	 */
	private boolean isLoadLimited(String name, boolean isOnline) {
		int instanceLimit = getInstanceLimit(name, isOnline);
		if (isExcluded(name))
			return (instanceLimit <= 0);
		else
			return false;
	}

	public int getInstanceLimit(String name, boolean isOnline) {
		if (isOnline) {
			// Online panes: six types allow one instance and every other type allows none.
			if (name.equals("Charts") || name.equals("Price Ladder") ||
			               name.equals("Options Chain") || name.equals("Orders & Positions Monitor")
			               || name.equals("Quote Monitor") || name.equals("Block Trades"))
			    return 1;
			else
			    return 0;
		} else
		{
			// provisioning limit id of the module
			int limit = 0;
			Provisioning p = Provisioning.getInstance();
			if (name.equals("Charts")) {
				// Charts use provisioning limit id 0 when that limit exists or the charts gate is
				// open; otherwise charts are unlimited.
				if (p.hasLimit(0)
				                || FeatureGate.hasCharts())
				    limit = 0;
				else
				    return Integer.MAX_VALUE;
			} else if (name.equals("P&F Charts")) {
				limit = 2;
			} else if (name.equals("Spread Charts")) {
				limit = 1;
			} else if (name.equals("Quote Monitor")) {
				limit = 4;
			} else if (name.equals("Depth Of Market")) {
				limit = 5;
			} else if (name.equals("Price Ladder")) {
				limit = 6;
			} else if (name.equals("Quote Pages")) {
				limit = 7;
			} else if (name.equals("Options Chain")) {
				limit = 8;
			} else if (name.equals("Weather")) {
			    limit = 9;
			} else if (name.equals("Web API Demo") || name.equals("Web API Quotes Demo") ||
			           name.equals("Web API Order Entry Demo") || name.equals("Web API Requests Demo") ||
			           name.equals("Web API JS Demo") || name.equals("WebAPI Tests") ||
			           name.equals(commodityFoneName)
				|| name.equals("Order Activity Log")
				|| name.equals("Account Information")
				|| name.equals("Account Entitlements")
				|| name.equals("Indicator Builder")
				|| name.equals("Broker Workstation")
				|| name.equals("Futures Line")
				|| name.equals("User Defined Strategies")
				|| name.equals("Trade Ticket")
				|| name.equals("Algo Trading")
				|| name.equals("Connect")
                                || name.equals("QST Weather")
				|| name.equals("Twitter Updates")
				|| name.equals("Latest Publication")
				|| name.equals("CME Spread Info")
				|| name.equals("Contra Orders Monitor")
				|| name.equals("eNLT Orders Monitor")
				|| name.equals("id_trading_algos")
				|| ((name.equals("Options")
				      || name.equals("Options Chain")
				      || name.equals("Options All Months")) && AppVersion
				 .isQtAgMode())
				) {
			    // Fixed single-instance modules. Options and Options All Months join them only in
			    // QtAg mode.
			    return 1;
			} else {
				// Any type not named above has no limit.
				return Integer.MAX_VALUE;
			}

			// The provisioning limit for the id is used as is, except -1, which means no limit.
			// For example, Quote Monitor uses id 4: a limit of 3 gives 3, and -1 gives
			// Integer.MAX_VALUE.
			int newLimit = Provisioning.getInstance().getLimit(limit);
			if (newLimit == -1)
			    newLimit = Integer.MAX_VALUE;
			return newLimit;
		}
	}

	/**
	 * "Empty" always counts as allowed, even when getNames() does not list it.
	 */
	private boolean isExcluded(String name) {
		return (name.equals("Empty") || excludedNames.indexOf(name) >= 0);
	}

	@Override
	public boolean isLoadBlocked(String name, boolean isOnline) {
		// Names outside the allowed list are never blocked, and createFrame then gives them a
		// SettingsPanel placeholder.
		if (!isExcluded(name))
			return false;
		// For an allowed name, blocked is the opposite of ready: with limit 2 and one pane
		// counted, the count is below the limit, so the load is blocked.
		return !isReadyToLoad(name, isOnline);
	}

	public AbstractContentPane openFrame(ResourceDescriptor frameInfo) {
		FrameLoader loader = new FrameLoader(this, frameInfo);
		// The pane is read before finish() is called, and that order is kept.
		AbstractContentPane frame = loader.getPane();
		loader.finish();
		return frame;
	}

	/**
	 * createFrame works out the flags first, then counts a persistent pane. When blocked is false
	 * it returns a placeholder; otherwise it builds the pane for its type. Whatever it returns,
	 * apart from null for an unknown type, is stored in unloadedFrames under the descriptor's
	 * name.
	 */
	AbstractContentPane createFrame(ResourceDescriptor frameInfo) {
		try {
			AbstractContentPane pane = null;
			String type = frameInfo.getDirectory();
			// Online is decided by the name prefix, not by the type.
			boolean isOnline = frameInfo.getName().startsWith("_Online__");
			boolean blocked = isLoadBlocked(type, isOnline);
			boolean ready = isReadyToLoad(type, isOnline);
			boolean limit = isLoadLimited(type, isOnline);

			// Low memory starts the cleaner thread and also forces the placeholder path below.
			boolean lowMemory = !MemoryTool.hasFreeMemory();
			if (lowMemory) MemoryTool.startCleanerThread();
			blocked = blocked && !lowMemory;
			// All four flags are computed before the count is raised, so isReadyToLoad and
			// isLoadBlocked see the count without this pane.
			frameInfo.setFlags(blocked, ready, lowMemory, limit);
			// The count is raised whether the pane ends up real or a placeholder, and frameClosed
			// lowers it on close.
			if (frameInfo.isPersistent())
			{
				settingsStore.increment(type, isOnline);
			}
			// A SettingsPanel stands in for the real pane. It is stored and returned at once, so
			// none of the type checks below run.
			if (!blocked) {
				SettingsPanel reserver = new SettingsPanel(frameInfo, this);
				if (reserver != null)
					unloadedFrames.put(frameInfo.getName(), reserver);
				return reserver;
			}

			// Each type string picks one pane class or one link type. A type that no branch
			// matches leaves pane null; it is then returned without being stored.
			if (type.equals("Quote Monitor")) {
				pane = new QuotesMonitorPanel(frameInfo, this);
			} else if (type.equals("Charts")) {
				pane = new ChartFrame(frameInfo, this);
			} else if (type.equals("P&F Charts")) {
				pane = new OverlayChartPanel(frameInfo, this);
			} else if (type.equals("Spread Charts")) {
				pane = new SpreadChartPanel(frameInfo, this);
			}
			if(type.equals("Spread Matrix"))
				pane = new MimeVoPanel(frameInfo, this);
			else if (type.equals("Snapshot Quote")) {
				pane = new SnapshotPane(frameInfo, this);
			} else if (type.equals("Ticker")) {
				pane = new TickerPanel(frameInfo, this);
			} else if (type.equals("Trade Blotter")) {
				pane = new TabularTradeBlotterPanel(frameInfo,
				                this);
			} else if (type.equals("Trade Ticket")) {
				pane = new TradeTicketFrame(frameInfo, this);
			} else if (type.equals("Show RFQ")) {
				pane = new CVS.rfq.AdvancedPanel(frameInfo, this);
			} else if (type.equals("Block Trades")) {
			    pane = new BlockTradesModule(frameInfo, this);
			} else if (type.equals(dataSuiteName)) {
				pane = new DataSuitePanel(frameInfo, this);
			} else if (type.equals("Forward Curve")) {
				pane = new ForwardCurvePane(frameInfo, this);
			} else if (type.equals("User Defined Strategies")) {
				pane = new UdsContentPane(frameInfo, this);
			} else if (type.equals("E-quivalents")) {
			    pane = new EqvPane(frameInfo, this);
			} else if (type.equals("News")) {
			    pane = new NewsContentPane(frameInfo, this);
			} else if (type.equals("News Cards")) {
				pane = new NewsCardsContentPane(frameInfo, this);
			} else if (type.equals("Market Making")) {
                           pane = new MarketMakingPane(frameInfo, this);
                        } else if (type.equals("Account Risk Monitor")) {
                           pane = new AccountRiskMonitorPanel(frameInfo, this);
                        } else if (type.equals("Positions Risk Monitor")) {
                           pane = new RiskMonitorPanel(frameInfo, this);
                        } else if (type.equals("Client Portal")) {
                           pane = new ClientPortalPanel(frameInfo, this);
                        } else if (type.equals("Contra Orders Monitor")) {
                           pane = new ContraOrderMonitorPanel(frameInfo, this);
                        } else if (type.equals("eNLT Orders Monitor")) {
                           pane = new OrderMonitorPanel(frameInfo, this);
			} else if (type.equals("Terminal")) {
				pane = new Account(frameInfo, this);
			} else if (type.equals("Extension")) {
				pane = new ExtensionPanel(frameInfo, this);
		    } else if (type.equals("Internet")) {
		        LinkType linkType = LinkType.INTERNET;
		        // Internet opens the vision link on product type 21 and the general internet link
		        // on all others.
		        if (AppVersion.getProductType() == 21)
		            linkType = LinkType.VISION;
			pane = LinkLauncher.openLink(linkType, frameInfo, this);
		    } else if (type.equals("Connect")) {
			pane = LinkLauncher.openLink(LinkType.FCS_CONNECT, frameInfo, this);
		    } else if (type.equals("Weather")) {
			pane = LinkLauncher.openLink(LinkType.WEATHER, frameInfo, this);
                    } else if (type.equals("QST Weather")) {
                        pane = LinkLauncher.openLink(LinkType.QST_WEATHER, frameInfo, this);
		    } else if (type.equals("Financial Audio Archive")) {
			pane = LinkLauncher.openLink(LinkType.FINANCIAL, frameInfo, this);
		    } else if (type.equals("Agricultural Audio Archive")) {
		        pane = LinkLauncher.openLink(LinkType.AGRICULTURAL, frameInfo, this);
		    } else if (type.equals("Grains Audio Archive")) {
		        pane = LinkLauncher.openLink(LinkType.GRAINS, frameInfo, this);
		    } else if (type.equals("USDA Grain/Livestock Reports")) {
			pane = LinkLauncher.openLink(LinkType.USDA_GRAIN_REPORTS, frameInfo, this);
		    } else if (type.equals("MAQ Audio Archive")) {
		        pane = LinkLauncher.openLink(LinkType.MAQ_AUDIO, frameInfo, this);
		    } else if (type.equals("QT News")) {
		    	pane = LinkLauncher.openLink(LinkType.LSN_NEWS, frameInfo, this);
		    } else if (type.equals("Eris SwapBook Quotes")) {
		        pane = LinkLauncher.openLink(LinkType.ERIS_SWAPBOOK_QUOTES, frameInfo, this);
		    } else if (type.equals("Eris Vol & OI")) {
		        pane = LinkLauncher.openLink(LinkType.ERIS_VOL_AND_OI, frameInfo, this);
		    } else if (type.equals("Eris Block Trades")) {
		        pane = LinkLauncher.openLink(LinkType.ERIS_BLOCK_TRADES, frameInfo, this);
		    } else if (type.equals("Yahoo Finance")) {
		        pane = LinkLauncher.openLink(LinkType.YAHOO_FINANCE, frameInfo, this);
		    } else if (type.equals("Live Help")) {
		        pane = LinkLauncher.openLink(LinkType.LIVE_HELP, frameInfo, this);
		    } if (type.equals("Twitter Updates")) {
		        pane = LinkLauncher.openLink(LinkType.TWITTER_UPDATES, frameInfo, this);
		    } if (type.equals("Latest Publication")) {
		        pane = LinkLauncher.openLink(LinkType.LATEST_PUBLICATIONS, frameInfo, this);
		    } else if (type.equals("Web API Demo")) {
		        pane = LinkLauncher.openLink(LinkType.WEB_API, frameInfo, this);
		    } else if (type.equals("Web API Quotes Demo")) {
		        pane = LinkLauncher.openLink(LinkType.WEB_API_QUOTES_DEMO, frameInfo, this);
		    } else if (type.equals("Web API Order Entry Demo")) {
		        pane = LinkLauncher.openLink(LinkType.WEB_API_ORDER_ENTRY_DEMO, frameInfo, this);
		    } else if (type.equals("Web API Requests Demo")) {
		        pane = LinkLauncher.openLink(LinkType.WEB_API_REQUESTS_DEMO, frameInfo, this);
		    } else if (type.equals("Web API JS Demo")) {
		        pane = LinkLauncher.openLink(LinkType.WEB_API_JS_DEMO, frameInfo, this);
		    } else if (type.equals("WebAPI Tests")) {
		        pane = LinkLauncher.openLink(LinkType.WEB_API_TESTS, frameInfo, this);
                    } else if (type.equals("QST Hub")) {
                        pane = LinkLauncher.openLink(LinkType.QST_HUB, frameInfo, this);
		    }
		    if (type.equals("CME Spread Info")) {
		    	pane = LinkLauncher.openLink(LinkType.CME_SPREAD_INFO,
							     frameInfo, this);
		    } else if (type.equals("Options")) {
				pane = new OptionsPanel(frameInfo,this);
		    } else if (type.equals("Equity Derivatives")) {
		        pane = new EquityDerivativesView(frameInfo,this);
		    } else if (type.equals("Algo Trading")) {
		        pane = new AlgoTradingPanel(frameInfo,this);
		    } else if (type.equals("Options All Months")) {
				pane = new AllMonthsContentPane(frameInfo,this);
		    } else if (type.equals("Options Chain")) {
			pane = new OptionsBasicPanel(frameInfo,this);
		    } else if (type.equals("Quote Pages")) {
		        pane = new QuotesPagesPane(frameInfo,this);
		    } else if (type.equals(commodityFoneName)) {
			pane = new InfolineWindow(frameInfo,this);
			} else if (type.equals("Time & Sales")) {
				pane = new TimeAndSalesPane(frameInfo, this);
		    } else if (type.equals("Depth Of Market")) {
			pane = new DepthOfMarketModule(frameInfo,this);
		    } else if (type.equals("Price Ladder")) {
		        pane = new PriceLadder(frameInfo,this);
		    } else if (type.equals(customerCenterName) )
			pane = LinkLauncher.openLink(LinkType.LINN_CUSTOMER_CENTER,
							     frameInfo, this);
		    else if (type.equals("Daily Research")) {
		        // When this feature is present, Daily Research opens the premier research link
		        // instead of the standard one.
		        if (Provisioning.getInstance().hasFeature(8070450532247928848L))
		            pane = LinkLauncher.openLink(LinkType.PREMIER_RESEARCH,
		                            frameInfo, this);
		        else    pane = LinkLauncher.openLink(LinkType.DAILY_RESEARCH,
		                            frameInfo, this);
			} else if (type.equals("Current Margins")) {
				pane = LinkLauncher.openLink(LinkType.CURRENT_MARGINS,
				                frameInfo, this);
		    } else if (type.equals("Orders & Positions Monitor"))
		        pane = new OrdersPositionsFrame(frameInfo, this);

			else if (type.equals("Ticket Entry"))
			    pane = new TicketEntryContentPane(frameInfo, this);
			else if (type.equals("Broker Workstation"))
				pane = new BrokerWorkstationFrame(frameInfo, this);
			else if (type.equals("Order Activity Log"))
			    pane = new ActivityLogPanel(frameInfo, this);
			else if (type.equals("Account Information"))
			    pane = new AccountWindow(frameInfo, this);
                        else if (type.equals("Account Summary"))
                            pane = new AccountSummaryModule(frameInfo, this);
		  	else if (type.equals("Account Entitlements"))
			     pane = new EntitlementsPane(frameInfo, this);
			else if (type.equals("Quote Board"))
			     pane = new QuoteBoardPane(frameInfo, this);
			else if (type.equals("Indicator Builder"))
			     pane = new IndicatorBuilderPane(frameInfo, this);
			else if (type.equals("E-px"))
			    pane = new EpxContentPane(frameInfo, this);
			else if (type.equals("Futures Line"))
			    pane = new Element2(frameInfo, this);
			else if (type.equals("Dana Holt's Market Information")) {
				pane = LinkLauncher.openLink(LinkType.IRA_MARKET_INFO,
				                frameInfo, this);
			} else if(type.equals("Instrument")) {
                            pane = new InstrumentContentPane(frameInfo, this);
                        } else if(type.equals("Trading Report")) {
                        	pane = new CVS.trades.recap.AdvancedPanel(frameInfo, this);
                        } else if(type.equals("Trading Summary")) {
                        	pane = new TradingSummaryContentPane(frameInfo, this);
                        } else if(type.equals("Event Based Instruments")) {
                            pane = new EventBasedInstrumentsContentPane(frameInfo, this);
                        } else if(type.equals("Equities Monitor")) {
                            pane = new MonitorContentPane(frameInfo, this);
                        } else if(type.equals("id_trading_algos")) {
                            pane = new TradingAlgosContentPane(frameInfo, this);
                        }else if (type.equals("Empty")) {
			    pane = new SetContentFrame(frameInfo, this);
		    }

			// Only a non-null pane is stored, so an unknown type leaves no name reserved.
			if(pane != null)
				unloadedFrames.put(frameInfo.getName(), pane);
			return pane;
		} catch (Throwable t) {
			// Any Throwable during creation is reported, and a SetContentFrame takes its place
			// under the same name, so the slot is still filled.
			ErrorReporter.report(t, this.getClass(), "create Content Pane for : "
			                + frameInfo);
			SetContentFrame setContentFrame = new SetContentFrame(frameInfo, this);
			if(setContentFrame!=null)
				unloadedFrames.put(frameInfo.getName(), setContentFrame);
			return setContentFrame;
		}
	}

	@Override
	public ObjectListView getWorkspaceInfo() {
		// A new list is filled from openedFrames at call time, so later opens and closes do not
		// alter a result already returned.
		ObjectList resultList = new ObjectList(openedFrames.size());
		for (int i = 0; i < openedFrames.size(); i++)
			resultList.add((AbstractContentPane) openedFrames.elementAt(i));
		return resultList.getView();
	}

	/**
	 * The workspace frames that hold the opened content panes, in opening order.
	 */
	public ObjectListView getFrames() {
		ObjectList resultList = new ObjectList(openedFrames.size());
		for (int i = 0; i < openedFrames.size(); i++) {
			CVS.workspace.WorkspaceFrame frame = ((AbstractContentPane) openedFrames.elementAt(i)).getFrameReference();
			// Panes with no frame reference are skipped, so the result can be shorter than
			// openedFrames.
			if (frame != null)
				resultList.add(frame);
		}
		return resultList.getView();
	}

	/**
	 * Linear search of the opened panes by exact frame name. Panes not yet opened are not found.
	 */
	public AbstractContentPane findOpenFrame(String frameName) {
		try {
			ObjectListView openframes = getWorkspaceInfo();
			for (Iterator it = openframes.iterator(); it.hasNext();) {
				AbstractContentPane content = (AbstractContentPane) it.next();
				if (content != null)
			    	if (content.getFrameName().equals(frameName)) {
						return content;
					}
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, this.getClass(), "");
		}
		// Returns null when nothing matches, and also when the search throws.
		return null;
	}

	/**
	 * Product type 1 and any product for which isQtBased() is true get the first label; all others
	 * get the second.
	 */
	public static String getFoneName() {
		if (AppVersion.getProductType() == 1
		                || AppVersion.isQtBased())
			return "QT Fone";
		else
		    return "eINFOline";
	}


   /*
	* Translation between internal module names and display names.
	*/

	public static String toDisplayName(String internalName) {
		// Most names pass through unchanged. Some mappings apply only under a product or
		// provisioning condition, and unmatched names come back as they are; for example "Ticket
		// Entry" becomes "Order Ticket".
		if (internalName.equals("Quote Monitor"))
		    return "Quote Monitor";
		else if (internalName.equals("Orders And Positions"))
		    return "Orders & Positions";
		else if (internalName.equals("Quote Pages"))
		    return "Fixed Quote Pages";
		else if (internalName.equals("Snapshot Quote"))
		    return "Snapshot Quote";
		else if (internalName.equals("Ticket Entry"))
			return "Order Ticket";
		else if (internalName.equals("Order Activity Log"))
			return "Order Activity Log";
		else if (internalName.equals("Options"))
			return "Advanced Options";
		else if (internalName.equals("Options All Months"))
			return "Options All Months";
		else if (internalName.equals("Options Chain"))
		    return "Options Chain";
		else if (internalName.equals("Price Ladder"))
		    return "Price Ladder";
                else if (internalName.equals("USDA Grain/Livestock Reports") && AppVersion.isQtBased())
                    return "Trade Reports";
                else if (internalName.equals("Weather"))
                    return "QT Weather";
                else if (internalName.equals(commodityFoneName)) {
                	// Returns the product-dependent fone label, which toInternalName maps back to
                	// commodityFoneName.
                	return getFoneName();
				} else if (internalName.equals("Futures Line"))
                    return "Futuresline";
		else if(Provisioning.getInstance().hasFeature(8070450532247928848L)
				&& internalName.equals("Daily Research"))
                           return "Linn Premier Market Information";
		else if(Provisioning.getInstance().hasFeature(8070450532247928864L)
				&& internalName.equals("Current Margins"))
				return "Current Margins";
		else if(internalName.equals("User Defined Strategies"))
			return "Strategy Builder";
		else if(internalName.equals("Account Risk Monitor"))
			return "Account Risk Monitor";
		else if(internalName.equals("Positions Risk Monitor"))
			return "Positions Risk Monitor";
		else if(internalName.equals("Client Portal"))
                    return "Client Portal";
		else if(internalName.equals("Contra Orders Monitor"))
			return "EFRP Orders Monitor";
        else if(internalName.equals("eNLT Orders Monitor"))
            return "eNLT Orders Monitor";
		else if(internalName.equals("Forward Curve"))
			return "Forward Curve";
		else if(internalName.equals(dataSuiteName))
			return "Data Suite";
                else if(internalName.equals("id_trading_algos"))
                    return "id_trading_algos";
		else return internalName;
	}

	public static String toInternalName(String displayName) {
		// Mirrors toDisplayName, so "Order Ticket" gives "Ticket Entry" and "Fixed Quote Pages"
		// gives "Quote Pages". Unknown labels come back unchanged.
		if (displayName.equals("Quote Monitor"))
			return "Quote Monitor";
		else if (displayName.equals("Orders & Positions"))
		    return "Orders And Positions";
		else if (displayName.equals("Fixed Quote Pages"))
		    return "Quote Pages";
		else if (displayName.equals("Snapshot Quote"))
		    return "Snapshot Quote";
		else if (displayName.equals("Order Ticket"))
			return "Ticket Entry";
		else if (displayName.equals("Order Activity Log"))
			return "Order Activity Log";
		else if (displayName.equals("Advanced Options"))
			return "Options";
		else if (displayName.equals("Options All Months"))
			return "Options All Months";
		else if (displayName.equals("Options Chain"))
			return "Options Chain";
		else if (displayName.equals("Price Ladder"))
		    return "Price Ladder";
                else if (displayName.equals("Trade Reports"))
                    return "USDA Grain/Livestock Reports";
                else if (displayName.equals("QT Weather"))
                    return "Weather";
                // Every earlier branch returns, so this plain if is reached only when none of them
                // matched. A second fixed label also maps to commodityFoneName.
                if (displayName.equals(getFoneName()) ||
		                 displayName.equals("Linn-Fone"))
                    return commodityFoneName;
                else if (displayName.equals("Futuresline"))
                    return "Futures Line";
		else if((Provisioning.getInstance().hasFeature(8070450532247928848L))
		        && (displayName.equals("Linn Trade Premier Research") || displayName.equals("Linn Premier Market Information")))
                            return "Daily Research";
		else if((Provisioning.getInstance().hasFeature(8070450532247928864L))
				&& (displayName.equals("Current Margins")))
				return "Current Margins";
		else if(displayName.equals("Strategy Builder"))
			return "User Defined Strategies";
		else if(displayName.equals("Account Risk Monitor"))
				return "Account Risk Monitor";
		else if(displayName.equals("Positions Risk Monitor"))
				return "Positions Risk Monitor";
		else if(displayName.equals("Client Portal"))
			return "Client Portal";
		else if(displayName.equals("EFRP Orders Monitor"))
			return "Contra Orders Monitor";
        else if(displayName.equals("eNLT Orders Monitor"))
            return "eNLT Orders Monitor";
		else if(displayName.equals("Forward Curve"))
				return "Forward Curve";
		else if(displayName.equals("Data Suite"))
				return dataSuiteName;
                else if(displayName.equals("id_trading_algos"))
                    return "id_trading_algos";
		else
			return displayName;
	}

}
