/*
 * Hosts a quote table panel in a linked workspace frame and routes toolbar, menu and key commands
 * to it. createContentPanel builds the QuoteTablePanel and registers this frame with its side
 * panel. The constructor then wraps the panel's settings in a LinkedSizeAdapter and attaches the
 * panel's monitor to the link group. handleCommand maps string action ids to content-view calls,
 * or to other modules through ModuleTrigger after a Provisioning check. Settings, theme and XML
 * state move between the frame and the content view through the save, load, setup, publish and
 * active/inactive callbacks. destroy detaches the monitor, removes the listener and drops the
 * content view.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.Provisioning;
import CVS.cache.TextLayer;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.LocalClipboard;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.KeyStrokes;
import CVS.workspace.LinkRole;
import CVS.workspace.LinkedFrameBase;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.PlaceOrderRequest;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import CVS.M.linked.GroupChange;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The quotes monitor module: a tabbed quote table with its context actions,
 * key bindings and font handling.
 */
public class QuotesMonitorPanel extends LinkedFrameBase implements UdsCallbacks,
        EventHandler {

    /**
     * Assigned in createContentPanel and set to null in destroy; destroy, populateToolBar and
     * getDefaultSelection check it for null, while the other methods dereference it directly.
     */
    private QuoteTablePanel contentView;
    
	/**
	 * Built over the content settings in the constructor; it answers isCustomSize, receives group
	 * changes from subscribeChange and is released in destroy.
	 */
	private LinkedSizeAdapter linkHandler;
    
	/**
     * Creates matrix list
     */
	public QuotesMonitorPanel(ResourceDescriptor info, SettingsStore settings) {
    	super(info, settings);
		setEnabled(true);
        setDefaultSize(500, 350);
    	// Dereferences contentView, so createContentPanel must already have assigned it by this
    	// point; otherwise construction ends in a NullPointerException.
    	linkHandler = new LinkedSizeAdapter(this, contentView.getSettings());
    	// destroy detaches this same monitor from the group.
    	attachGroup(contentView.getMonitor());
    }
    
	/**
	 * Dispose the monitor.
	 */
	@Override
	public void destroy() {
		// Returns early when the frame already reports it can close, so the teardown below runs
		// once.
		if (canClose()) {
			return;		
		}
		// Base teardown runs before the adapter and content are released; any failure in the steps
		// below is reported, not thrown.
		super.destroy();
		try {
			linkHandler.release();
			if (contentView != null) {
				detachGroup(contentView.getMonitor());
				// Undoes the registration made in createContentPanel.
				contentView.getSidePanel().removeListener(this);
		    	contentView.close();	
		    	contentView = null;
			}
	    } catch (Throwable e) {
	    	ErrorReporter.report(e, getClass());
	    }			
	}
	
    /**
     * Updates the tab actions once the tool bar has been populated.
     */
    @Override
	public void populateToolBar(ToolsBar toolBar) {
    	super.populateToolBar(toolBar);
		// Tab actions are refreshed only when a tool bar model exists and the content view has not
		// yet been destroyed.
		if (getToolBarModel() != null
				&& contentView != null) {
			contentView.updateTabActions();
		}
    }

	/**
     * Creates list of quotes.
     * @return component
     */
    @Override
    protected JComponent createContentPanel() {
    	// This frame is passed as both the first and second argument, with the settings file name
    	// as the third.
    	contentView = new QuoteTablePanel(this, this, getSettings().getFileName());
    	// Paired with the removeListener call in destroy.
    	contentView.getSidePanel().addListener(this);
		return contentView;
    }

	/**
	 * Returns minimum size of matrix.
	 */
    @Override
	public Dimension getMinimumSize() {
		// Fixed floor of 150 by 160 pixels, independent of the table's content.
		return new Dimension (150, 160);
    }
    /**
     * Returns the traversal mode of the module.
	 */
	@Override
	public byte getTraversalMode() {
		return 0;
	}
	
	/**
	 * Returns the focus mode of the module.
	 */
	@Override
	public byte getFocusMode() {
		return 0;
	}

	@Override
	protected void handleCommand(String actionId) {
		// Ids are matched by exact string, so they must agree with the ids used by the action
		// model, menus and key bindings; only the first matching branch of this chain runs.
		if (actionId.equals("Add Tab")) {
			contentView.createTab();
		} else if (actionId.equals("Remove Tab")) {
			contentView.clearAll();
		} else if (actionId.equals("Rename Tab")) {
			contentView.removeCurrentTab();
		} else if (actionId.equals("Selection mode")) {
				contentView.discardEdits();
		} else if (actionId.equals("Show/hide tabs")) {
			contentView.toggleTabs();
		} else if (actionId.equals("bind to Excel")) {
				contentView.exportToExcel(getTitle2());
		} else if (actionId.equals("Live Link to Excel")) {
			contentView.exportToDde();
		} else if (actionId.equals("Contract lookup")) {
			contentView.refreshCurrentTable();
		} else if (actionId.equals("Chart for the current contract")) {
	    	// Charts are gated on this provisioning limit; without it a modal error window is
	    	// shown, disposed, and the command ends.
	    	if (!Provisioning.getInstance().hasLimit(0)) {
				MessageWindow window = new MessageWindow(
						"The charts are not available.",
						MessageWindow.errorLevel);
				window.showDialog(this, "Error", true);
				window.destroy();
				return;
	    	}
			// No chart is opened while the content view has no current title.
			if (contentView.getCurrentTitle() == null) {
				return;
			}
			QuoteModel quote = contentView.getCurrentSheet();
			if (quote != null) {
				// Opens the Daily Chart module on the underlying contract of the current sheet, if
				// any.
				ModuleTrigger.getInstance().triggerWithDataFlag(
						"Daily Chart", 
						quote.getUnderlying(), true);
			}
	    } else if (actionId
	    			.equals("Time & Sales for the current contract")) {
	    } else if (actionId.equals("Options for future contract")) {
			// After copy, paste and delete, the Delete row action is enabled again.
			contentView.copySelection();
			enableAction("Delete row");
		} else if (actionId.equals("Option Conversions")) {
			contentView.pasteSelection();
			enableAction("Delete row");
		} else if (actionId.equals("Synthetic vs. Outright Spreads")) {
			contentView.deleteSelection();
			enableAction("Delete row");
		}  else if (actionId.equals("Increase font size")) {
			// Two FrameVisibilityTask objects with opposite flags for this frame name are created
			// around the font increase and registered as an undo/redo pair.
			FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), false);
			onPrepare();
			FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), true);
			UndoManager.ensureInstance().addUndoable(undo, redo);
		}  else if (actionId.equals("Decrease font size")) {
			// Mirrors the increase branch with the flags swapped: the undo task carries true and
			// the redo task false.
			FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(), true);
			onUpdate();
			FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(), false);
			UndoManager.ensureInstance().addUndoable(undo, redo);
		} else if (actionId.equals("Insert empty row")) {
			contentView.clearValues();
	    } else if (actionId.equals("Insert titled row")) {
	    	contentView.addTitledLine();
	    } else if (actionId.equals("Delete row")) {
	    	deleteRows();
	    } else if (actionId.equals("Alarms")) {
			contentView.showHelp();
		} else if (actionId.equals("Preferences")) {
			contentView.editProperties();
		} else if (actionId.equals("Depth of Market for the current contract")) {
	    	// Depth of Market is gated on a separate limit, and its error text comes from
	    	// localized messages.
	    	if (!Provisioning.getInstance()
	    			.hasLimit(5)) {
				String msg = Messages.getMessage("QuotesMonitor", "id_depth_of_market_not_available");
				MessageWindow window = new MessageWindow(msg,							
						MessageWindow.errorLevel);
				window.showDialog(this, Messages.getMessage("General", "Error"), true);
				window.destroy();
				return;
	    	}
			QuoteModel quote = contentView.getCurrentSheet();
			if (quote != null) {
				// The target module receives a load descriptor wrapping the current sheet's
				// underlying contract.
				ContractLoadDescriptor descr = new ContractLoadDescriptor(quote.getUnderlying());
				ModuleTrigger.getInstance().triggerModule("Depth Of Market", descr, true);
			}
	    } else if (actionId.equals("Price Ladder for the current contract")) {
	    	if (!Provisioning.getInstance()
	    			.hasLimit(6)) {
				String msg = Messages.getMessage("QuotesMonitor", "id_pl_not_available");
				MessageWindow window = new MessageWindow(msg, MessageWindow.errorLevel);
				window.showDialog(this, Messages.getMessage("General", "Error"), true);
				window.destroy();
				return;
	    	}
			QuoteModel quote = contentView.getCurrentSheet();
			if (quote != null) {
				ContractLoadDescriptor descr = new ContractLoadDescriptor(quote.getUnderlying());
				ModuleTrigger.getInstance().triggerModule("Price Ladder", descr, true);
			}
	    } else if (actionId.equals("Trade Ticket for the current contract")) {
			// Unlike the chart, Depth of Market and Price Ladder branches, Trade Ticket has no
			// provisioning check.
			QuoteModel quote = contentView.getCurrentSheet();
			if (quote != null) {
				ContractLoadDescriptor descr = new ContractLoadDescriptor(quote.getUnderlying());
				ModuleTrigger.getInstance().triggerModule("Trade Ticket", descr, true);
			}
	    } else if (actionId.equals("Print")) {
	    	contentView.setFilter(getTitle2());
	    } else if (actionId.equals("Copy to clipboard")) {
	    	contentView.resetCurrentRows();
	    } else if (actionId.equals("Go to next tab")) {
	    	// The numbered entries below select index N - 1, so Go to tab 1 selects index 0 and Go
	    	// to tab 10 selects index 9.
	    	contentView.tabs.selectNextTab();
	    } else if (actionId.equals("Go to previous tab")) {
	    	contentView.tabs.selectPreviousTab();
	    } else if (actionId.equals("Go to tab 1")) {
	    	contentView.tabs.setSelectedIndexSafely(0);
	    } else if (actionId.equals("Go to tab 2")) {
	    	contentView.tabs.setSelectedIndexSafely(1);
	    } else if (actionId.equals("Go to tab 3")) {
	    	contentView.tabs.setSelectedIndexSafely(2);
	    } else if (actionId.equals("Go to tab 4")) {
	    	contentView.tabs.setSelectedIndexSafely(3);
	    } else if (actionId.equals("Go to tab 5")) {
	    	contentView.tabs.setSelectedIndexSafely(4);
	    } else if (actionId.equals("Go to tab 6")) {
	    	contentView.tabs.setSelectedIndexSafely(5);
	    } else if (actionId.equals("Go to tab 7")) {
	    	contentView.tabs.setSelectedIndexSafely(6);
	    } else if (actionId.equals("Go to tab 8")) {
	    	contentView.tabs.setSelectedIndexSafely(7);
	    } else if (actionId.equals("Go to tab 9")) {
	    	contentView.tabs.setSelectedIndexSafely(8);
	    } else if (actionId.equals("Go to tab 10")) {
	    	contentView.tabs.setSelectedIndexSafely(9);
	    } else if (actionId.equals("Copy to clipboard")) {
			QuoteTable table = (QuoteTable)contentView.getContentView();
			QuoteTableModel model = (QuoteTableModel) table.getModel();
			int[] rows = table.isDragActive() ? table.getSelectedRows() : null;
			int[] columns = table.isDragActive() ? table.getSelectedColumns() : null;
			TableCopyAction copy = new TableCopyAction(model, rows, columns);
			copy.copyToClipboard();
			copy.release();
	    }		
		// Runs after the chain above whichever branch matched, so every id other than Paste and
		// Publish, including those already handled, also reaches the base handler.
		if (actionId.equals("Paste")) { 
	    	// The clipboard's vector contents are applied as the layout of the current table's
	    	// quote model.
	    	Vector objects = LocalClipboard
	    					.getInstance().getVectorContents(this);
	    	contentView.getCurrentTable().getQuoteModel().applyLayout(objects);
	    } else if (actionId.equals("Publish")) {
	    	publishSubject();
	    } else {
	    	super.handleCommand(actionId);
	    }
	}

	/**
	 * Removes the selected rows, asking for confirmation if the settings require it.
	 */
	private void deleteRows() {
		try {
			String msg = Messages.getMessage("QuotesMonitor", "id_remove_selected_lines");
			// Confirmation is asked only when the confirmRowRemoval setting is true; otherwise the
			// rows are acted on at once.
			if (contentView.getSettings().getBooleanProperty("confirmRowRemoval")) {
				ConfirmationDialog confirm = new ConfirmationDialog(msg);
				// The cache is suppressed while the modal dialog is open and released once the
				// answer has been read.
				contentView.getCache().setSuppressed(true);
				confirm.showDialog(CVSApplication.getInstance()
						.getActiveWindow2(), 
						Messages.getMessage("General", "Acknowledge"), true);
				boolean answer = confirm.wasConfirmed();
				confirm.destroy();
				if (answer) {
					// Only a confirmed dialog goes on to toggleLive; a refusal leaves the rows as
					// they were.
					contentView.toggleLive();
				}
				contentView.getCache().setSuppressed(false);
			} else {
				contentView.toggleLive();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"CVSQuotesMonitor.module_actionPerformed() - error removing lines");
		}
	}

	/**
	 * Reacts to a toggle action changing its state.
	 * 
	 * @param actionId - id of the action
	 * @param base - new state of the toggle button
	 */
	@Override
	protected void onSelectionChanged(String actionId, boolean base) {
		// Only the id_build_uds toggle is handled; other toggle ids do nothing here.
		if (actionId == "id_build_uds") {
			UdsBuilder uds = contentView.getSidePanel();
			// Nothing changes when the builder is already in the requested state, so repeated
			// events are harmless.
			if (uds.isActive() == base) {
				return;
			}
			if (base) {
				uds.toggle();
				// When the builder is switched on it takes the content view's current font.
				uds.setFont(contentView.getFont()); 
			} else {
				uds.deactivate();
			}
		}
	}

	/**
	 * Register key bindings for the quotes monitor.
	 */
	@Override
	protected void registerKeyActions() {
		// The base bindings are registered first, then the tab shortcuts.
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
		// Alt+0 is bound to the tenth tab.
		registerKeyBinding(KeyStrokes.alt0.getKeyCode(), KeyStrokes.alt0.getModifiers(), "Go to tab 10");
		registerKeyBinding(KeyStrokes.altPageUp.getKeyCode(), KeyStrokes.altPageUp.getModifiers(), "Go to previous tab");
		registerKeyBinding(KeyStrokes.altPageDown.getKeyCode(), KeyStrokes.altPageDown.getModifiers(), "Go to next tab");
		// Ctrl+C is bound only when this provisioning feature is present.
		if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {		
			registerKeyBinding(KeyStrokes.ctrlC.getKeyCode(), KeyStrokes.ctrlC.getModifiers(), "Copy to clipboard");
		}
	}

    @Override
	public void saveContent() {
		// Reloads the content settings, then pushes prices again using the global timestamp mode
		// through onContractEvent.
		contentView.loadSettings();
		onContractEvent(GeneralSettings.getInstance().getTimestampMode());
	}
	
	@Override
	public void loadContent() {
		// Same as saveContent, but starting from the default settings.
		contentView.loadDefaultSettings();
		onContractEvent(GeneralSettings.getInstance().getTimestampMode());
	}	
	
	/**
	 * Passes the table properties to the content view.
	 * @param props
	 */
	public void setTableProperties(TableProperties props) {
    	contentView.setSettings(props);
	}
    
	@Override
	public void setupContent() {
		contentView.saveSettings();
	}
	
	@Override
	public void updateContent() {
		contentView.backupSettings();
	}
    	
    @Override
	protected void refreshContent() {
    	contentView.saveSettingsFile();
    }
    
	/**
	 * Returns the settings of the content view as XML.
	 */
	@Override
	public XmlNode createPublishData() {
		// createSubject returns this same settings XML.
		return contentView.getSettingsXml();
	}

	/**
	 * Applies the given settings XML to the content view.
	 */
	@Override
	public void onActiveEvent(XmlNode data) {
		contentView.setSettingsXml(data);
	}
	
	/**
	 * Applies the given settings XML, then stores the content.
	 */
	@Override
	protected void onInactiveEvent(XmlNode data) {
		// The data is applied first. A failure while storing it is reported.
		onActiveEvent(data);
		try {
			// Stores the data just applied; an error here is reported and not thrown to the
			// caller.
			setupContent();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}
    	
	@Override
	public ObjectListView getDefaultSelection() {
		// Returns null once destroy has cleared the content view.
		if (contentView != null) {
			return contentView.getSelectionItems();
		} else {
			return null;
		}
	}
	
	@Override
	public ObjectListView getContractList() {
		// getContractList returns every security of the content, while getAllContracts below
		// returns its shared securities.
		return contentView.getAllSecurities();
	}
	
	@Override
	public ObjectListView getAllContracts() {
		return contentView.getSharedSecurities();
	}

	@Override
	public void onVisibilityChanged(boolean contractAdd) {
		// The visibility flag switches the content view's automatic refresh.
		contentView.setAutoRefresh(contractAdd);
	}

	/**
	 * Returns whether the content view has pending edits.
	 */
	@Override
	public boolean isDirty() {
		return contentView.hasPendingEdits();
	}

	@Override
	public void onActiveChanged(boolean flag) {
		// The active flag controls whether the content view is editable.
		contentView.setEditable(flag);
	}
	
	/**
	 * Returns contract currently displayed.
	 */
	@Override
	public Contract getCurrentContract() {
		// Null when there is no current sheet.
		QuoteModel quote = contentView.getCurrentSheet();
		if (quote != null) {
			return quote.getUnderlying();
		}
		return null;
	}
	
	@Override
	protected void onAddAction(Descriptor desc) {
    	// Null descriptors and frames that can already close are ignored.
    	if (desc == null) {
    		return;
    	}
		if (canClose()) {
			return;
		}
		try {
			if (desc instanceof ContractLoadDescriptor) {
	    		ContractLoadDescriptor descr = (ContractLoadDescriptor)desc;
	    		String text = descr.getContractId();
	    		// The contract id goes to index 0.
	    		contentView.setValueAt(text, 0);
	    		Contract contract = descr.getContract();
	    		// Only for a precision of zero are two further values written, the contract under
	    		// modes 1 and 2, at indexes 1 and 2.
	    		if (contract.getInstrument().getPrecision() == 0) {
	    			ContractFactory factory = ContractFactory.getInstance();
	    			contentView.setValueAt(factory.applyMode(contract, (byte) 1).toString(), 1);
	    			contentView.setValueAt(factory.applyMode(contract, (byte) 2).toString(), 2);
	    		}
			} else {
				// Other descriptor types are reported, yet execution continues and the frame still
				// stores the descriptor below.
				ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), 
						getClass(), "loadDescriptor: " + desc);
			}
			WorkspaceFrame frame = getFrame();
			// The descriptor is stored on the hosting frame only when one exists.
			if (frame != null) {
				frame.setDescriptor(desc);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "loadDescriptor: " + desc);
		}
	}
	
    /**
     * Propagates the contract change for the current contract.
     */
    @Override
	public void handlePair(String oldContract, String newContract) {
    	// The old contract argument is not used; the notification carries the currently displayed
    	// contract, which may be null, and the new contract string.
    	Contract contract = getCurrentContract();
		notifyContractChanged(contract, newContract);
	}

	@Override
	public void handleEvent(PlaceOrderRequest request) {
		// Order requests are passed straight through to the frame's notification.
		notifyOrderRequested(request);
	}
	/**
     * Creates popup menu of the quotes monitor and moves the tab items
     * into the new, rename and delete menus.
     */
	@Override
	protected void buildPopupMenu() {
		// The base menu is built first, and its entries are rearranged afterwards.
		super.buildPopupMenu();
		try {
			JMenuItem addTab = null;
	    	JMenuItem renameTab = null;
	    	JMenuItem removeTab = null;
			JMenu newMenu = null;
	    	JMenu renameMenu = null;
	    	JMenu deleteMenu = null;
	    	JPopupMenu menu = getPopupMenu();
	    	for (int i = 0; i < menu.getComponentCount(); i++) {
	    		Component item = menu.getComponent(i);
	    		if (item instanceof JMenu) {
	    			JMenu menuItem = (JMenu)item;
	    			// Submenus are found by their localized text, while the tab items below are
	    			// found by component name, which matches their action ids.
	    			if (menuItem.getText().equals(
	    						Messages.getMessage("MenuItems", "menu_rename"))) {
	    				renameMenu = menuItem;
		    		}
	    			if (menuItem.getText().equals(
    						Messages.getMessage("MenuItems", "menu_new"))) {
	    				newMenu = menuItem;
	    			}
	    			if (menuItem.getText().equals(
    						Messages.getMessage("MenuItems", "menu_delete"))) {
	    				deleteMenu = menuItem;
	    			}
	    		} else if (item instanceof JMenuItem) {
	    			JMenuItem menuItem = (JMenuItem)item;
		    		if (menuItem.getName().equals("Add Tab")) {
		    			addTab = menuItem;
		    		} else if (menuItem.getName().equals("Rename Tab")) {
		    			renameTab = menuItem;
		    		} else if (menuItem.getName().equals("Remove Tab")) {
		    			removeTab = menuItem;
		    		} 
	    		}
	    	}
	    	// If any of the six lookups found nothing, the NullPointerException from here on is
	    	// caught by the handler below and reported.
	    	addTab.setText(Messages.getMessage("QuotesMonitor", "New tab"));
	    	renameTab.setText(Messages.getMessage("QuotesMonitor", "Rename tab"));
	    	removeTab.setText(Messages.getMessage("QuotesMonitor", "Delete tab"));
			// A Swing component has one parent, so adding each item to a submenu moves it out of
			// the top level of the popup.
			newMenu.add(addTab);
	    	deleteMenu.add(removeTab);
	    	renameMenu.add(renameTab);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
    @Override
	public void setGround(ColorRole target) {
		// The glass pane is shown only if it is not already active, and stays up while the colors
		// are applied.
		boolean active = isGlassActive();
		if (!active) {
			showGlassPane();
		}
		try {
			super.setGround(target);
			// The BACK role maps to the back text layer; any other role maps to the fore layer.
			TextLayer layer = target == ColorRole.BACK ? 
					TextLayer.BACK : TextLayer.FORE;
			contentView.applyFilter(layer);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QM set ground");
		}
		// The glass pane is hidden only when the frame is interactive, whether or not it was shown
		// above.
		if (isInteractive()) {
			hideGlassPane();
		}
	}
	@Override
	public void onContractEvent(TimeBasis basis) {
		contentView.notifyPrices(basis);
	}
	/**
	 * Sets the new font on the module, the content view and the popup menu.
	 */
	@Override
	public void applyMenuFont(final int size, final int style, Font font) {
		// The base frame takes the font first, then the content view; the popup items are reset to
		// the plain default last.
		super.applyMenuFont(size, style, font);
		contentView.changeFontRange(size, style, font);
		onShow2();
	}
    /**
	 * Applies the plain default font to the items of the popup menu.
	 */
	private void onShow2() {
		JPopupMenu popup = getPopupMenu();
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Without a popup or a default plain font there is nothing to apply.
		if (popup == null) {
			return;
		}
		if (font == null) {
			return;
		}
		// Only direct children of the popup get the font; items inside submenus are not visited.
		for (int i = 0; i < popup.getComponentCount(); i++) {
			Component item = popup.getComponent(i);
			if (item instanceof JMenu
					|| item instanceof JMenuItem) {
				item.setFont(font);
			}
		}
	}
	/**
	 * Returns the link role of this module.
	 */
	@Override
	public LinkRole getStatus() {
		return LinkRole.MASTER;
	}
	/**
	 * The monitor always leads its group, as getStatus reports.
	 */
	@Override
	public boolean isMaster() {
		return getStatus() == LinkRole.MASTER;
	}
	@Override
	public void onReset2() {
		// On reset the build UDS action is enabled; onStart disables it again.
		getActionModel().setActionEnabled("id_build_uds", true);
	}
	@Override
	public void onStart() {
		getActionModel().setActionEnabled("id_build_uds", false);
	}
	@Override
	public void onStop() {
	}
	/**
	 * Subject building.
	 */
	@Override
	protected XmlNode createSubject() {
		return createPublishData();
	}
	/**
	 * Increases the font size of the content view.
	 */
	@Override
	protected void onPrepare() {
		contentView.increaseFont();
	}
	/**
	 * Decreases the font size of the content view.
	 */
	@Override
	protected void onUpdate() {
		contentView.decreaseFont();
	}

	public QuoteTablePanel getContentPanel() {
		return contentView;
	}
	/**
	 * Returns decision if the frame has custom size.
	 */
	public boolean isCustomSize() {
		// The answer comes from the size adapter, not from this frame.
		return linkHandler.getCustomSize();
	}

	/**
	 * Registers a new group change to the size adapter.
	 */
	@Override
	public void subscribeChange(GroupChange change) {
		// Group changes are handed to the size adapter, which owns the size state.
		linkHandler.applyChange(change);
	}

	/**
	 * Shifts the stored default quote and title font sizes by the given
	 * offset, kept between 9 and 36, and saves the default settings file.
	 */
	@Override
	public void initSize(int offset) {
		try {
	    	// Works on the cached default settings response; when nothing is cached, no defaults
	    	// change.
	    	XmlNode reply = ServiceLocator.getInstance().getCachedResponse("Quotes_Monitor.xml");
	    	if (reply == null) {
	    		return;
	    	}
	    	QuoteMonitorSettings source = 
	    			QuoteMonitorSettings.fromElement(reply);
	    	TableProperties properties = new TableProperties();
	    	properties.load(source.getNode());
	    	PropertyContainer props = properties.getProperties();
			// Both properties must hold Integer values, or the cast fails and the error is
			// reported below.
			int quoteFontSize = (Integer)props
						.getProperty("Font_Size_Quote").getValue();
			int titleFontSize = (Integer)props
						.getProperty("Font_Size_Title").getValue();
			// Each size is clamped to 9..36: a quote size of 12 with offset 30 gives 42, stored as
			// 36; with offset -5 it gives 7, stored as 9.
			int normalFontSize = Math.max(Math.min(quoteFontSize + offset, 36), 9);
			int titleFontSize2 = Math.max(Math.min(titleFontSize + offset, 36), 9);
			properties.getProperties()
				.getProperty("Font_Size_Quote").setValue(Integer.valueOf(normalFontSize));
			properties.getProperties()
				.getProperty("Font_Size_Title").setValue(Integer.valueOf(titleFontSize2));
			// The changed properties are written back into the settings node before it is saved
			// under the same file name.
			source.setNode(properties.save());
			QuoteMonitorStore.saveSettings(source, "Quotes_Monitor.xml");
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Quotes Monitor content pane - save new default font size"); 
		}
	}
	/**
	 * Replace all symbols of the list widget.
	 */
	@Override
	public void onContractReplaced(Contract old, Contract contract) {
		// Every occurrence of the old contract in the list is replaced by the new one.
		contentView.setRange(old, contract);
	}
	/**
	 * Returns a new source created form the content.
	 */
	@Override
	public ModuleConfig createContentFor(String eleName) {
		// The element name is passed unchanged to the content view, which builds the source.
		return contentView.createSource(eleName);
	}
	/**
	 * Load table properties
	 */
	@Override
	public void onActiveEvent(ModuleConfig source) {
		// The source must be a QuotesMonitorModuleTheme, or the cast throws a ClassCastException.
		contentView.setSource((QuotesMonitorModuleTheme)source);
	}
	/**
	 * Stores the table properties into the source object.
	 */
	@Override
	protected void onInactiveEvent(ModuleConfig source) {
		// Same cast rule as onActiveEvent: only a QuotesMonitorModuleTheme is accepted here.
		contentView.saveSource((QuotesMonitorModuleTheme)source);
	}
	/**
	 * Enable a concrete action of the action model
	 * @param actionId - id to search for in the model.
	 */
	public void enableAction(String actionId) {
		// Writes to the actionModel field directly, whereas the other callbacks go through
		// getActionModel.
		actionModel.setActionEnabled(actionId, true);	
	}

	@Override
	public void onInit() {
		// Initialization finishes by refreshing every row of the content view.
		contentView.refreshAllRows();
	}
}
