/*
 * Hosts one page of a quote table. It builds a QuoteTableModel and a QuoteTable, wires mouse, key,
 * focus and selection listeners to them, and turns user gestures into row edits, order placement,
 * context menus and module triggers. Presses go through handleMousePress, which tries these in
 * turn: a UDS buy or sell, a click handled by the row renderer, a quick order, a popup menu chosen
 * by column, and a double-click action. Selection changes go through valueChanged and
 * setCurrentContract to the contract-change listener. Row inserts are wrapped in before and after
 * table snapshots that are recorded as one undo step. dispose nulls the model and table, so most
 * methods cannot be used after it.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.alarms.AlarmManager;
import CVS.print.Printer;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CountedWrapper;
import CVS.contract.Money;
import CVS.contract.QuotesPanel;
import CVS.contract.Security;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.contract.lookup.ContractList;
import CVS.contract.lookup.SingleContractPickerDialog;
import CVS.contract.lookup.ContractPickerDialog;
import CVS.collections.ObjectList;
import CVS.contextmenu.ContractPopupMenu;
import CVS.contextmenu.MenuHost;
import CVS.contextmenu.MenuTarget;
import CVS.contextmenu.PermissionMask;
import CVS.i18n.Messages;
import CVS.util.ClipboardHelper;
import CVS.properties.BoolProperty;
import CVS.properties.PropertyContainer;
import CVS.undo3.TableStateAction;
import CVS.orderentry.OrderEntrySettings;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.UndoManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * The view of the QuotesMonitor package.
 */

public class QuoteMonitorPanel extends StyledScrollPane
implements MenuHost, UdsCallbacks, ClipboardOwner, ListSelectionListener {
	/**
	 * Set when a double click on the contract column runs its configured action. While it is true,
	 * handleMouseDrag shows no tooltips.
	 */
	boolean suppressClick;
	/**
	 * Timer tasks scheduled by the double-click path. Each new double click unschedules all of
	 * them, under a lock on this vector, before adding its own stop task.
	 */
	Vector pendingTasks;
	/**
	 * The "Show tooltips" property from the table settings, read on every drag. The constructor's
	 * cast requires it to be a BoolProperty.
	 */
	private BoolProperty showTooltipsSetting;

	/** Shows the tooltip for the cell under the mouse. */
	TooltipController cellSelectionTracker;

	/** This is where all the data resides. */
	QuoteTableModel quoteModel;

	/** This is the table that presents the model. */
	QuoteTable quoteTable;
	
	/** Registry of data sources; this panel listens to it. */
	private UdsBuilder contractDragHandler;
	
	/** This observer must know if the selected contract was changed. */
	private EventHandler contractChangeListener;
	
	/**
	 * Settings shared with the model, the table and order entry. editAppearance overwrites them
	 * with copyFrom when its dialog is applied.
	 */
	private TableProperties settings; 
	
	/**
	 * Places orders from price-cell clicks and plus/minus keys. It also reports auto trading,
	 * which valueChanged uses to skip contract notifications for price and size columns.
	 */
	private QuoteOrderPlacer orderEntry;
	
	/**
	 * Supplies the edit and clipboard actions for the contract-column popup, and is itself passed
	 * to that popup. It is released in dispose.
	 */
	private ContractActions transferHelper;
	
	/**
	 * Popup shown by a right press on a contract or quoted-instrument cell. It is built with two
	 * permission bits cleared in its mask.
	 */
	private ContractPopupMenu dragGestureHandler;
	
	/**
	 * Builds the general context menu used by contextMenuHandler. It is released separately in
	 * dispose.
	 */
	private PopupMenuBuilder menuActions;
	
	/**
	 * Shows the general menu: for empty rows, for other columns, and in drag mode.
	 */
	private ContextMenuHandler contextMenuHandler;

	/**
	 * Shows the order-entry, buy-orders, sell-orders and net-position menus on a right press in
	 * those columns.
	 */
	private QuoteMonitorMenu rowActionHandler;

	/** Mouse events in the table arrive here. */
	private FrameUtils mouseHandler;
	
	/**
	 * Passed to the model at construction and nulled in dispose.
	 */
	private NoOpListener modelListener;
	
	/** The frame that wraps this pane. */
	private AbstractContentPane parentHost; 
	
	/** Provides the page title and id used for the undo entries. */
	private PageIdentifier tabSettings;

	/**
	 * Set first thing in dispose so that a second call returns at once.
	 */
	private boolean closed = false;
	// Keeps the current contract name to avoid repeated notifications
	private String currentContract = null;

	/**
	 * Receives the table's key events and calls back into isPlusKey, isMinusKey, handleKeyPress
	 * and handleKeyRelease.
	 */
	private MonitorKeyListener keyHandler;

	/** Notified after a selection was copied to the clipboard. */
	final private MouseActionHandler copyCallback;
	
	/**
	 * The model is created before the table because the table takes it. quoteModel.setTable runs
	 * only once the table exists. This panel is added as the selection listener before the first
	 * empty row is appended.
	 */
	public QuoteMonitorPanel(
		AbstractContentPane mmh,
		PageIdentifier toolBarSettings, 
		TradeTicketFilter filter,
		EventHandler contractChangeListenerImpl,
		TableProperties settings, 
		DefaultTableColumnModel model, 
		UdsBuilder contractDragHandler,
		MouseActionHandler copyCallback) {
		this.parentHost = mmh; 
		tabSettings = toolBarSettings;
		
		this.settings = settings;
		this.contractDragHandler = contractDragHandler;
		// Registers this pane for UDS callbacks (onStart, onReset2, onStop). dispose removes the
		// registration.
		contractDragHandler.addListener(this);
		
		modelListener = new NoOpListener(this);

		this.copyCallback = copyCallback;
		// The model receives the column model supplied by the caller, so column layout comes from
		// outside rather than from the model.
		quoteModel = new QuoteTableModel(mmh, tabSettings, model, settings, modelListener);

		orderEntry = 
			new QuoteOrderPlacer(this, settings.getOrderEntrySettings(), filter);

		mouseHandler =
			new FrameUtils(this, mmh);
		
		keyHandler =
			new MonitorKeyListener(this);

		suppressClick = false;

		cellSelectionTracker = 
			new TooltipController(this);
		
		// Timed actions
		pendingTasks = new Vector(2); 
		
		// A missing property or one of another type fails here, at construction, not later during
		// a drag.
		showTooltipsSetting = 
			(BoolProperty)settings.getProperties().getProperty("Show tooltips");
		
		quoteTable = new QuoteTable(quoteModel, settings, mmh, filter, contractDragHandler, copyCallback);
		quoteTable.addMouseListener(mouseHandler);
		quoteTable.addMouseMotionListener(mouseHandler);
		quoteTable.addKeyListener(keyHandler);
		// Columns come only from the supplied column model. With auto-resize off, columns keep
		// their set widths and the pane scrolls horizontally instead.
		quoteTable.setAutoCreateColumnsFromModel(false);
		quoteTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Assigns the focusHandler field, which is declared further down in the class. dispose
		// removes this listener from the table and nulls the field.
		focusHandler = 
			new CellSelectionFocusListener(this);
		quoteTable.addFocusListener(focusHandler);
		quoteTable.setFocusable(true);
		quoteTable.grabFocus();

		setViewportView(quoteTable);

		this.contractChangeListener = contractChangeListenerImpl;
		
		quoteModel.setTable(quoteTable);

		// Every row or column selection change on the table reaches valueChanged.
		quoteTable.getSelectionModel().addListSelectionListener(this);

		quoteModel.appendEmptyRow();
			
		// Mouse events on the scroll pane itself, outside the table, go to the host frame's
		// listener.
		addMouseListener(mmh.getMouseListener());
		
		transferHelper = new ContractActions(this);
		
		// The contract popup gets a fresh mask with two bits cleared. The other menus receive no
		// mask here.
		PermissionMask contractMask =
			new PermissionMask();
		contractMask.clearBits(64L);
		contractMask.clearBits(32L);
		dragGestureHandler =
			new ContractPopupMenu(this, contractMask, 
				transferHelper.iterateEditActions(), transferHelper.iterateClipboardActions(),
				transferHelper);

		menuActions = new PopupMenuBuilder(this);
		// contextMenuHandler and rowActionHandler each get their own TableMouseHandler bound to
		// this pane.
		contextMenuHandler =
			new ContextMenuHandler(new TableMouseHandler(this), menuActions);
		
		rowActionHandler = 
			new QuoteMonitorMenu(new TableMouseHandler(this), quoteTable, quoteModel);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * Releases helpers before removing the table listeners and disposing the table. It then closes
	 * and nulls the model and table, so later calls to methods that use them throw
	 * NullPointerException. An exception at any step is reported, and the remaining steps are
	 * skipped.
	 */
	public void dispose() {
		if(closed) {
			return;
		}
		try {
			closed = true;
			dragGestureHandler.release();
			transferHelper.release();
			contextMenuHandler.release();
			menuActions.release();
			rowActionHandler.release();

			cellSelectionTracker.release();
			
			if(quoteTable != null) {
				quoteTable.removeMouseListener(mouseHandler);
				quoteTable.removeMouseMotionListener(mouseHandler);
				quoteTable.removeFocusListener(focusHandler);
				quoteTable.removeKeyListener(keyHandler);
				
				quoteTable.dispose();
			}

			mouseHandler.release();

			focusHandler = null;

			quoteModel.close();
			quoteModel = null;
			
			quoteTable = null;
			
			contractChangeListener = null;

			modelListener = null;

			// Runs on the event queue after dispose returns, by which time quoteModel and
			// quoteTable are already null.
			SwingUtils.invokeLater(new ClearAllTask(this));
			
			orderEntry.release();
			parentHost = null;

			// Unregistered last. Until this point, UDS callbacks such as onStop can still arrive
			// and find quoteModel null; their catch blocks report that.
			contractDragHandler.removeListener(this);
			contractDragHandler = null;
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}
	}
	
	public QuoteTableModel getQuoteModel() {
		return quoteModel;
	}

	public void postMessage(String msg) {
		// Prints the table, not a popup: msg is handed to the grid renderer, and the page is
		// printed in landscape.
		Printer.getInstance().printDefault(
			new QuoteGridRenderer(quoteTable, msg), Printer.landscape);
	}

	public void addOptions() {
		// Any open cell editor is ended first so that the selected row and the model reflect the
		// edit. No selection does nothing. An empty row shows a modal notice instead of loading
		// options.
		quoteTable.removeEditor();
		int selrow = quoteTable.getSelectedRow();
		if(selrow < 0) {
			return;
		}
		
		QuoteModel rowObj = quoteModel.getQuote(selrow);
		if(rowObj == null) {
			MessageWindow msgBox = 
				new MessageWindow("Please select a quote in order to add options.");
			msgBox.showDialog(this, "Add Options", true);
			msgBox.disposeDialog();
			// The modal message window has just closed, so the same row is selected again before
			// returning.
			quoteTable.selectRowSafely(selrow);
			return;
		}

		// Loading runs through the loader's own start, with the quote and its row index captured
		// now.
		QuotesOptionsLoader actionRunner = new QuotesOptionsLoader(this, rowObj, selrow);
		actionRunner.start();
	}
	
	/**
	 * This makes no sense for empty rows.
	 */
	public void openOrderDialog() {
		quoteTable.removeEditor();
		int selrow = quoteTable.getSelectedRow();
		if(selrow < 0) {
			return;
		}
		
		QuoteModel rowObj = quoteModel.getQuote(selrow);
		if(rowObj == null) {
			return;
		}
		
		// Runs as a named "QM" large operation on an order-dialog action for the captured quote
		// and row. Empty rows return early.
		SwingUtils.runLargeOperationNamed(new AddOptionConversionsAction(this, true, rowObj, selrow), "QM");
	}
	
	public void openSellDialog() {
		quoteTable.removeEditor();
		int selrow = quoteTable.getSelectedRow();
		if(selrow < 0) {
			return;
		}
		
		QuoteModel rowObj = quoteModel.getQuote(selrow);
		if(rowObj == null) {
			return;
		}
		
		// Same flow as openOrderDialog, but with the synthetic-spreads action.
		SwingUtils.runLargeOperationNamed(new AddSyntheticSpreadsAction(this, true, rowObj, selrow), "QM");
	}

	public void editContractSettings() {
		lookupContract(false);
	}
	
	/**
	 * Opens a modal picker seeded with the underlying contract of the selected row's quote, or
	 * with null when getQuote returns none. On OK, a RowInsertTask inserts the chosen list at the
	 * selected row. The dialog is disposed whether or not OK was pressed.
	 */
	private void lookupContract(boolean createRow) {
		int selrow = quoteTable.getSelectedRow();
		QuoteModel rowObj = quoteModel.getQuote(selrow);
		Contract sel = (rowObj == null) ? null : rowObj.getUnderlying();
		ContractPickerDialog dlg =
			new ContractPickerDialog(sel, new SingleValueModel(this, sel));
		
		dlg.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
		if(dlg.isOk()) {
			ContractList list = dlg.getContracts();
			new RowInsertTask(this, quoteTable, quoteModel, selrow, list).start();
		}
		dlg.disposeDialog();
	}

	public void refreshOneRow() {
		refreshRows(1);
	}
	
	/**
	 * Inserts up to rows new rows at the selected index as one undoable step. A snapshot is taken
	 * before; the UndoManager is blocked while the inserts run and unblocked after; then the
	 * before and after snapshots are added as a pair. Example: with the table two rows short of
	 * its maximum and rows = 3, two inserts succeed, the third check finds the table full, and the
	 * warning is shown.
	 */
	public void refreshRows(int rows) {
		String fileName = tabSettings.getPageTitle();
		String objectPath = tabSettings.getContentPaneId();
    	TableStateAction oldState =
    		new TableStateAction(fileName, objectPath);
    	
    	UndoManager.ensureInstance().block();
    	
    	try {
    		int rowdata = quoteTable.getSelectedRow();
    		quoteTable.removeEditor(); // must end the cell editing mode

    		for(int i=0; i < rows; i++) {
        		if(isFullyLoaded()) {
        			String msg = quoteTable.getMaxRowsMessageKey();
        			quoteTable.showWarning(msg);
        			break;
        		}

        		quoteModel.insertRow(rowdata);
        	}
        	
    		// Selects the starting index again after the inserts.
    		quoteTable.selectRowSafely(rowdata);
    	} catch(Exception ex) {
    		ErrorReporter.report(ex, getClass());
    	}
    	
    	// Reached even when an insert throws, because the catch only reports. Blocking therefore
    	// never outlives this call.
    	UndoManager.ensureInstance().unblock();
    	
    	TableStateAction newState =
    		new TableStateAction(fileName, objectPath);
    	
    	UndoManager.ensureInstance().addUndoable(oldState, newState);
	}

	/**
	 * Inserts a row at the index and sets its contract name.
	 */
	public void setRowName(String name, int index) {
		// Ends editing, inserts, and selects the row before writing. The name is then written into
		// column 0 through the table rather than straight into the model.
		quoteTable.removeEditor();
		quoteModel.insertRow(index);
		quoteTable.selectRowSafely(index);
    	quoteTable.setValueAt(name, index, 0);
	}

	/**
	 * Inserts a title row at the selection as one undoable step.
	 * 
	 * @param fragName The title of the new row.
	 */
	public void insertAfterSelected(String fragName) {
		// Follows the same undo pattern as refreshRows: snapshot, block, edit, unblock, snapshot,
		// then add the pair.
		String objectPath = tabSettings.getContentPaneId();
		String fileName = tabSettings.getPageTitle();
			TableStateAction oldState =
				new TableStateAction(fileName, objectPath);
			
			UndoManager.ensureInstance().block();
			
    		try {
    			int selection = quoteTable.getSelectedRow();
    			quoteTable.removeEditor();
    			quoteModel.insertTitle(selection, fragName);
    			// The selection moves past the new title. With row 4 selected, the title goes in
    			// at index 4 and row 5 is selected afterwards.
    			selection++;
        		
        		quoteTable.requestFocus();
        		
        		quoteTable.selectRowSafely(selection);
    		} catch(Exception ex) {
    			ErrorReporter.report(ex, getClass());
    		}

    		UndoManager.ensureInstance().unblock();

    		TableStateAction newState =
    			new TableStateAction(fileName, objectPath);
    		
    		UndoManager.ensureInstance().addUndoable(oldState, newState);
	}

	public void deleteSelectedRow() {
		// After clearing, the last row is selected if the cleared index is at or beyond the last
		// index; otherwise the same index is selected again. With 10 rows left, index 9 selects
		// row 9, and index 3 selects row 3 again.
		int deletedRow = quoteTable.getSelectedRow();
		quoteTable.removeEditor();
		quoteModel.clearRow(deletedRow);
		int rowCount = quoteModel.getRowCount();
		if(deletedRow >= rowCount -1) {
			quoteTable.selectRowSafely(rowCount - 1);
			return;
		}

		quoteTable.selectRowSafely(deletedRow);
	}
	
	public void deleteSelectedRows() {
		try {
			int[] deletedRows = quoteTable.getSelectedRows();
			// With nothing selected, getSelectedRows returns an empty array and reading index 0
			// throws. The catch below reports it.
			int firstSelectedRow = deletedRows[0];
			int segmentLength = deletedRows.length;
			
			quoteTable.removeEditor();
			
			// Delete in descending order
			for(int i = segmentLength - 1; i >= 0; i--) {
				// Going from the highest index down means no row removal by clearRow can shift the
				// indices still waiting in deletedRows.
				quoteModel.clearRow(deletedRows[i]);
			}
			int rowCount = quoteModel.getRowCount();
			// This compares the index of the first cleared row with the last row index.
			if(firstSelectedRow >= rowCount - 1) {
				quoteTable.selectRowSafely(rowCount - 1);
				return;
			}
	
			quoteTable.selectRowSafely(firstSelectedRow);
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "TablePanel.deleteSelectedRows()");
		}
	}

    @Override
    public void valueChanged(ListSelectionEvent arg0) {
    	try {
	    	// A title row sends an empty contract, not a button selection, so the listener hears
	    	// about it only when the previous symbol differs.
	    	if(quoteModel.isTitleRow(quoteTable.getSelectedRow())) {
	    		setCurrentContract("", null, false); // empty title elements are shown as an empty field
	    		return;
	    	}

	    	boolean dispatch = true;
			
			int colid = quoteTable.getSelectedColumn();
			// A negative column index means no column is selected, and nothing is sent.
			QuoteField fldid = colid >= 0 ? quoteModel.getColumnKey(colid) : null;
			if(fldid == null) {
				dispatch = false;
			} else if((fldid == QuoteField.LAST 
					|| fldid == QuoteField.BID
					|| fldid == QuoteField.ASK
					|| fldid == QuoteField.BID_SIZE
					|| fldid == QuoteField.ASK_SIZE)
				&& orderEntry.isAutoTrading()) {
				// During auto trading, selecting a price or size cell must not switch the current
				// contract. The other columns still notify.
				dispatch = false;
			}
	
			if(dispatch) {
		   		int selrow = quoteTable.getSelectedRow();
		   		// Passes false for buttonSelection, so setCurrentContract drops repeats of the
		   		// same symbol that come from keyboard or programmatic selection.
		   		setCurrentContract(quoteModel.getTitle(selrow), quoteModel.getRowLabel(selrow), false);
			}
    	} catch(Throwable ex) {
    		ErrorReporter.report(ex, getClass(), "QM - selection performed");
    	}
	}

	public CVS.xml.XmlNode saveTab(String title) {
		// Writes the escaped title as an attribute, then the rows child followed by the overrides
		// child. loadTab reads both back from the same node.
		CVS.xml.XmlNode node =
			new CVS.xml.XmlNode("Tab");
		node.setAttribute("Name", DoubleStrings.escapePseudoAscii(title));
		
		node.addChild(quoteModel.saveRows());
		node.addChild(quoteModel.saveOverrides());
		
		return node;
	}

	/**
	 * Loads the rows and the overrides of a tab.
	 * 
	 * @param node The saved tab element.
	 * 
	 * @param ignoreDefTitles Passed on to the model when loading the rows.
	 */
	public void loadTab(CVS.xml.XmlNode node, boolean ignoreDefTitles) {
		try {
			// Overrides are loaded after the rows. A failure in either step is reported, and
			// whatever had been loaded remains.
			quoteModel.loadRows(node, ignoreDefTitles);
			quoteModel.loadOverrides(node);
		}
		catch(Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}

	public void repaintTable() {
		quoteTable.applyTheme();
	}

	public int getRowCount() {
		// Returns 0 once dispose has nulled the model.
		return (quoteModel != null) ? quoteModel.getRowCount() : 0;
	}
	
	public void removeEditorCell() {
		quoteTable.removeEditor();
	}

	public void resetView() {
		quoteTable.enableColumnSync();
	}
	
	public void  safeReset() {
		try {
			// A NullPointerException, as when dispose has nulled quoteTable, is ignored.
			quoteTable.disableColumnSync();
		} catch(NullPointerException ex) {
		}
	}
	
	public String getSelectedContractName() {
		int selectedRow = quoteTable.getSelectedRow();
		// Returns the underlying contract's toString for a filled row, and null for an empty row.
		QuoteModel rowObj = quoteModel.getQuote(selectedRow);

		if(rowObj != null) {
			return rowObj.getUnderlying().toString();
		}

		return null;
	}
	
	public QuoteModel getSelectedQuote() {
		int selectedRow = quoteTable.getSelectedRow();
		// Selection -1 is tested here, before getQuote is called. The result is null for no
		// selection or for an empty row.
		QuoteModel rowObj = (selectedRow > -1) ? quoteModel.getQuote(selectedRow) : null;

		if(rowObj != null) {
			return rowObj;
		}

		return null;
	}
	
	public void loadPending() {
		quoteModel.loadPending();
	}

	public void exportToSheet(Sheet sheet) {
		quoteTable.writeToSheet(sheet); 
	}
	
	public void selectRowByName(String contractName) {
		quoteTable.selectRowByName(contractName);
	}

	public void stopActiveEdit() {
		quoteTable.buildSortMenu();
	}
	
	public boolean hasMultiSelection() {
		return quoteTable.isDragActive();
	}
	
	public void replaceContract(Contract oldContract, Contract newContract) {
		quoteModel.replaceContract(oldContract, newContract);
	}

	public ArrayList getContracts() {
		return quoteModel.getContractReds();
	}
	
	public ObjectList getDataSnapshot() {
		return quoteModel.getContractSet();
	}
	
	public void setEditable(boolean flag) {
		// Passes the flag to the table's printing state. isTableFocused reads the same state back.
		quoteTable.setPrinting(flag);
	}
	
	public boolean isTableFocused() {
		return quoteTable.isPrinting();
	}

	public void setGridVisible(boolean visible) {
		quoteTable.setShowGrid(visible);
	}

    private void handleMenuAction(String command) {
	  	ModuleTrigger m = ModuleTrigger.getInstance();
    	// Every command reads the current selection at the time of the call. A command that
    	// matches no branch does nothing.
    	if (command.equals("Edit"))
		{
    		// Model updates are enabled before the editor opens.
    		quoteModel.enableUpdates();

    		int row = quoteTable.getSelectedRow(), col = quoteTable.getSelectedColumn();
			// A double click has already opened the editor on the cell: opening it again would
			// stop that edit, writing its text into the row and selecting the next row.
			if (!quoteTable.isEditing())
				quoteTable.editCellAt(row, col);
			if (quoteTable.getEditorComponent() != null)
			  quoteTable.getEditorComponent().requestFocusInWindow();
		}
    	else if (command.equals("Delete Contract"))
		{
			int row = quoteTable.getSelectedRow(), col = quoteTable.getSelectedColumn();
    		quoteTable.setValueAt("", row, col); // just empty the table row
		}
        else if (command == "Daily Chart" || command == "Weekly Chart" || command == "Monthly Chart" || command == "Quarterly Chart" || command == "Tick Chart" || command == "Volume Chart" || command == "Price Change Chart" || command == "Price Range Chart" || command == "1 Minute" || command == "5 Minute" || command == "15 Minute" || command == "30 Minute" || command == "60 Minute")
        {
        	// When the provisioning check fails, an error dialog is shown instead of triggering
        	// the chart. Empty rows trigger nothing.
        	if (!Provisioning.getInstance().hasLimit(0))
        	{
        		MessageWindow msgBox = new MessageWindow("The charts are not available.", MessageWindow.errorLevel);
        		msgBox.showDialog(this, "Error", true);
        		msgBox.disposeDialog();
        	}
        	else
        	{
			QuoteModel p = getSelectedQuote();
			if (p == null)
				return;
			m.triggerWithData(command, getSelectedQuote().getUnderlying());
        	}
        }
    	else if(command == "Price Ladder" || command == "Time & Sales" || command == "Depth Of Market" || command == "Options")
		{
			if (getSelectedQuote() == null)
				return;
			Contract contract = getSelectedQuote().getUnderlying();
			// Wrapped contracts are replaced by their normalized form. If normalize returns null,
			// the wrapper itself is sent.
			if(contract instanceof CountedWrapper) {
				ContractFactory factory = 
					ContractFactory.getInstance();
				Contract pair = 
					factory.normalize(contract);
				if(pair != null) {
					contract = pair;
				}
			}

			m.triggerWithData(command, contract);
		}
    	else if (command.equals("Alarms Manager"))
		{
    		AlarmManager.showAlarmDialog(this);
		}
    	else if (command.equals("Contract lookup"))
		{
    		lookupContract(true);
		}
    	else if (command.equals("Contract details"))
    	{
    		QuoteModel p = getSelectedQuote();
    		if(p == null) {
    			return;
    		}

			// The dialog shows the raw underlying contract but takes its title from the normalized
			// one. When normalize returns null, the title falls back to the underlying contract's
			// name.
			Contract mapped = 
				ContractFactory.getInstance().normalize(p.getUnderlying());
			if(mapped == null) {
				mapped = p.getUnderlying();
			}
			Contract contract = p.getUnderlying();
			
			ContractDetailsDialog dlg = 
				new ContractDetailsDialog(contract);
			dlg.showDialog(this, mapped != null ? mapped.getName() : Messages.getMessage("QuotesMonitor", "Contract details"), true);
			dlg.disposeDialog();
    	}
    	else if (command.equals("All Contracts"))
    	{
    		QuoteModel p = getSelectedQuote();
    		if(p == null) {
    			return;
    		}

    		// Needs a contract that normalizes. A null result opens nothing.
    		Contract contract = ContractFactory.getInstance().normalize(p.getUnderlying());
    		if(contract == null) {
    			return;
    		}
    		Security s = contract.getInstrument();
    		new QuotesPanel(s).showPopupOnTop(this, false);
    	}
    	else if (command.equals("Show Monetary Value"))
    	{
    		QuoteModel h = quoteModel.getQuote(quoteTable.getSelectedRow());
    		if(h == null) {
    			return;
    		}
			
			Contract c = h.getUnderlying();
			
			// The value is read under "ls" first. When that value is NaN, both the text and the
			// value switch to "st".
			String sym = h.getText("ls");
			double v = h.getValueFor("ls");
			if(Double.isNaN(v)) {
				sym = h.getText("st");
				v = h.getValueFor("st");
			}

			Money r = c.getCurrency();
			// The currency amount is multiplied by the cell value. For example, an amount of 50
			// and a value of 2.5 format as 125 in that currency.
			String msg = "The monetary value for "+ sym + " is "+
				r.format(r.getAmount() * v);

			MessageWindow msgBox = 
				new MessageWindow(msg);
			// Non-modal, and it is not disposed here, unlike the other message windows in this
			// class.
			msgBox.showDialog(this, "Monetary Value", false);
    	}
    	else if (command.equals("Copy"))
    	{
    		// Puts a fixed two-field, tab-separated text on the system clipboard, with this pane
    		// as owner.
    		StringSelection stringSelection = new StringSelection("=EC.LS\t=EC.TS");
    		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    		clipboard.setContents( stringSelection, this );
    	}
    }

    @Override
    public void lostOwnership( Clipboard clipboard, Transferable contents) {
    }

	public QuoteTable getTable() {
		return quoteTable;
	}

	/**
	 * The order of checks matters. First, an active UDS builder turns a left or right press on a
	 * contract cell into buy or sell and stops there. Multi-select mode stops after hiding the
	 * tooltip. Drag mode only opens the context menu on a right press. Otherwise the pressed cell
	 * is selected, and the renderer and quick-order logic may consume the press. After that, a
	 * left press notifies the contract listener, a right press picks a menu by column, and a left
	 * double click on the contract column runs the configured action.
	 */
	void handleMousePress(MouseEvent e) {
		// A press on an empty row in a contract column falls through to the normal handling below.
		if(contractDragHandler.isActive()) {
			int rowdata = quoteTable.rowAtPoint(e.getPoint());
			int coldata = quoteTable.columnAtPoint(e.getPoint());
			QuoteField fldid = quoteModel.getColumnKey(coldata);
			// must account only for contract columns here:
			if(fldid == QuoteField.CONTRACT || fldid == QuoteField.QUOTED_INSTRUMENT) {
				Contract contract = quoteModel.getContractAt(rowdata);
				if(contract != null) {
					if(e.getButton() == MouseEvent.BUTTON1) {
						contractDragHandler.buy(contract);
					} else if(e.getButton() == MouseEvent.BUTTON3) {
						contractDragHandler.sell(contract);
					}
					return;
				}
			}
		}
		
		cellSelectionTracker.hideTooltip();
		if(quoteTable.isMultiSelectEnabled()) {
			return;
		}
	
		if(quoteTable.isDragActive()) {
			if(e.getButton() == MouseEvent.BUTTON3) {
				contextMenuHandler.showPopup(e);
			}
			return;
		}

		mouseHandler.recordPress(e);
		
		int coldata = quoteTable.getColumnModel().getColumnIndexAtX(e.getX());
		int rowdata = quoteTable.rowAtPoint(e.getPoint());
		// Selecting the pressed cell first means getSelectedRow below refers to the row under the
		// pointer.
		quoteTable.setRowSelectionInterval(rowdata, rowdata);
		quoteTable.setColumnSelectionInterval(coldata, coldata);

		QuoteField fldid = quoteModel.getColumnKey(coldata);

		// A left press switches to row selection unless multi-select is on. A right press turns
		// cell selection on, except on the Last, Bid and Ask cells of a filled row, where it stays
		// off.
		if(e.getButton() == MouseEvent.BUTTON1) {
			if(!quoteTable.isMultiSelectEnabled()) {
				quoteTable.setCellSelectionEnabled(false);
			}
		} else if(e.getButton() == MouseEvent.BUTTON3) {
			boolean emptyRow = (quoteModel.getQuote(quoteTable.getSelectedRow()) == null);
			boolean canApplyPriceGesture = 
				(fldid == QuoteField.LAST || fldid == QuoteField.BID || fldid == QuoteField.ASK);

			quoteTable.setCellSelectionEnabled(true);
			if(!emptyRow && canApplyPriceGesture) {
				quoteTable.setCellSelectionEnabled(false);
			}
		}

		QuoteModel rowObj = quoteModel.getQuote(quoteTable.getSelectedRow());
		
		// When the row renderer takes the event, only the Last column may still place a quick
		// order. Otherwise Last, Ask and Bid all may.
		if(quoteTable.getRowsRenderer().acceptsMouse(e)) {
    		Rectangle rect = quoteTable.getCellRectNoClip(rowdata, coldata);
    		
			if(quoteTable.getRowsRenderer().handleMouse(e, rowdata, coldata, rect, fldid, rowObj)) {
				return;
			}
			
			if(fldid == QuoteField.LAST) {
				if(tryQuickOrder(e, fldid, rowObj)) {
					return;
				}
			}
		} else {
			if(fldid == QuoteField.LAST || fldid == QuoteField.ASK || fldid == QuoteField.BID) {
				if(tryQuickOrder(e, fldid, rowObj)) {
					return;
				}
			}
		}
		
    	// Passes true, so a left press notifies the contract listener even when the symbol has not
    	// changed.
    	if(e.getButton() == MouseEvent.BUTTON1) {
    		int selrow = quoteTable.getSelectedRow();
    		setCurrentContract(quoteModel.getTitle(selrow), quoteModel.getRowLabel(selrow), true);
    	}

    	if(e.getButton() == MouseEvent.BUTTON3) {
    			if(rowObj == null) {
    				contextMenuHandler.showPopup(e);
    			} else if(fldid == QuoteField.LAST || fldid == QuoteField.ASK || fldid == QuoteField.BID) {
    				Boolean enableDoubleClicks = (Boolean)OrderEntrySettings.getInstance().getSettings().
    						getProperty("Place order by double-clicking").getValue();
    				if(enableDoubleClicks) { // double click goes to tryQuickOrder()
    					return;
    				} else {
    					contextMenuHandler.showPopup(e);
    				}
    			} else if(fldid == QuoteField.ORDER_ENTRY) {
    				rowActionHandler.showMenu(e);
    			} else if(fldid == QuoteField.BUY_ORDERS) {
    				rowActionHandler.showBuyMenu(e);
    			} else if(fldid == QuoteField.SELL_ORDERS) {
    				rowActionHandler.showSellMenu(e);
    			} else if(fldid == QuoteField.NET_POSITION) {
    				rowActionHandler.showMenu(e);
    			} else if(fldid == QuoteField.CONTRACT || fldid == QuoteField.QUOTED_INSTRUMENT) {
    				dragGestureHandler.showPopup(e);
    			} else {
    				contextMenuHandler.showPopup(e);
    			}
    	}
		// In double-click mode, trigger the configured action.
		else if(e.getButton() == MouseEvent.BUTTON1 && fldid == QuoteField.CONTRACT 
				&& e.getClickCount() == 2) {
			String userPrefs = 
				(String)settings.getProperties().getProperty("Double click a contract").
				getValue();
			TimerGroup timers = TimerRegistry.getInstance().getDefaultGroup();

			// Cancels any stop task left by an earlier double click, so only the one scheduled
			// below remains.
			synchronized(pendingTasks) {
				while (pendingTasks.size() > 0) {
					ScheduledTask task = (ScheduledTask)pendingTasks.remove(0);
					timers.unscheduleTask(task);
				}
			}

			suppressClick = true;

			if(userPrefs.equals("Edit")) {
				handleMenuAction("Edit");
			} else if(userPrefs.equals("Chart")) {
				handleMenuAction("Daily Chart");
			} else if(userPrefs.equals("Options")) {
				handleMenuAction("Options");
			}

			MonitorStopTask stopTask =
				new MonitorStopTask(this);
			pendingTasks.add(stopTask);
			// The stop task runs one second (1000 ms) after the double click.
			timers.scheduleAfter(stopTask, 1000L);
			return;
        }
    }
	
	/** 
	 * Places an order when the click matches the single- or double-click setting.
	 * 
	 * @return true if the click was handled.
	 */
	private boolean tryQuickOrder(MouseEvent e, QuoteField fldid, QuoteModel rowObj) {
			// Without an active account, the press always goes on to the rest of handleMousePress.
			// For Last, Bid and Ask, a click matching an enabled click mode either shows the
			// upgrade dialog, when paper-trading-plus is missing, or places the order; both count
			// as handled. Example: single-click on, double-click off, and a double click gives
			// neither action, so the method returns false.
			if(!FeatureGate.hasActiveAccount()) {
				return false;
			}
			
			PropertyContainer props = 
				OrderEntrySettings.getInstance().getSettings();
			Boolean isSingle = (Boolean)props.
				getProperty("Place order by single-clicking").getValue();
			Boolean enableDoubleClicks = (Boolean)props.
				getProperty("Place order by double-clicking").getValue();
			
			// no selection means that an empty row was clicked
			if(rowObj == null) {
				return false;
			}

			// buy/sell requires left/right button press
			if(!(e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)) {
				return false;
			}

			if(fldid == QuoteField.LAST) {
				if(!FeatureGate.isPaperTradingPlus() && ((isSingle && e.getClickCount() == 1) ||
						(enableDoubleClicks && e.getClickCount() == 2))) {
					FeatureGate.showUpgradeDialog();
					return true;
				}

				int clickCount = e.getClickCount();
				boolean doSingleAction = 
					(isSingle.booleanValue() && clickCount == 1);
				boolean doDoubleAction = 
					(enableDoubleClicks.booleanValue() && clickCount == 2);

				if(doSingleAction || doDoubleAction) {
					orderEntry.placeOrder(rowObj, fldid, e.getButton(), settings.getOrderEntrySettings(), settings.getOrderEntry());
					return true;
				}
			} else if(fldid == QuoteField.BID || fldid == QuoteField.ASK) {
				if(!FeatureGate.isPaperTradingPlus() && ((isSingle && e.getClickCount() == 1) ||
						(enableDoubleClicks && e.getClickCount() == 2))) {
					FeatureGate.showUpgradeDialog();
					return true;
				}

				int clickCount = e.getClickCount();
				boolean doSingleAction = (isSingle.booleanValue() && clickCount == 1);
				boolean doDoubleAction = (enableDoubleClicks.booleanValue() && clickCount == 2);
				if(doSingleAction || doDoubleAction) {
					orderEntry.placeOrder(rowObj, fldid, e.getButton(), settings.getOrderEntrySettings(), settings.getOrderEntry());
					return true;
				}
			}
			
			return false;
	}
	
	void handleMouseDrag(MouseEvent e) {
		try {
			int coldata = quoteTable.getColumnModel().getColumnIndexAtX(e.getX());
			if(coldata < 0) {
				cellSelectionTracker.hideTooltip();
				return;
			}
			
			// The row comes from y divided by the row height, truncated. For example, y = 95 with
			// 20-pixel rows gives row 4.
			int rowdata = (int)((double)e.getY() / quoteTable.getRowHeight());
			
			// When the renderer consumes the drag, the table is repainted and no tooltip is shown.
			if(quoteTable.getRowsRenderer().acceptsMouse(e)) {
	    		Rectangle rect = quoteTable.getCellRectNoClip(rowdata, coldata);
	    		QuoteModel model = quoteModel.getQuote(rowdata);
	    		QuoteField fldid = quoteModel.getColumnKey(coldata);
				if(quoteTable.getRowsRenderer().handleMouse(e, rowdata, coldata, rect, fldid, model)) {
					quoteTable.repaint();
					cellSelectionTracker.hideTooltip();
					return;
				}
			}
			
			cellSelectionTracker.setRow(e.getX());
			cellSelectionTracker.setColumn(e.getY());

	    	JFrame frame = (JFrame)getTopLevelAncestor(); 
	    	// The tooltip and the model's selection offsets are updated only when the frame is
	    	// active, no double-click action is pending, and tooltips are enabled.
	    	if(frame != null && frame.isActive() && !suppressClick
	    			&& ((Boolean)showTooltipsSetting.getValue()).booleanValue()) { 
				cellSelectionTracker.showTooltip(rowdata, coldata);
				int x = quoteTable.getXOffsetInColumns(e.getX());
				int y = quoteTable.getYOffsetInRows(e.getY());
				quoteModel.setSelection(rowdata, coldata, x, y);
	    	}
	    	return;
	    }
	    catch (Throwable e2) {
	    	// Any failure during a drag, including a top-level ancestor that is not a JFrame, goes
	    	// to the mouse handler's recovery.
	    	mouseHandler.recoverDrag(e);
	    	return;
	    }
	}

	void forwardPendingPress(MouseEvent e) {
		// Forwards a deferred press to the table at most once, then clears the flag. The event's
		// component must be a QuoteTable.
		if(pressPending) {
			((QuoteTable)e.getComponent()).mousePressed(e);
			pressPending = false;
		}
	}

	/**
	 * Consumed and cleared by forwardPendingPress.
	 */
	protected boolean pressPending = false;
	/**
	 * Set by editAppearance when its dialog opens.
	 */
	protected boolean overridingColors = false;
	/**
	 * Created in the constructor, removed from the table and nulled in dispose.
	 */
	private CellSelectionFocusListener focusHandler;

	public void copyTableSelection() {
		QuoteTable table = getTable();
		QuoteTableModel model = (QuoteTableModel)table.getModel();
		// In drag mode, the selected rows and columns are copied. An empty row or column selection
		// passes null arrays instead, as the non-drag branch always does. The selection is cleared
		// afterwards in both cases.
		if(table.isDragActive()) {
			int[] selectedRows = table.getSelectedRows();
			int[] selectedColumns = table.getSelectedColumns();
			if(selectedRows == null || selectedRows.length == 0 || selectedColumns == null
					|| selectedColumns.length == 0) {
				selectedRows = null;
				selectedColumns = null;
			}
			TableCopyAction writer = new TableCopyAction(model, selectedRows, selectedColumns);
			writer.copyToClipboard();
			writer.release();
		} else {
			TableCopyAction writer = new TableCopyAction(model, null, null);
			writer.copyToClipboard();
			writer.release();
		}
		table.clearSelection();
	}
	
	/**
	 * The dialog opens on default override values, or on the style of the anchor row of the
	 * current table when there is one. When applied, the result is copied into the shared
	 * settings, the overrides are rebuilt, and every page in the tab host is repainted. The dialog
	 * is disposed either way.
	 */
	private void editAppearance() {
		overridingColors = true;
		
		// Edits a clone, so closing the dialog without applying leaves the shared settings
		// untouched.
		TableProperties props = (TableProperties)settings.clone();
		PropertyContainer mixtureProps = props.getProperties();
		mixtureProps.getProperty("Override_Colors_Enabled").setValue(Boolean.valueOf(false));		
		mixtureProps.getProperty("Override_Foreground").setValue(Color.WHITE);
		mixtureProps.getProperty("Override_Background").setValue(Color.BLACK);

		mixtureProps.getProperty("Override_Font_Enabled").setValue(Boolean.valueOf(false));
		
		mixtureProps.getProperty("Font_Size_Override").setValue(Integer.valueOf(12));
		
		mixtureProps.getProperty("Font_Style_Override").setValue(Boolean.valueOf(false));
		
		// Requires this pane's parent to be a PageTabs whose parent is a QuoteTablePanel;
		// otherwise the casts throw.
		PageTabs host = (PageTabs)getParent();
		QuoteTable selectionTable = 
			((QuoteTablePanel)host.getParent()).getCurrentTable().getTable();
		
		CellFontStyle beacon =
			selectionTable.getAnchorRowObject();
		if(beacon != null) {
			PropertyContainer mobileProps = props.getProperties();
			mobileProps.getProperty("Override_Colors_Enabled").setValue(Boolean.valueOf(beacon.highlighted));
			mobileProps.getProperty("Override_Foreground").setValue(beacon.getBackground());
			mobileProps.getProperty("Override_Background").setValue(beacon.getForeground());
			mobileProps.getProperty("Override_Font_Enabled").setValue(Boolean.valueOf(beacon.blinking));
			
			mobileProps.getProperty("Font_Style_Override").setValue(Boolean.valueOf(beacon.isBold()));
			mobileProps.getProperty("Ov_Font_Size_Override").setValue(Boolean.valueOf(beacon.isUseCustomSize()));
			mobileProps.getProperty("Font_Size_Override").setValue(Integer.valueOf(beacon.getCustomSize()));
			mobileProps.getProperty("Ov_Font_Family_Override").setValue(Boolean.valueOf(beacon.isUseFamily()));
			mobileProps.getProperty("Font_Family_Override").setValue(beacon.getFamilyName());
		}
		
		OverrideSelectionDialog dlg =
			new OverrideSelectionDialog(props);

		dlg.showPopupOnTop(host, true);

		if(dlg.isApplied()) {
			TableProperties mixtureProperties = 
				dlg.getSettings();
			settings.copyFrom(mixtureProperties);
			selectionTable.rebuildOverrides();
			
			// Each page's repaintTable applies the theme again, so every tab picks up the new
			// values.
			for(int tabIndex = 0; tabIndex < host.getTabCount(); tabIndex++) {
				QuoteMonitorPanel instance =
					host.pageAt(tabIndex);
				instance.repaintTable();
			}
		}
		
		// Outside drag mode, the table returns to row selection after the dialog.
		if(!selectionTable.isDragActive()) {
			selectionTable.setCellSelectionEnabled(false);
		}
		dlg.disposeDialog();
	}

	@Override
	public UdsBuilder getQuoteSource() {
		return contractDragHandler;
	}

	/**
	 * A UDS build starting or being reset changes no quote yet.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onReset2() {
	}

	/**
	 * A finished UDS build can rename contracts, so the Contract column is repainted.
	 */
	@Override
	public void onStop() {
		try {
			int contractColumn = quoteModel.getColumnIndex(QuoteField.CONTRACT);
			// Sends one update event covering rows 0 to rowCount-1, limited to the contract
			// column, so only those cells are redrawn.
			quoteModel.fireTableChanged(new TableModelEvent(quoteModel, 0, quoteModel.getRowCount() - 1, contractColumn, TableModelEvent.UPDATE));
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM: update the Contract column when the UDS was modified");
		}
	}

	@Override
	public MenuTarget findTargetAt(Point point) {
		// The target carries the row and column under the point plus the contract of that row, as
		// the model returns it.
		int columnIndexAtX = quoteTable.getColumnModel().getColumnIndexAtX(point.x);
		int rowAtPoint = quoteTable.rowAtPoint(point);
		Contract contract = quoteModel.getContractAt(rowAtPoint);
		return new CellPosition(rowAtPoint, columnIndexAtX, contract);
	}

	@Override
	public QuoteModel findContractAt(Point point) {
		int rowAtPoint = quoteTable.rowAtPoint(point);
		return quoteModel.getQuote(rowAtPoint);
	}

	@Override
	public Component getComponent() {
		// Popup menus for this host are placed on the table, not on the scroll pane.
		return quoteTable;
	}

	@Override
	public void populateMenu(JPopupMenu menu) {
		// The host frame adds its own items to every popup built here.
		parentHost.contributePopupMenu(menu);
	}

	/** The context menu shown last; null releases it. */
	private JPopupMenu popupMenu;

	/** Stores the context menu being shown, or releases the stored one when given null. */
	public void showPopupMenu(JPopupMenu popup) {
		this.popupMenu = popup;
	}

	@Override
	public AlarmManager getChartAlarms() {
		return AlarmManager.getInstance();
	}

	public void editContractAt(int row) {
		try {
			// Model updates are enabled before the editor opens on the contract column. Focus then
			// goes to the editor component so that typing lands in it.
			quoteModel.enableUpdates();
			int contractColumn = quoteModel.getColumnIndex(QuoteField.CONTRACT);
			quoteTable.editCellAt(row, contractColumn);
			if(quoteTable.getEditorComponent() != null) {
				quoteTable.getEditorComponent().requestFocusInWindow();
			}
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - edit row");
		}
	}

	public void editCell(int row, int column) {
		try {
			quoteModel.enableUpdates();
			quoteTable.editCellAt(row, column);
			if(quoteTable.getEditorComponent() != null) {
				quoteTable.getEditorComponent().requestFocusInWindow();
			}
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - edit row");
		}
	}

	public void clearRow(int row) {
		try {
			int contractColumn = quoteModel.getColumnIndex(QuoteField.CONTRACT);
			// Writes an empty string through the table into the contract column of the given row.
			quoteTable.setValueAt("", row, contractColumn);
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - clear row");
		}
	}

	public void lookupContractAt(int row) {
		try {
			QuoteModel rowObj = quoteModel.getQuote(row);
			Contract contract = rowObj == null ? null : rowObj.getUnderlying();
			if(contract != null) {
				ContractFactory factory = ContractFactory.getInstance();
				// The picker is seeded with the normalized contract only when the factory can
				// resolve it; otherwise the raw contract, or null, is used.
				if(factory.canResolve(contract)) {
					contract = factory.normalize(contract);
				}
			}
			SingleContractPickerDialog dlg = new SingleContractPickerDialog(contract);
			dlg.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
			if(dlg.isOk()) {
				// Cancels editing on column 0 of that row before the chosen contract is set on the
				// model.
				quoteTable.getCellEditor(row, 0).cancelCellEditing();
				Contract selected = dlg.getContract();
				quoteModel.setContractAt(selected, row);
			}
			dlg.disposeDialog();
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - contract lookup");
		}
	}

	public void copySelectionToClipboard() {
		try {
			int[] selectedRows = quoteTable.getSelectedRows();
			int[] selectedColumns = quoteTable.getSelectedColumns();
			// An empty row or column selection is passed as null arrays. The callback is notified
			// after the copy finishes.
			if(selectedRows == null || selectedRows.length == 0 || selectedColumns == null
					|| selectedColumns.length == 0) {
				selectedRows = null;
				selectedColumns = null;
			}
			TableCopyAction writer = new TableCopyAction(quoteModel, selectedRows, selectedColumns);
			writer.copyToClipboard();
			writer.release();
			copyCallback.onClick();
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - copy to clipboard");
		}
	}

	public void copyContract(int row) {
		copyCell(row, quoteModel.getColumnIndex(QuoteField.CONTRACT));
	}

	public void copyCell(int row, int column) {
		try {
			// Copies exactly one cell, given as one-element row and column arrays.
			int[] rows = {row};
			int[] columns = {column};
			TableCopyAction writer = new TableCopyAction(quoteModel, rows, columns);
			writer.copyToClipboard();
			writer.release();
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - copy to clipboard");
		}
	}

	public void pasteCell(int row, int column) {
		try {
			String text = ClipboardHelper.getString();
			// A null clipboard string changes nothing. Otherwise the trimmed text is set on the
			// model directly, and the next row is selected; a paste at row 3 selects row 4.
			if(text == null) {
				return;
			}
			String trimmed = text.trim();
			quoteModel.setValueAt(trimmed, row, column);
			quoteTable.selectRowSafely(row + 1);
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - copy to clipboard");
		}
	}

	public void openAppearance() {
		editAppearance();
	}

	public void openAppearance(int row, int column) {
		editAppearance();
	}

	private void setCurrentContract(String symbol, String rowid, boolean buttonSelection) {
		try {
			// Repeats are dropped only for non-button calls with the same non-null symbol.
			// Selecting another row titled "ES" while "ES" is current sends nothing, but clicking
			// that row sends again. A null symbol always passes. The stored symbol is updated
			// before the listener is called.
			if(!buttonSelection && currentContract != null && symbol != null
					&& currentContract.equals(symbol)) {
				// No change in the state. Must not trigger any action.
				return;
			}
			currentContract = symbol;
			contractChangeListener.handlePair(symbol, rowid);
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "QM - contract changed");
		}
	}
	
	public boolean canInsertRow() {
		if(quoteModel == null) {
			return false;
		}
		
		if(!isFullyLoaded() || quoteModel.hasDeletableRows()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when the table holds the maximum number of rows.
	 */
	private boolean isFullyLoaded() {
		if(quoteModel == null) {
			return false;
		}
		if(quoteModel.getRowCount() == quoteModel.getMaxRows()) {
			return true;
		}
		
		return false;
	}
	
	final boolean isPlusKey(KeyEvent e) {
		// Only active when plus/minus order entry is enabled. Besides '+' and the keypad add key,
		// the unmodified equals key counts, because && binds tighter than ||, so the modifier test
		// applies to that key alone.
		if(settings.getOrderEntrySettings().getUsePlusToBuyAndMinusToSell()) {
			return e.getKeyChar() == '+' || e.getKeyCode() == KeyEvent.VK_ADD
				|| KeyEvent.getKeyText(e.getKeyCode()).equals("Plus") || e.getKeyCode() == KeyEvent.VK_EQUALS && e.getModifiers() == 0;
		} else {
			return false;
		}
	}
	
	final boolean isMinusKey(KeyEvent e) {
		if(settings.getOrderEntrySettings().getUsePlusToBuyAndMinusToSell()) {
			// Matches '-', the keypad subtract key, or a key whose text is "Minus". Unlike
			// isPlusKey, no modifier test applies.
			return e.getKeyChar() == '-' || e.getKeyCode() == KeyEvent.VK_SUBTRACT
				|| KeyEvent.getKeyText(e.getKeyCode()).equals("Minus");
		} else {
			return false;
		}
	}

	final QuoteModel getSelectedQuoteRow() {
		int selectedRow = quoteTable.getSelectedRow();
		return quoteModel.getQuote(selectedRow);
	}
	
	final void handleKeyPress(QuoteModel rowObj, KeyEvent e) {
		// The key press hands the row to the order placer's buy trigger.
		orderEntry.triggerBuy(rowObj, e);
	}

	final void handleKeyRelease(QuoteModel selectedQuoteRow, KeyEvent e) {
		// The key release hands the row to the order placer's sell trigger.
		orderEntry.triggerSell(selectedQuoteRow, e);
	}

	public void saveView() {
		// Does nothing after dispose has nulled the table. restoreView has the same guard.
		if(quoteTable != null) {
			quoteTable.refreshFonts();
		}
	}

	public void restoreView() {
		if(quoteTable != null) {
			quoteTable.refreshRows();
		}
	}
}
