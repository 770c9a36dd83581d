/*
 * Workspace window that hosts a price ladder. beforeLayout builds the PriceLineState settings from
 * the stored settings, then the PriceLadderPane from those, and registers this window with the
 * pane's row manager; later hooks delegate to these two objects. handleCommand routes menu
 * commands to the pane, dialogs or the undo manager, while onAddAction and register load contracts
 * from descriptors. Theme and publish hooks move colors and XML between the settings and themes.
 * onShow and onHide recompute whether the window is linked to an RFQ group and switch the pane's
 * qccb mode only when that changes.
 */
package CVS.ladder.view2;

import CVS.AppVersion;
import CVS.themes.ModuleConfig;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryLegendDialog;
import CVS.ladder.view.BooleanObserver;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.Descriptor;
import CVS.M.linked.GroupChange;
import CVS.M.linked.LinkedGroup;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Price Ladder frame.
 */  
@SuppressWarnings("serial")
public class PriceLadder extends CVS.workspace.LinkedWindowBase implements ComponentRegistrar, BooleanObserver {

	/**
	 * The displayed book.
	 */
	private PriceLadderPane ladder;

	/**
	 * Settings model created in beforeLayout; the save, load, publish and apply hooks all go
	 * through it.
	 */
	private PriceLineState settings;
	
	/**
	 * Last computed RFQ link status, so updateRfqLink acts only on a change.
	 */
	private boolean rfqLinked;	
	
	/**
	 * Receives group changes through subscribeChange and is released in destroy.
	 */
	private CVS.ladder.view.LinkedQuantityAdapter rfqLink;	

	/**
	 * The default size is looked up by the localized menu name; the instance is registered with
	 * InstanceMonitor here and released in finalize.
	 */
	public PriceLadder(CVS.workspace.ResourceDescriptor resource, SettingsStore store) {
		super(resource, store);
		
		/* Set a default size */
		TriggeringManager trgManager = TriggeringManager.getInstance();
		Dimension size = trgManager.getDefaultSize(Messages.getMessage("MenuItems", "Price Ladder")); //$NON-NLS-1$ //$NON-NLS-2$
		setDefaultSize(size.width, size.height);
		this.rfqLinked = false;		
		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
		rfqLink = new CVS.ladder.view.LinkedQuantityAdapter(this, settings.getPreferences());
		
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}		
		// Teardown releases the link and removes the row-manager listener before destroying the
		// pane, then releases the settings; a failure is reported and super.destroy still runs.
		try {
			rfqLink.release();
			ladder.getRowManager().removeListener(this);
			ladder.destroy();
			settings.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
		super.destroy();
	}	

	@Override
	protected void finalize() throws Throwable {
		// Counterpart of onInstanceCreated in the constructor, keeping the monitor's count
		// balanced.
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
		super.finalize();
	}

	@Override
	public void beforeLayout() {
		super.beforeLayout();
		// The settings must exist before the pane because the pane's constructor takes them; the
		// listener added here is removed in destroy.
		settings = new PriceLineState(getSettings());
		ladder = new PriceLadderPane(this, settings);
		ladder.getRowManager().addListener(this);

		// product-specific default settings
		if(AppVersion.getProductType() == 18)
			refresh();	
	}

	public PriceLadderPane getLadder() {
		return ladder;
	}

	@Override
	public byte getTraversalMode() {
		return 0;
	}

	@Override
	public byte getFocusMode() {
		return 1;
	}

	@Override
	protected JComponent createContentPanel() {
		return ladder;
	}

	/**
	 * Two chains of checks run in sequence. The first handles the font, contract, legend and Excel
	 * commands; the second runs for every command and passes any it does not match to
	 * super.handleCommand.
	 */
	@Override
	public void handleCommand(String command) {
		if (command.equals("Increase font size")) {
			// Records frame visibility tasks around the font change as an undoable pair; the
			// decrease branch records them with the flags swapped.
			FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(), true);
			CVS.workspace.UndoManager undoManager = CVS.workspace.UndoManager.ensureInstance();
			undoManager.addUndoable(before, after);
		} 
		else {
			if (command.equals("Decrease font size")) {
				FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(), true);
				onUpdate();
				FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(), false);
				CVS.workspace.UndoManager undoManager = CVS.workspace.UndoManager.ensureInstance();
				undoManager.addUndoable(before, after);
			} 
			else {
				if (command.equals("Contract Details")) {
					ladder.showContractDialog();
				} 
				else {
					if (command.equals("Order Entry Legend")) {
						OrderEntryLegendDialog legend = new OrderEntryLegendDialog();
						legend.show(this, true);
						// The legend dialog is destroyed as soon as show returns.
						legend.destroy();
					} 
					else {
						if (command.equals("Live Link to Excel")) {
							ladder.makeRtdLink();
						} 
					}
				}
			}
		}
		if (command.equals("Preferences")) {
			ladder.showProperties();
		} else {
			if (command.equals("Copy to clipboard")) {
				ladder.copyLadder();
			} 
			else {
				if (command.equals("Publish")) {
					dispatchFrameEvent();
				} else {
					super.handleCommand(command);
				}
			}
		}
	}

	@Override
	public void saveContent() {
		settings.saveSettings();
	}

	@Override
	public void loadContent() {
		settings.loadSettings();
	}

	@Override
	protected void setupContent() {
		// The layout is refreshed first; a contract is shown only if the settings hold one, and
		// the saved mode is applied last.
		ladder.refreshLayout();
		if (settings.getContract() != null) {
			ladder.showDomFor(settings.getContract());
		}
		ladder.setMode(settings.getMode());
	}

	@Override
	protected void refreshContent() {
		settings.refresh();
	}

	@Override
	public void updateContent() {
		// The table is paused before the settings refresh.
		ladder.pauseTable();
		settings.refresh();
	}

	@Override
	public void onActiveEvent(ModuleConfig config) {
		// Both the active and inactive theme hooks import colors; the cast throws
		// ClassCastException for any config that is not a PriceLadderModuleTheme.
		PriceLadderModuleTheme theme = (PriceLadderModuleTheme) config;
		settings.getPreferences().importColors(theme);
	}

	@Override
	protected void onInactiveEvent(ModuleConfig config) {
		PriceLadderModuleTheme theme = (PriceLadderModuleTheme) config;
		settings.getPreferences().importColors(theme);
	}

	@Override
	public ModuleConfig createContentFor(String name) {
		// New theme named by the caller, filled with the current preference colors.
		PriceLadderModuleTheme theme = new PriceLadderModuleTheme(name);
		settings.getPreferences().exportColors(theme);
		return theme;
	}

	@Override
	public void onAddAction(Descriptor descriptor) {
		// Ignored for a null descriptor or when canClose() is true.
		if (descriptor == null || canClose()) {
			return;
		}
		try {
			if (descriptor instanceof load.descriptors.ContractLoadDescriptor) {
				load.descriptors.ContractLoadDescriptor contractDescriptor = (load.descriptors.ContractLoadDescriptor) descriptor;
				CVS.contract.Contract contract = contractDescriptor.getContract();
				ladder.showDomFor(contract);
			} 
			else {
				// Anything other than a contract descriptor is reported, but the frame still
				// stores the descriptor below.
				ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), //$NON-NLS-1$
						this.getClass(), "loadDescriptor: " + descriptor); //$NON-NLS-1$
			}
			WorkspaceFrame frame = getFrame();
			if (frame != null) {
				frame.setDescriptor(descriptor);
			}
		} 
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "loadDescriptor: " + descriptor); //$NON-NLS-1$
		}
	}

	@Override
	public void register(Descriptor descriptor) {
		if (descriptor == null || canClose()) {
			return;
		}

		try {
			// Unlike onAddAction, this also accepts a ModelDescriptor through its model's
			// contract; an AccountLoadDescriptor returns before the frame descriptor is set.
			if (descriptor instanceof load.descriptors.ContractLoadDescriptor) {
				load.descriptors.ContractLoadDescriptor contractDescriptor = (load.descriptors.ContractLoadDescriptor) descriptor;
				CVS.contract.Contract contract = contractDescriptor.getContract();
				ladder.showDomFor(contract);
			} 
			else if (descriptor instanceof load.descriptors.AccountLoadDescriptor) {
				return;
			} 
			else if (descriptor instanceof load.descriptors.ModelDescriptor){
				load.descriptors.ModelDescriptor modelDescriptor = (load.descriptors.ModelDescriptor) descriptor;
				CVS.contract.Contract contract = modelDescriptor.getModel().getContract();
				ladder.showDomFor(contract);
			}
			else {
				ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), //$NON-NLS-1$
						this.getClass(), "loadDescriptor: " + descriptor); //$NON-NLS-1$
			}
			WorkspaceFrame frame = getFrame();
			if (frame != null) {
				frame.setDescriptor(descriptor);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"Trade Ticket - loadDescriptor: " + descriptor); //$NON-NLS-1$
		}
	}

	@Override
	public CVS.contract.Contract getCurrentContract() {
		try {
			// Returns null when the lookup throws, after reporting the error.
			return ladder.getContract();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"get active contract"); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public void onContractReplaced(CVS.contract.Contract oldContract, CVS.contract.Contract newContract) {
		try {
			ladder.showDomFor(newContract);
		} 
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"replace active contract"); //$NON-NLS-1$
		}
	}

	@Override
	public ObjectListView getDefaultSelection() {
		// Null until beforeLayout has created the pane.
		return ladder != null ? ladder.collectSelectableComponents() : null;
	}

	public void setSettings(PriceLineState state) {
		// Copies into the existing settings object, so the pane keeps the same reference, then
		// lays it out again.
		settings.copyFrom(state);
		ladder.refreshLayout();
	}

	@Override
	public void onSelectionChanged(String item, boolean selected) {
		if ("Remove Gaps In Bid Ask" == item) {
			FillGapsAction fillGaps = ladder.getRowManager();
			// The menu item means the opposite of fillGaps (see onChanged): selecting it while
			// isFillGaps() is true gives true == true, so the switch runs and fill gaps turns off.
			if (fillGaps.isFillGaps() == selected) {
				fillGaps.performFillGapsSwitch();
			}
		}
	}

	@Override
	protected void showPopup(Component component, int x, int y) {
		ladder.layoutChild(component, x, y);
	}

	@Override
	protected void onHidePopup(Component component, int x, int y) {
		ladder.keepInViewport(component, x, y);
	}

	@Override
	protected void onShowPopup(Component component, int x, int y) {
		ladder.refreshRows(component, x, y);
	}

	@Override
	public void onChanged(boolean fillGaps) {
		// Keeps the menu item's checked state the inverse of the fillGaps value.
		setItemSelected("Remove Gaps In Bid Ask", !fillGaps);
	}

	@Override
	public void setGround(ColorRole role) {
		// The glass pane covers the window while the colors change and is hidden again only if the
		// window is interactive.
		if (!isGlassActive()) {
			showGlassPane();
		}
		super.setGround(role);
		// ColorRole.BACK maps to the BACK layer; every other role maps to FORE.
		ColorLayer layer = (role == ColorRole.BACK) ? ColorLayer.BACK : ColorLayer.FORE;
		ladder.setMode(layer);
		if (isInteractive()) {
			hideGlassPane();
		}
	}

	@Override
	public void applyMenuFont(int style, int size, Font font) {
		super.applyMenuFont(style, size, font);
		ladder.updateFontSize(style, size, font);
	}

	@Override
	public XmlNode createPublishData() {
		// Publishing and subject creation both serialize the current settings to XML.
		return settings.buildSettings();
	}

	@Override
	public void onActiveEvent(XmlNode node) {
		settings.applySettings(node);
	}

	@Override
	public Descriptor createDefaultAction() {
		// The default action reloads the shown contract; with none loaded, the parent's default is
		// used.
		CVS.contract.Contract contract = ladder.getContract();
		if (contract != null) {
			return new load.descriptors.ContractLoadDescriptor(contract);
		}
		return super.createDefaultAction();
	}

	@Override
	public LinkRole getStatus() {
		// This window always takes the SLAVE role in links.
		return LinkRole.SLAVE;
	}

	@Override
	public void setFrame(WorkspaceFrame frame) {
		// Calling this with the current frame does nothing.
		if (this.getFrame() == frame) {
			return;
		}
		// The contract is captured and unloaded before reparenting, the bounds state is saved in
		// the new frame, and then the same contract is loaded again.
		CVS.contract.Contract contract = ladder.getContract();
		ladder.unloadContract();
		super.setFrame(frame);
		ladder.getBoundsTracker().saveState();
		if (contract != null) {
			ladder.loadContract(contract);
		}
	}

	@Override
	public void onResized(int x, int y, int width, int height) {
		super.onResized(x, y, width, height);
		// After the parent handles the resize, the bounds tracker checks whether the bounds
		// changed.
		ladder.getBoundsTracker().checkBoundsChange();
	}

	@Override
	protected XmlNode createSubject() {
		return settings.buildSettings();
	}

	@Override
	protected void onInactiveEvent(XmlNode node) {
		// Unlike onActiveEvent(XmlNode), this also refreshes the layout after applying the node.
		settings.applySettings(node);
		ladder.refreshLayout();
	}

	@Override
	protected void onPrepare() {
		// onPrepare and onUpdate back the increase and decrease font commands in handleCommand.
		ladder.onFontChanged();
	}

	@Override
	protected void onUpdate() {
		ladder.onFontReset();
	}

	@Override
	public void subscribeChange(GroupChange grgChange) {
		rfqLink.applyChange(grgChange);
	}

	@Override
	public void initSize(int sizeOffset) {
		try {
			// Works on a fresh defaults object and the cached default file, not on this window's
			// live settings.
			PriceLineState defaults = new PriceLineState(getSettings());

			XmlNode cached = ServiceLocator.getInstance().getCachedResponse(
					defaults.getDefaultFileName());
			if (cached == null) {
				// Without a cached response there is nothing to adjust or save.
				return;
			}
			MarketDepthPreferences preferences = defaults.getPreferences();
			preferences.importSettings(cached);
			// Both font sizes are clamped to 9..36: 34 with offset +4 gives 38, which becomes 36;
			// 10 with offset -3 gives 7, which becomes 9.
			preferences.setFontSize(Math.max(Math.min(preferences.getFontSize() + sizeOffset, 36), 9));
			PropertyContainer properties = preferences.getSettings();
			Property fontSize = properties.getProperty("Fields Font Size");
			fontSize.setValue(Math.max(Math.min(
					((Integer) fontSize.getValue()).intValue() + sizeOffset, 36), 9));
			properties.setProperty("Fields Font Size", fontSize);
			preferences.setSettings(properties);
			defaults.setPreferences(preferences);
			// Only the default settings are saved; open windows keep their current fonts.
			defaults.saveDefaultSettings();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"Price Ladder content pane - save new default font size");
		}
	}
	
	@Override
	protected void onShow() {
		super.onShow();
		
		// Showing and hiding both recompute the link, because either can change the frame's group
		// membership.
		updateRfqLink();
	}	
	
	@Override
	protected void onHide() {
		super.onHide();

		updateRfqLink();

	}
	
	private void updateRfqLink() {
		
		try {
			boolean linked = false;
	
			// A missing frame or group list leaves linked false, which disables qccb if it was on.
			WorkspaceFrame frame = getFrameReference();
			
			if(frame != null) {
				ObjectListView groups = frame.getGroupList();
				if (groups != null) {
					for(Iterator iterator = groups.iterator(); iterator.hasNext();) {
						// Linked when any group's master frame settings file name equals "Show
						// RFQ"; the loop stops at the first match.
						if(((LinkedGroup)iterator.next()).getMasterFrame().getContent().getSettings().getFileName().equals("Show RFQ")) {							
							linked = true;							
							break;
						}
					}
				}
			}

			// Acts only on transitions: false to true enables qccb, true to false disables it, and
			// an unchanged state does nothing.
			boolean wasLinked = rfqLinked;
			if(linked){
				if(!wasLinked){
					rfqLinked= true;
					ladder.enableQccb();
				}
			}
			else {
				if(wasLinked){
					rfqLinked= false;
					ladder.disableQccb();
				}
			}
		}
		catch(Throwable e){
			ErrorReporter.report(e,getClass(),"PL - event: update linked to RFQ");
		}
		
	}	

	/**
	 * Runs only from beforeLayout when AppVersion.getProductType() returns 18, and overwrites the
	 * preference properties, looked up by their exact names, with fixed defaults.
	 */
	private void refresh() {

		PropertyContainer properties = settings.getPreferences().getSettings();


		properties.getProperty("Show Mini Chart").setValue(Boolean.valueOf(true));
		properties.getProperty("Mini Chart Left Sided").setValue(Boolean.valueOf(false));
		properties.getProperty("Show Orders").setValue(Boolean.valueOf(true));

		properties.getProperty("Show Volume Column").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Volume Number").setValue(Boolean.valueOf(true));
		properties.getProperty("Volume Level Color").setValue(
				new Color(179, 179, 217));
		properties.getProperty("Fill gaps in Bid/Ask").setValue(Boolean.valueOf(true));

		properties.getProperty("Show Profit/Loss").setValue(Boolean.valueOf(false));
		properties.getProperty("Individual Access").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Pos Field").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Avg Field").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Hi Field").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Lo Field").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Chg Field").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Contract").setValue(Boolean.valueOf(true));
		properties.getProperty("Show Quoted Instrument").setValue(Boolean.valueOf(false));
		
		properties.getProperty("Show Buy / Sell Buttons").setValue(Boolean.valueOf(false));
		properties.getProperty("Show Cancel Buttons").setValue(Boolean.valueOf(false));
		properties.getProperty("Show Contingencies").setValue(Boolean.valueOf(false));
		properties.getProperty("Show Flatten / Reverse Buttons").setValue(Boolean.valueOf(false));
	
		properties.getProperty("Show OPL Field").setValue(Boolean.valueOf(false));
		properties.getProperty("Show TPL Field").setValue(Boolean.valueOf(false));
		properties.getProperty("Show Cumulative Columns").setValue(Boolean.valueOf(false));
		properties.getProperty("Show Pause Timeout").setValue(Boolean.valueOf(false));
		
		properties.getProperty("Display Price Ladder On Top").setValue(Boolean.valueOf(false));
		properties.getProperty("Should limit displayed depth").setValue(Boolean.valueOf(false));
		properties.getProperty("Use Icons").setValue(Boolean.valueOf(false));
		properties.getProperty("Fields Font Bolded").setValue(Boolean.valueOf(false));
		
		
		properties.getProperty("Show Trades Column").setValue(Boolean.valueOf(false));
		properties.getProperty("last price cell bg color ask").setValue(
				new Color(0, 146, 255));
		properties.getProperty("last price cell bg color bid").setValue(
				new Color(252, 102, 102));
		properties.getProperty("Show Cancel Button in Orders Column").setValue(Boolean.valueOf(false));
		
		
		properties.getProperty("Buy Bid / Sell Ask").setValue(Boolean.valueOf(true));

		// Column widths are keyed by column id and go into the settings object, not the property
		// container.
		settings.setColumnWidth("askSize", 30);
		settings.setColumnWidth("bidSize", 30);
		settings.setColumnWidth("price", 80);
		settings.setColumnWidth("bidOrders", 30);
		settings.setColumnWidth("askOrders", 30);
		settings.setColumnWidth("miniChart", 45);
		settings.setColumnWidth("volume", 50);

		// View bytes for both sides and their previous-max views, followed by the previous-max
		// widths.
		settings.setBidView((byte) 1);
		settings.setBidPrevMaxView((byte) 1);
		settings.setAskView((byte) 1);
		settings.setAskPrevMaxView((byte) 1);

		settings.setAskPrevMaxViewWidth(30);
		settings.setBidPrevMaxViewWidth(30);

	}


	
}
