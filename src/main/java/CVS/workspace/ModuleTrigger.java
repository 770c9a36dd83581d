package CVS.workspace;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.GoContract;
import CVS.contract.SessionContract;
import CVS.contract.SyntheticContract;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ContinuationSettings;
import CVS.chart.LookbackLimit;
import CVS.chart.SpreadDescriptor;
import CVS.orderentry.PendingOperation;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ItemDescriptor;
import load.descriptors.TargetDescriptor;

import java.awt.Font;

import javax.swing.JMenuItem;

/**
 * This class handles the logic related to triggering of modules.
 * 
 */
public class ModuleTrigger {

	/**
	 * Members
	 */
	private TriggeringManager context;
	private static ModuleTrigger instance;

	/**
	 * Returns the shared instance.
	 * 
	 * @return the instance
	 */
	public static ModuleTrigger getInstance() {

		if (instance == null) {
			instance = new ModuleTrigger();
		}

		return instance;
	}

	/**
	 * Creates a new ModuleTrigger.
	 */
	private ModuleTrigger() {

		context = TriggeringManager.getInstance();

	}

	/**
	 * Tells whether the given module key can be triggered.
	 * 
	 * @param moduleKey
	 * @return true if the key is triggerable
	 */
	public boolean isTriggerable(String moduleKey) {

		if (moduleKey == "1 Minute" || moduleKey == "5 Minute" || moduleKey == "15 Minute" || moduleKey == "30 Minute"
				|| moduleKey == "60 Minute" || moduleKey == "Daily Chart" || moduleKey == "Weekly Chart"
				|| moduleKey == "Monthly Chart" || moduleKey == "Quarterly Chart" || moduleKey == "Tick Chart"
				|| moduleKey == "Volume Chart" || moduleKey == "Price Change Chart" || moduleKey == "Price Range Chart"
				|| moduleKey == "Options" || moduleKey == "Options Chain" || moduleKey == "Depth Of Market"
				|| moduleKey == "Price Ladder" || moduleKey == "Trade Ticket" || moduleKey == "Equity Derivatives"
				|| moduleKey == "Time & Sales" || moduleKey == "Ticket Entry" || moduleKey == "Orders & Positions Monitor") {
			return true;
		}

		return false;
	}

	/**
	 * Tells whether the given module key is a chart type.
	 * 
	 * @param moduleKey
	 * @return true if the key is a chart type
	 */
	private boolean isChartType(String moduleKey) {

		if (moduleKey == "1 Minute" || moduleKey == "5 Minute" || moduleKey == "15 Minute" || moduleKey == "30 Minute"
				|| moduleKey == "60 Minute" || moduleKey == "Daily Chart" || moduleKey == "Weekly Chart"
				|| moduleKey == "Monthly Chart" || moduleKey == "Quarterly Chart" || moduleKey == "Volume Chart"
				|| moduleKey == "Price Change Chart" || moduleKey == "Price Range Chart" || moduleKey == "Tick Chart") {
			return true;
		}

		return false;
	}

	/**
	 * Creates a menu item for the given module key.
	 * 
	 * @param moduleKey
	 * @return the menu item
	 */
	public JMenuItem createMenuItem(String moduleKey) {

		JMenuItem menuItem;
		String menuTitle;

		if (isTriggerable(moduleKey)) {

			Object identifierKey = null;

			// chart entries are localized from the Charts messages, all others from MenuItems
			if (isChartType(moduleKey))
				menuTitle = Messages.getMessage("Charts", moduleKey);
			else
				menuTitle = Messages.getMessage("MenuItems", moduleKey);

			Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

			menuItem = new JMenuItem(menuTitle);

			menuItem.setFont(plainFont);
			// The raw module key, not the localized title, is the action command, so listeners can
			// pass it straight to the trigger methods.
			menuItem.setActionCommand(moduleKey);

		} else {

			menuItem = new JMenuItem("Error");
		}

		return menuItem;

	}

	/**
	 * Triggers the module for the given contract.
	 * 
	 * @param frameId
	 * @param contract
	 */
	public void triggerWithData(String frameId, Contract contract) {
		triggerWithDataFlag(frameId, contract, false);
	}

	/**
	 * Triggers the module for the given contract.
	 * 
	 * @param chng_period
	 *            opens a day chart instead of the frame's own period
	 */
	public void triggerWithDataFlag(String frameId, Contract contract, boolean chng_period) {

		if (contract != null) {
			triggerModule(frameId, new ContractLoadDescriptor(contract), chng_period);
		} else {
			triggerModule(frameId, (Descriptor) null, chng_period);
		}

	}

	/**
	 * Triggers the module for the given series.
	 * 
	 * @param frameId
	 * @param series
	 */
	public void triggerWithSeries(String frameId, PendingOperation series) {

		if (series != null) {
			triggerWithModule(frameId, new ItemDescriptor(series));
		} else {
			triggerWithModule(frameId, (Descriptor) null);
		}

	}

	/**
	 * Triggers the module with the given descriptor.
	 * 
	 * @param frameId
	 * @param descriptor
	 */
	public void triggerWithModule(String frameId, Descriptor descriptor) {
		triggerModule(frameId, descriptor, false);
	}

	/**
	 * Triggers the module with the given descriptor.
	 * 
	 * @param frameId
	 * @param descriptor
	 * @param chng_period
	 */
	public void triggerModule(String frameId, Descriptor descriptor, boolean chng_period) {

		boolean moduleOpen = false;

		if (!isTriggerable(frameId)) {

			ErrorReporter.report(new Throwable(), this.getClass(), "Module not triggered " + frameId
					+ " because frame id not found as triggable");

			return;
		}

		if (descriptor != null) {
			String windowKey = getModuleType(frameId);

			if (windowKey == null) {
				return;
			}

			// Only contract loads on a chart key go through openChart to build the period. Other
			// descriptors on a chart key open the Charts window with the descriptor as given.
			if (windowKey == "Charts" && descriptor instanceof ContractLoadDescriptor) {
				openChart(frameId, (ContractLoadDescriptor) descriptor, chng_period);
			} else {
				context.openWindowWith(windowKey, descriptor);
			}

			moduleOpen = true;

		}

		if (moduleOpen == false) {
			ErrorReporter.report(new Throwable(), this.getClass(), "Module not triggered " + frameId);
		}

	}

	/**
	 * Opens a chart for the contract of the descriptor.
	 * 
	 * @param frameId
	 * @param descriptor
	 * @param chng_period
	 */
	private void openChart(String frameId, ContractLoadDescriptor descriptor, boolean chng_period) {

		// get the contract
		Contract contract = descriptor.getContract();
		ChartRequest request = null;
		// With chng_period the frame's own chart type is ignored, and a one-day chart is opened.
		if (chng_period) {
			// open as a day chart
			int size = 1;
			String period = "day";
			LookbackLimit chartSettings = ChartFactory.buildPeriod(period, size);
			request = newChartRequest(contract, period, size, chartSettings);
		} else {
			request = buildChartRequest(frameId, contract);
		}

		// open the chart
		launchChart(request);

	}

	/**
	 * Opens the chart window for the request, resolving synthetic contracts first.
	 * 
	 * @param request
	 */
	private void launchChart(ChartRequest request) {

		if (request == null) {
			return;
		}

		Contract contract = request.symbol;
		if (contract == null) {
			return;
		}

		// A synthetic spread, yield or packed strategy is replaced by its underlying contract
		// before the formula check. If the conversion returns null, the original contract is kept.
		ContractFactory factory = ContractFactory.getInstance();

		if (factory.isSynthSpread(contract)) {
			SyntheticContract synthetic = factory.asSynthSpread(contract);
			if (synthetic != null) {
				contract = synthetic.getBaseContract();
			}
		} else if (factory.isSynthYield(contract)) {
			GoContract yield = factory.asSynthYield(contract);
			if (yield != null) {
				contract = yield.getBaseContract();
			}
		} else if (factory.isSynthPackedStrategy(contract)) {
			SessionContract packed = factory.asSynthPackedStrategy(contract);
			if (packed != null) {
				contract = packed.getContract();
			}
		}

		// Formula contracts open a spread chart only while spread charts are enabled. Otherwise
		// they fall through to the ordinary Charts window.
		if (factory.isFormula(contract) && FeatureGate.areSpreadChartsEnabled()) {

			SpreadDescriptor descriptor = new SpreadDescriptor(contract.toString(), request.period, request.size,
					request.chartSettings);

			String resType = descriptor.getResType();

			// A weekly spread with no roll settings and legs on different symbols is rebuilt with
			// explicit continuation settings.
			if (descriptor.getRollSettings() == null && resType.equals("week") && !descriptor.isSameSymbolLegs()) {
				ContinuationSettings continuationSettings = new ContinuationSettings(true, 0, false, false);
				descriptor = new SpreadDescriptor(contract.toString(), request.period, request.size,
						request.chartSettings, continuationSettings);
			}

			TargetDescriptor moduleDescriptor = new TargetDescriptor(descriptor);

			context.openWindowWith("Spread Charts", moduleDescriptor);
		} else {

			ChartDescriptor descriptor = new ChartDescriptor(contract.toString(), request.period, request.size,
					request.chartSettings);

			TargetDescriptor moduleDescriptor = new TargetDescriptor(descriptor);

			context.openWindowWith("Charts", moduleDescriptor);

		}

	}

	/**
	 * Maps a module key to the window key to open.
	 * 
	 * @param moduleKey
	 * @return the window key, or null if none matches
	 */
	private String getModuleType(String moduleKey) {

		String windowKey;

		if (moduleKey == "1 Minute" || moduleKey == "5 Minute" || moduleKey == "15 Minute" || moduleKey == "30 Minute"
				|| moduleKey == "60 Minute" || moduleKey == "Daily Chart" || moduleKey == "Weekly Chart"
				|| moduleKey == "Monthly Chart" || moduleKey == "Quarterly Chart" || moduleKey == "Volume Chart"
				|| moduleKey == "Price Change Chart" || moduleKey == "Price Range Chart" || moduleKey == "Tick Chart") {
			windowKey = "Charts";
		} else if (moduleKey == "Options") {
			windowKey = "Options";
		} else if (moduleKey == "Options Chain") {
			windowKey = "Options Chain";
		} else if (moduleKey == "Depth Of Market") {
			windowKey = "Depth Of Market";
		} else if (moduleKey == "Price Ladder") {
			windowKey = "Price Ladder";
		} else if (moduleKey == "Trade Ticket") {
			windowKey = "Trade Ticket";
		} else if (moduleKey == "Time & Sales") {
			windowKey = "Time & Sales";
		} else if (moduleKey == "Ticket Entry") {
			windowKey = "Ticket Entry";
		} else if (moduleKey == "Orders & Positions Monitor") {
			windowKey = "Orders & Positions Monitor";
		} else if (moduleKey == "Equity Derivatives") {
			windowKey = "Equity Derivatives";
		} else {
			windowKey = null;
		}

		return windowKey;

	}

	/**
	 * Builds the chart request matching the frame id.
	 * 
	 * @param frameId
	 * @param contract
	 * @return the request, or null without a contract
	 */
	private ChartRequest buildChartRequest(String frameId, Contract contract) {

		if (contract == null) {
			return null;
		}

		String symbol = contract.toString();

		// Returns null for a contract whose toString is null. launchChart then opens nothing.
		if (symbol == null) {
			return null;
		}

		String period = "";
		String resType;
		int size = 0;

		if (frameId.equals("Daily Chart")) {
			resType = "day";
		} else if (frameId.equals("Weekly Chart")) {
			resType = "week";
		} else if (frameId.equals("Monthly Chart")) {
			resType = "month";
		} else if (frameId.equals("Quarterly Chart")) {
			resType = "quarterly";
		} else if (frameId.equals("Tick Chart")) {
			resType = "tick";
		} else if (frameId.equals("Volume Chart")) {
			// The volume, price change and price range charts carry fixed default sizes, for
			// example "Volume Chart" gives ("volume", 100). Day to quarterly and tick keep size 0.
			resType = "volume";
			size = 100;
		} else if (frameId.equals("Price Change Chart")) {
			resType = "pchange";
			size = 89;
		} else if (frameId.equals("Price Range Chart")) {
			resType = "prange";
			size = 5;
		} else {
			resType = "intraday";
			if (frameId.equals("1 Minute")) {
				size = 1;
			} else if (frameId.equals("5 Minute")) {
				size = 5;
			} else if (frameId.equals("15 Minute")) {
				size = 15;
			} else if (frameId.equals("30 Minute")) {
				size = 30;
			} else if (frameId.equals("60 Minute")) {
				size = 60;
			}
		}

		LookbackLimit chartSettings = ChartFactory.buildPeriod(resType, size);

		return newChartRequest(contract, resType, size, chartSettings);

	}

	/**
	 * Creates a new chart request.
	 * 
	 * @param contract
	 * @param period
	 * @param size
	 * @param chartSettings
	 * @return the request
	 */
	private ChartRequest newChartRequest(Contract contract, String period, int size, LookbackLimit chartSettings) {

		ChartRequest request = new ChartRequest(this, contract, period, size, chartSettings);

		return request;

	}

}
