/*
 * Hosts the Options window: it builds an OptionsContentPane, sends menu commands, toggles,
 * contract descriptors and settings to it, and opens chart windows for chosen contracts.
 * createContentPanel must run first, because almost every other method uses contentPanel without a
 * null check; it also registers this panel as a listener on the UDS builder and the charts
 * listener, and destroy removes both. The toolbar's "Refresh Greeks" state and the data path
 * follow the "id_update_greeks" setting each time initToolBar runs. The UDS builder and What If
 * callbacks check one of the two actions and enable or disable the other, so the two modes are
 * never both on.
 */
package CVS.ui.options;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.options.ChartOptions;
import CVS.chart.LookbackLimit;
import CVS.whatif.WhatIfListener2;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.WorkspaceFrame;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.KeyStrokes;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.UndoManager;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;
import load.descriptors.TargetDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Serves as both component registrar and UDS and what-if listener; onStart, onReset2, onEnable and
 * onDisable flip the "id_build_uds" and "What If Calculator" actions in opposite directions.
 */
public class OptionsPanel extends AbstractContentPane
	implements ComponentRegistrar, UdsCallbacks, QuoteListener, WhatIfListener2
{
	/**
	 * Null until createContentPanel runs; only getDefaultSelection, onReset, setActiveTab and
	 * destroy guard against that.
	 */
	private OptionsContentPane contentPanel;

	/**
	 * Constructor
	 * @param desc resource descriptor
	 * @param settingsStore resource settings store
	 */
	public OptionsPanel(ResourceDescriptor desc, SettingsStore settingsStore)
	{
		super(desc, settingsStore);
		// The default window size is looked up by the localized "Options" menu item text.
		Dimension size = TriggeringManager.getInstance().getDefaultSize(Messages.getMessage("MenuItems", "Options"));
		setDefaultSize(size.width, size.height);
	}

	@Override
	protected void beforeLayout()
	{
	}

	/**
	 * This method is called when a new main panel should be created
	 * @return main panel as JComponent
	 */
	@Override
	protected JComponent createContentPanel()
	{
		// This panel is passed in both constructor positions, then added to the west panel and
		// charts listener; destroy removes exactly these two registrations.
		contentPanel = new OptionsContentPane(this, this);
		contentPanel.getWestPanel().addListener(this);
		contentPanel.getChartsListener().addListener(this);
		return contentPanel;
	}

	/**
	 * Window event handler
	 */
	@Override
	protected void handleCommand(String command)
	{
		// Commands are matched by exact string in order; "Go to tab N" selects zero-based index
		// N-1, so "Go to tab 10" (Alt+0) selects index 9. Anything unmatched goes to the
		// superclass handler.
		if (command.equals("Go to next tab"))
			contentPanel.nextTab();
		else if (command.equals("Go to previous tab"))
			contentPanel.previousTab();
		else if (command.equals("Go to tab 1"))
			contentPanel.selectTab(0);
		else if (command.equals("Go to tab 2"))
			contentPanel.selectTab(1);
		else if (command.equals("Go to tab 3"))
			contentPanel.selectTab(2);
		else if (command.equals("Go to tab 4"))
			contentPanel.selectTab(3);
		else if (command.equals("Go to tab 5"))
			contentPanel.selectTab(4);
		else if (command.equals("Go to tab 6"))
			contentPanel.selectTab(5);
		else if (command.equals("Go to tab 7"))
			contentPanel.selectTab(6);
		else if (command.equals("Go to tab 8"))
			contentPanel.selectTab(7);
		else if (command.equals("Go to tab 9"))
			contentPanel.selectTab(8);
		else if (command.equals("Go to tab 10"))
			contentPanel.selectTab(9);
		else if (command.equals("Increase font size"))
		{
			// Font size changes go through onPrepare/onUpdate and record a before/after pair of
			// FrameVisibilityTask objects with the undo manager; decrease uses the reverse flag
			// order.
			FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(before, after);
		}
		else if (command.equals("Decrease font size"))
		{
			FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(), true);
			onUpdate();
			FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(before, after);
		}
		else if (command.equals("Preferences"))
		{
			// The properties dialog may change "id_update_greeks", so the toolbar and greeks data
			// path are recomputed right after it.
			contentPanel.showFrameProperties();
			initToolBar();
		}
		else if (command.equals("New Chart"))
		{
			ObjectListView selected = contentPanel.getSelectedContractKeys();
			if (selected != null && selected.size() > 0)
			{
				// Chart type code 2 maps to "day" in createChartData, so the interval comes from
				// the matching "day" step size.
				int databaseInterval = ChartOptions.getStepSize("day");
				// Exactly two selected contracts open paired chart windows; one, or three or more,
				// open a separate chart window per contract.
				if (selected.size() == 2)
				{
					ContractFactory contractFactory = ContractFactory.getInstance();
					Contract first = contractFactory.findContract((String)selected.first());
					Contract second = contractFactory.findContract((String)selected.last());
					// the last selected contract is passed as the primary chart
					onQuoteUpdate(second, first, (byte)2, databaseInterval);
				}
				else
				{
					// Keys are cast to String; each is resolved through the contract factory, and
					// a null result simply yields no chart in onQuoteUpdate.
					for (int i = 0; i < selected.size(); i++)
					{
						String key = (String)selected.get(i);
						Contract contract = ContractFactory.getInstance().findContract(key);
						onQuoteUpdate(contract, null, (byte)2, databaseInterval);
					}
				}
			}
			else
			{
				// Reached when the selection is null or empty.
				String msg = "Cannot trigger a chart for this contract";
				new MessageWindow(msg, MessageWindow.warningLevel).show(CVSApplication.getInstance().getActiveWindow2(), "Invalid Contract", false);
			}
		}
		else if (command.equals("Contract Details"))
		{
			ContractFactory factory = ContractFactory.getInstance();
			Contract selectedContract = contentPanel.getContract();
			if (selectedContract != null)
			{
				// A non-future contract is replaced by a future built from its instrument, pricing
				// and settings before the details dialog is shown.
				if (!factory.isFuture(selectedContract))
					selectedContract = factory.createFuture(selectedContract.getInstrument(), selectedContract.getPricing(), selectedContract.getSettings());
				ContractDetailsDialog details = new ContractDetailsDialog(selectedContract);
				details.show(CVSApplication.getInstance().getActiveWindow2(), selectedContract.getName(), true);
				// The dialog is destroyed once show returns.
				details.destroy();
			}
			else
				new MessageWindow("No contract selected", MessageWindow.warningLevel)
					.show(CVSApplication.getInstance().getActiveWindow2(), "Invalid Contract", false);
		}
		else if (command.equals("Selection mode"))
		{
			contentPanel.resetData();
		}
		else if (command.equals("Volatility Skew"))
			contentPanel.showSkewWindow();
		else if (command.equals("Options Calculator"))
			contentPanel.launchOptionsCalculator();
		else if (command.equals("Send Email"))
			contentPanel.sendChart();
		else if (command.equals("id_export_to_excel"))
			contentPanel.exportToExcel(getTitle2());
		else if (command.equals("Print"))
			contentPanel.printChart();
		else if (command.equals("Live Link Excel"))
			contentPanel.refreshData();
		else if (command.equals("Clone Implied Vollatilities"))
		{
			// "Clone Calls" uses false and "Clone Puts" uses true as the first flag, so this pair
			// clones both sides; the second flag is true only for the previous-session variant.
			contentPanel.setGreekFlags(false, false);
			contentPanel.setGreekFlags(true, false);
		}
		else if (command.equals("Clone Previous Session Implied Vollatilities"))
		{
			contentPanel.setGreekFlags(false, true);
			contentPanel.setGreekFlags(true, true);
		}
		else if (command.equals("Clone Calls Implied Vollatilities"))
			contentPanel.setGreekFlags(false, false);
		else if (command.equals("Clone Puts Implied Vollatilities"))
			contentPanel.setGreekFlags(true, false);
		else if (command.equals("Clear User Volatilities"))
			contentPanel.refreshBoard();
		else if (command.equals("id_clone_days_to_expiration"))
		{
			contentPanel.setDisplayFlag(true);
			contentPanel.setDisplayFlag(false);
		}
		else if (command.equals("Refresh Greeks"))
			contentPanel.clearSnapshot();
		else if (command.equals("Copy to clipboard"))
			contentPanel.printSelection();
		else if (command.equals("Publish"))
			dispatchFrameEvent();
		else
			super.handleCommand(command);
	}

	/**
	 * Window toggle event handler
	 */
	@Override
	protected void onSelectionChanged(String command, boolean selected)
	{
		if (command.equals("What If Calculator"))
		{
			contentPanel.getChartsListener().setActive(selected);
			contentPanel.refreshTabs();
		}
		else if (command == "id_build_uds")
		{
			// Returns early when the builder already matches the requested state, so a repeated
			// event does not toggle it twice.
			UdsBuilder panel = contentPanel.getWestPanel();
			if (panel.isActive() == selected)
				return;
			if (selected)
				panel.toggle();
			else
				panel.deactivate();
			// Tabs are refreshed after either activation or deactivation.
			contentPanel.refreshTabs();
		}
		else
			super.onSelectionChanged(command, selected);
	}

	/**
	 * Handle content -> settings
	 */
	@Override
	protected void refreshContent()
	{
		contentPanel.setSettingsName(getSettings().getFileName());
	}

	/**
	 * Handle content -> settings file (Save Settings, a frame's backup)
	 */
	@Override
	public void updateContent()
	{
		contentPanel.saveSettingsAs(getSettings().getFileName());
	}

	/**
	 * Handle settings file -> content, before the frame is set up
	 */
	@Override
	public void saveContent()
	{
		contentPanel.loadSettingsNamed(getSettings().getFileName());
	}

	/**
	 * Load content
	 */
	@Override
	public void loadContent()
	{
		contentPanel.resetToDefaults();
	}

	/**
	 * Update content
	 */
	@Override
	protected void setupContent()
	{
		// Setup order: refresh the pane, apply the greeks toolbar state, set the model status
		// text, refresh the status bar, then match the What If check to the saved visibility; a
		// failure in that last step is reported and setup still completes.
		contentPanel.refreshAll();
		initToolBar();
		refresh();
		buildMenus();
		try
		{
			boolean toggle = contentPanel.getSettings().getWhatIfSettings().isVisible();
			actionModel.setActionChecked("What If Calculator", toggle);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "force what-if toggle on the settings position");
		}
	}

	private void buildMenus()
	{
		contentPanel.refreshStatusBar();
	}

	@Override
	public byte getTraversalMode()
	{
		return 0;
	}

	@Override
	public void onContractReplaced(Contract contract, Contract newContract)
	{
		// Exceptions from the content pane are reported and swallowed here and in the other
		// contract accessors, so callers never see them.
		try
		{
			contentPanel.onContractChanged(contract, newContract);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options - replace active contract");
		}
	}

	@Override
	public void replaceContracts(Hashtable contracts)
	{
		try
		{
			contentPanel.applySelection(contracts);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options - replace active contracts");
		}
	}

	@Override
	public Contract getCurrentContract()
	{
		try
		{
			// Returns null unless exactly one contract is active.
			if (!contentPanel.hasSingleContract())
				return null;
			return contentPanel.getContract();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options - get active contract");
			return null;
		}
	}

	@Override
	public ObjectListView getContractList()
	{
		try
		{
			return contentPanel.getContracts();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options - get active contracts");
			return null;
		}
	}

	@Override
	protected void onActiveEvent(ModuleConfig content)
	{
		// The cast fails with ClassCastException for any ModuleConfig other than ThemeOptions;
		// onInactiveEvent casts the same way.
		contentPanel.applyColorScheme((ThemeOptions)content);
	}

	@Override
	protected void onInactiveEvent(ModuleConfig contentClass)
	{
		contentPanel.saveColorScheme((ThemeOptions)contentClass);
	}

	@Override
	public ModuleConfig createContentFor(String tag)
	{
		return contentPanel.getColorScheme(tag);
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;
		try
		{
			if (contentPanel != null)
			{
				// Listeners are removed before dispose; any throwable is reported and
				// super.destroy still runs.
				contentPanel.getChartsListener().removeListener(this);
				contentPanel.getWestPanel().removeListener(this);
				contentPanel.dispose();
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
		super.destroy();
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		contentPanel.setLeftFrozen(visible);
	}

	@Override
	public boolean isDirty()
	{
		return contentPanel.isLeftFrozen();
	}

	@Override
	public void onActiveChanged(boolean active)
	{
		contentPanel.setRightFrozen(active);
	}

	/** @noinspection InstanceofConcreteClass*/
	@Override
	protected void onAddAction(Descriptor desc)
	{
		if (desc == null)
			return;
		if (canClose())
			return;
		try
		{
			// Only contract descriptors are loaded; other types are reported, yet the frame
			// descriptor below is still set.
			if (desc instanceof ContractLoadDescriptor)
			{
				Contract contract = ((ContractLoadDescriptor)desc).getContract();
				// The contract is wrapped in an option chain descriptor; the first flag is true
				// here and false in register.
				OptionChainDescriptor oa = new OptionChainDescriptor(contract);
				// The first flag is true for adding; register passes false for the same
				// contract.
				contentPanel.loadContractWithFlags(oa, true, true, false);
			}
			else
				ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), getClass(), "loadDescriptor: " + desc);
			WorkspaceFrame client = getFrame();
			if (client != null)
				client.setDescriptor(desc);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "loadDescriptor: " + desc);
		}
	}

	/** @noinspection InstanceofConcreteClass*/
	@Override
	public void register(Descriptor desc)
	{
		if (desc == null)
			return;
		if (canClose())
			return;
		try
		{
			// Contract and model descriptors both resolve to a contract wrapped in an option chain
			// descriptor.
			if (desc instanceof ContractLoadDescriptor)
			{
				Contract contract = ((ContractLoadDescriptor)desc).getContract();
				OptionChainDescriptor oa = new OptionChainDescriptor(contract);
				contentPanel.loadContractWithFlags(oa, false, true, false);
			}
			else if (desc instanceof AccountLoadDescriptor)
			{
				// Account descriptors return before the frame descriptor is updated.
				return;
			}
			else if (desc instanceof ModelDescriptor)
			{
				Contract contract = ((ModelDescriptor)desc).getModel().getContract();
				OptionChainDescriptor oa = new OptionChainDescriptor(contract);
				contentPanel.loadContractWithFlags(oa, false, true, false);
			}
			else
				ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), getClass(), "loadDescriptor: " + desc);
			WorkspaceFrame client = getFrame();
			if (client != null)
				client.setDescriptor(desc);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "loadDescriptor: " + desc);
		}
	}

	/**
	 * Opens chart windows for the given contracts
	 */
	@Override
	public void onQuoteUpdate(Contract first, Contract second, byte charType, int intervalType)
	{
		try
		{
			// Each non-null contract gets a descriptor; both present opens paired windows, one
			// opens a single window, none opens nothing. Example: "New Chart" with keys [A, B]
			// calls this with (B, A), so data1 is A, data0 is B, and A's descriptor is passed
			// first to openPairedWindows.
			ChartDescriptor data0 = null;
			ChartDescriptor data1 = null;
			if (first != null)
				data0 = createChartData(first, charType, intervalType);
			if (second != null)
				data1 = createChartData(second, charType, intervalType);
			if (data1 != null && data0 != null)
			{
				TargetDescriptor desc1 = new TargetDescriptor(data1);
				TargetDescriptor desc0 = new TargetDescriptor(data0);
				TriggeringManager.getInstance().openPairedWindows("Charts", desc1, "Charts", desc0);
			}
			else if (data1 != null)
			{
				TargetDescriptor desc1 = new TargetDescriptor(data1);
				TriggeringManager.getInstance().openWindowWith("Charts", desc1);
			}
			else if (data0 != null)
			{
				TargetDescriptor desc0 = new TargetDescriptor(data0);
				TriggeringManager.getInstance().openWindowWith("Charts", desc0);
			}
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Trigger chart");
		}
	}

	/**
	 * Builds a chart descriptor for the contract
	 */
	private ChartDescriptor createChartData(Contract contract, byte charType, int intervalType)
	{
		// A null symbol yields a null descriptor, which onQuoteUpdate treats as no chart.
		String symbol = contract.toString();
		if (symbol == null)
			return null;
		else
		{
			String type = "";
			// Codes 0 to 8 map to type names, e.g. 2 becomes "day"; any other code keeps the
			// initial value and is still passed to ChartFactory.buildPeriod.
			switch (charType)
			{
				case 0:
					type = "tick";
					break;
				case 1:
					type = "intraday";
					break;
				case 2:
					type = "day";
					break;
				case 3:
					type = "week";
					break;
				case 4:
					type = "month";
					break;
				case 5:
					type = "quarterly";
					break;
				case 6:
					type = "volume";
					break;
				case 7:
					type = "pchange";
					break;
				case 8:
					type = "prange";
					break;
			}
			LookbackLimit period = ChartFactory.buildPeriod(type, intervalType);
			return new ChartDescriptor(symbol, type, intervalType, period);
		}
	}

	@Override
	public ObjectListView getDefaultSelection()
	{
		// Null before the content pane exists.
		return (contentPanel != null) ? contentPanel.getFocusComponents() : null;
	}

	@Override
	protected void registerKeyActions()
	{
		// Super's bindings are registered first; Alt+1 through Alt+9 select tabs 1 to 9, Alt+0
		// selects tab 10, and Alt+PageUp/PageDown move to the previous or next tab.
		super.registerKeyActions();
		registerKeyBinding(KeyStrokes.alt1.getKeyCode(), KeyStrokes.alt1.getModifiers(), "Go to tab 1");
		registerKeyBinding(KeyStrokes.alt2.getKeyCode(), KeyStrokes.alt2.getModifiers(), "Go to tab 2");
		registerKeyBinding(KeyStrokes.alt3.getKeyCode(), KeyStrokes.alt3.getModifiers(), "Go to tab 3");
		registerKeyBinding(KeyStrokes.alt4.getKeyCode(), KeyStrokes.alt4.getModifiers(), "Go to tab 4");
		registerKeyBinding(KeyStrokes.alt5.getKeyCode(), KeyStrokes.alt5.getModifiers(), "Go to tab 5");
		registerKeyBinding(KeyStrokes.alt6.getKeyCode(), KeyStrokes.alt6.getModifiers(), "Go to tab 6");
		registerKeyBinding(KeyStrokes.alt7.getKeyCode(), KeyStrokes.alt7.getModifiers(), "Go to tab 7");
		registerKeyBinding(KeyStrokes.alt8.getKeyCode(), KeyStrokes.alt8.getModifiers(), "Go to tab 8");
		registerKeyBinding(KeyStrokes.alt9.getKeyCode(), KeyStrokes.alt9.getModifiers(), "Go to tab 9");
		registerKeyBinding(KeyStrokes.alt0.getKeyCode(), KeyStrokes.alt0.getModifiers(), "Go to tab 10");
		registerKeyBinding(KeyStrokes.altPageUp.getKeyCode(), KeyStrokes.altPageUp.getModifiers(), "Go to previous tab");
		registerKeyBinding(KeyStrokes.altPageDown.getKeyCode(), KeyStrokes.altPageDown.getModifiers(), "Go to next tab");
	}

	public void applySettings(OptionsSettings settings)
	{
		try
		{
			// Greeks loading is suspended while settings are applied; the finally block turns it
			// back on even when applying throws.
			contentPanel.getSettings().getGreeksSettings().setLoadDisabled(true);
			contentPanel.applySettings(settings);
			initToolBar();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options - setSettings()");
		}
		finally
		{
			contentPanel.getSettings().getGreeksSettings().setLoadDisabled(false);
		}
	}

	private void initToolBar()
	{
		// refresh greeks action
		try
		{
			// When automatic greeks updates are on, "Refresh Greeks" is disabled and data is
			// fetched; when off, the action is enabled and charts are reloaded instead.
			boolean toggle = contentPanel.getSettings().getGeneralSettings().getBoolean("id_update_greeks");
			// The action model can be null, so the enable step is skipped but the data path still
			// runs.
			if (getActionModel() != null)
				getActionModel().setActionEnabled("Refresh Greeks", !toggle);
			if (toggle)
				contentPanel.fetchData();
			else
				contentPanel.reloadCharts();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options - updateGreeks()");
		}
	}

	@Override
	public void setGround(ColorRole bg)
	{
		// The glass pane covers the window during the color change unless already shown, and is
		// hidden afterwards only when isInteractive() is true.
		if (!isGlassActive())
			showGlassPane();
		super.setGround(bg);
		// BACK maps to the background slot; every other role maps to the foreground slot.
		ColorSlot sg = bg == ColorRole.BACK ? ColorSlot.BACK : ColorSlot.FORE;
		contentPanel.setLayer(sg);
		if (isInteractive())
			hideGlassPane();
	}

	/**
	 * Update time basis
	 */
	@Override
	public void onContractEvent(TimeBasis timeBasis)
	{
		try
		{
			// Only Exception is caught here, so an Error propagates to the caller, unlike the
			// Throwable handlers elsewhere.
			contentPanel.updateQuotes(timeBasis);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	@Override
	public XmlNode createPublishData()
	{
		// Publishes the pane's settings as XML; onActiveEvent(XmlNode) reads the same form back.
		return contentPanel.getSettingsXml();
	}

	@Override
	protected void onActiveEvent(XmlNode xml)
	{
		try
		{
			contentPanel.loadSettingsFromXml(xml);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Load settings from XML");
		}
	}

	@Override
	public void applyMenuFont(int tabIndex, int fontSize, Font font)
	{
		// The superclass applies the menu font first, then the content pane adjusts the given tab.
		super.applyMenuFont(tabIndex, fontSize, font);
		contentPanel.onFontSizeChange(tabIndex, fontSize, font);
	}

	public void refresh()
	{
		// The "Default Model" value is unboxed, so a null value throws NullPointerException; when
		// it is false the greeks model name becomes the status text, otherwise the status is left
		// unchanged.
		Boolean useLiveModel = (Boolean)contentPanel.getSettings().getGeneralSettings().getPropertyStore().getProperty("Default Model").getValue();
		if (!useLiveModel)
		{
			String status = contentPanel.getSettings().getGeneralSettings().getGreeksModel().toString();
			contentPanel.setStatusText(status);
		}
	}

	public void onStatusText(String text)
	{
		contentPanel.setStatusText(text);
	}

	@Override
	public void onReset()
	{
		if (contentPanel != null)
		{
			contentPanel.refreshMinimal();
		}
	}

	@Override
	public LinkRole getStatus()
	{
		return LinkRole.SLAVE;
	}

	@Override
	protected void showPopup(Component component, int xpos, int ypos)
	{
		contentPanel.addComponent(component, xpos, ypos);
	}

	@Override
	public void onReset2()
	{
		// If the builder action is not selected, the normal deactivation path runs; otherwise the
		// action is forced checked and What If is disabled.
		if (!isSelected("id_build_uds"))
			onSelectionChanged("id_build_uds", false);
		else
		{
			getActionModel().setActionChecked("id_build_uds", true);
			getActionModel().setActionEnabled("What If Calculator", false);
		}
	}

	@Override
	public void onStart()
	{
		getActionModel().setActionChecked("id_build_uds", false);
		getActionModel().setActionEnabled("What If Calculator", true);
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onEnable()
	{
		getActionModel().setActionChecked("What If Calculator", true);
		getActionModel().setActionEnabled("id_build_uds", false);
	}

	@Override
	public void onDisable()
	{
		getActionModel().setActionChecked("What If Calculator", false);
		getActionModel().setActionEnabled("id_build_uds", true);
	}

	@Override
	public void onShow2()
	{
	}

	@Override
	public void onHide2()
	{
	}

	@Override
	public void onRefresh2()
	{
	}

	@Override
	protected XmlNode createSubject()
	{
		// Serializes the live settings object; onInactiveEvent loads XML back into that same
		// object.
		return contentPanel.getSettings().toXml();
	}

	@Override
	protected void onInactiveEvent(XmlNode subject)
	{
		OptionsSettings settings = contentPanel.getSettings();
		settings.load(subject);
		// Settings are reapplied without the greeks load suspension that applySettings uses.
		contentPanel.applySettings(settings);
	}

	@Override
	protected void onPrepare()
	{
		// Called by the "Increase font size" command; onUpdate serves "Decrease font size".
		contentPanel.increaseFontSize();
	}

	@Override
	protected void onUpdate()
	{
		contentPanel.decreaseFontSize();
	}

	void setActiveTab(int font)
	{
		// The argument is passed to adjustFontSize as a font size; the call is skipped before the
		// pane exists.
		if (contentPanel != null)
			contentPanel.adjustFontSize(font);
	}

	@Override
	public void onStrikeUpdate(OptionChainDescriptor desc)
	{
		// Strike updates reload the contract with the flag false.
		contentPanel.loadContract(desc, false);
	}

	public OptionsContentPane getContentPane()
	{
		return contentPanel;
	}

	@Override
	public byte getFocusMode()
	{
		return 1;
	}

	@Override
	public void initSize(int change)
	{
		try
		{
			// Works on a fresh settings object built from the cached "Options.xml" response, not
			// on the pane's live settings; nothing happens if no response is cached.
			XmlNode n = ServiceLocator.getInstance().getCachedResponse("Options.xml");
			if (n == null)
				return;
			OptionsSettings settings = new OptionsSettings();
			settings.load(n);
			TableProperties def = settings.getGeneralSettings();
			int sz = (Integer)def.getPropertyStore().getProperty("Font_Size").getValue();
			// keep the font size within 9..36
			int checked = Math.max(Math.min(sz + change, 36), 9);
			def.setInt("Font_Size", checked);
			settings.setGeneralSettings(def);
			// The clamped default is saved; the open pane's font is not changed by this method.
			settings.save();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Options content pane - save new default font size");
		}
	}
}
