/*
 * Swing panel that shows the RFQ table under a collapsible toolbar and wires together its models,
 * filter, menu and timer. Data, filter and price-mode changes only set the dirty flag through
 * small listener objects. A repeating 500 ms task on the "RFQ" timer group then calls
 * refreshTable, which refires the table data on the event thread and reselects the last selected
 * quote. The constructor fills its own RfqModule from the given settings, and applySettings and
 * saveSettings move values between that module and callers. destroy cancels the timer, detaches
 * the listeners it registered and releases the components it owns.
 */
package CVS.rfq;

import CVS.ComponentsV2.CollapsiblePanel2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.font.FontUtils;
import CVS.contract.TimeBasis;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.rfq2.RfqMarketMaker;
import CVS.print.Printer;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.Rfq;
import CVS.cache.TextLayer;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.G.condition.FilterManager;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

class RfqView2 extends ComponentPanel implements PriceModeListener,
		FilterHeaderVersionListener {

	/**
	 * Workspace pane that supplies the mouse listener and parent view for attach and detach; set
	 * to null in destroy.
	 */
	private AbstractContentPane source;

	// Settings of this table
	private RfqModule settings;

	/**
	 * Holds the data set; its lock guards the constructor's filter-and-bind step.
	 */
	RfqPanel2 rfqModel;

	// Table and it's model
	RfqTable table;
	RfqTableModel tableModel;
	private RfqColumnModel columnModel;
	private CollapsiblePanel2 toolbar;
	private StyledScrollPane scrollPane;
	RfqMenu contextMenu;

	// Table renderer
	private RfqMarketMaker cellRenderer;

	// Row utilities
	private RowSelection tableStyle;
	/**
	 * Also serves as the table model's price source and receives visible-row updates from the
	 * scroll tracker.
	 */
	QuoteRegistry filter;

	private VisibleRowsTracker scrollAdjuster;
	private TimeBasis exchange;

	// Filter
	private FilterTableHeader tableHeader;
	private DataListener dataListener;
	private Indicator2 menuListener;
	private OrderClickHandler mouseHandler;

	/**
	 * Kept in fields so destroy can remove the same instances that were registered.
	 */
	private DirtyNotifier filterListener = new DirtyNotifier(this);
	private DirtyMarker dirtyListener = new DirtyMarker(this);
	private DirtyRefreshTask refreshTask;
	/**
	 * Set by listeners and modeChanged, and cleared only by the refresh task just before it
	 * redraws.
	 */
	boolean dirty;
	/**
	 * The quote to reselect after a refresh; written by SelectionTracker and cleared by
	 * reloadData.
	 */
	Rfq lastSelected;
	private SelectionTracker selectionTracker = new SelectionTracker(this);

	public RfqView2(AbstractContentPane source, RfqModule settings) {
		this.source = source;
		// The view keeps its own module filled from the argument instead of holding the caller's
		// instance.
		this.settings = new RfqModule();
		this.settings.copyFrom(settings);
		exchange = TimeBasis.EXCHANGE;

		// Create cell renderer
		cellRenderer = new RfqMarketMaker(this);
		cellRenderer.addListener(this.settings.getMmSettings());

		// Create row style
		tableStyle = new RowSelection();

		// Create table
		columnModel = new RfqColumnModel();
		tableModel = new RfqTableModel(columnModel);
		// Every table model event only marks the view dirty, so a burst of updates costs one
		// redraw per tick.
		tableModel.addListener(dirtyListener);
		mouseHandler = new OrderClickHandler(this);
		table = new RfqTable(tableModel, cellRenderer, tableStyle, settings);
		// Single selection leaves one lead row, which SelectionTracker and refreshTable read.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(mouseHandler);
		table.setColumnModel(settings.getColumnModel());
		updateGridColor();

		table.addListener(new OrderTicketListener(this));
		table.getSelectionModel().addListSelectionListener(selectionTracker);

		// Install table header
		installHeader();

		rfqModel = new RfqPanel2(tableModel, settings, tableStyle);

		// Context menu
		contextMenu = new RfqMenu(table, tableModel, rfqModel);
		menuListener = new Indicator2(this);
		contextMenu.addListener(menuListener);

		// Panel container
		toolbar = new CollapsiblePanel2(rfqModel);

		settings.getColumnModel().getSettingsStore();

		// rfqModel must exist before this call; otherwise getRowCount gives 0.
		toolbar.setHeight2(getRowCount());
		if (this.settings.isFolded())
			toolbar.foldUp();
		else
			toolbar.foldDown();

		// Create scroll pane
		scrollPane = new StyledScrollPane(table,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Create filter
		filter = new QuoteRegistry(settings, tableModel);
		filter.addListener(filterListener);
		// bindTableModel sets the same price source again whenever quotes are bound.
		tableModel.setPriceSource(filter);

		// Create scroll adjuster
		scrollAdjuster = new VisibleRowsTracker(table);
		// Scrolling reports the visible rows to the filter through the tracker.
		scrollAdjuster.addVisibleRowsListener(filter);
		scrollPane.getVerticalScrollBar()
				.addAdjustmentListener(scrollAdjuster);

		// Set layout
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);

		// Add listener
		dataListener = new DataListener(this);
		rfqModel.addListener(dataListener);

		// Initialize filter, under the panel's lock, so a data set swapped meanwhile on the worker
		// neither drops the filter nor is bound in place of the newer one.
		synchronized (rfqModel) {
			rfqModel.setFilter(filter);
			RfqCollection trades = rfqModel.getDataSet();
			bindTableModel(trades);
			filter.updateRows(trades);
		}

		PriceConverter.getState().addListener(this);

		// Schedule timer for updating table
		TimerGroup group = TimerRegistry.getInstance().getGroup("RFQ");
		refreshTask = new DirtyRefreshTask(this);
		// First run after 500 ms and then every 500 ms; redraws happen at most once per run,
		// however often the flag is set.
		group.scheduleRepeating(refreshTask, 500L, 500L);
	}

	/**
	 * Teardown mirrors the constructor: the timer and listeners go first, then the filter, menu,
	 * table, models and renderer are released, and the filter header goes last.
	 */
	@Override
	public void destroy() {
		if (canClose())
			return;

		// Stop timers
		if (refreshTask != null) {
			refreshTask.cancel();
		}

		// Disregard price mode updates
		PriceConverter.getState().removeListener(this);

		// Remove listeners
		table.getSelectionModel().removeListSelectionListener(selectionTracker);
		rfqModel.removeListener(dataListener);
		dataListener = null;
		scrollPane.getVerticalScrollBar().removeAdjustmentListener(
				scrollAdjuster);
		scrollAdjuster.dispose();
		scrollAdjuster = null;
		settings.removeListener(filter);
		filter.removeListener(filterListener);
		filter.release();
		filter = null;

		contextMenu.removeListener(menuListener);
		menuListener = null;
		contextMenu.release();

		table.removeMouseListener(mouseHandler);
		table.dispose();

		tableModel.removeListener(dirtyListener);
		tableModel.dispose();

		columnModel.initialize();
		rfqModel.destroy();

		cellRenderer.release();
		tableStyle.release();
		settings.release();
		source = null;

		tableHeader.clear();
		FilterHeaderSettings.getInstance().removeFilterListener(this);

		super.destroy();
	}

	/**
	 * Fills the view's module from the argument and reapplies columns, grid color, the renderer
	 * listener, font and fold state; the font step and the line after it resize the toolbar.
	 */
	public void applySettings(RfqModule settings) {
		this.settings.copyFrom(settings);

		// Apply table changes
		table.setColumnModel(this.settings.getColumnModel());
		updateGridColor();

		// Apply market maker renderer
		cellRenderer.addListener(this.settings.getMmSettings());

		Font f = FontUtils.getEffectiveFont(this.settings
				.getTableSettingsView());
		applyFont(f.getSize(), f);
		toolbar.setExpandedHeight(getRowCount());

		// Update workspace
		if (this.settings.isFolded())
			toolbar.foldUp();
		else
			toolbar.foldDown();

	}

	/**
	 * Detaches the column model and the market-maker listener, stores the toolbar's current fold
	 * state and copies the module into target; applySettings adds both back.
	 */
	public void saveSettings(RfqModule target) {
		// Remove column model listener
		table.removeColumnModel(settings.getColumnModel());

		// Remove market maker listeners
		cellRenderer.removeListener(settings.getMmSettings());

		// Store state of collapsible panel
		settings.setFolded(toolbar.isFolded());
		target.copyFrom(settings);
	}

	/**
	 * A failure reading or casting the grid color is reported rather than thrown, so construction
	 * and applySettings carry on.
	 */
	private void updateGridColor() {
		try {
			table.setGridColor((Color) settings.getTableSettings()
					.getTableGridColorValue().getValue());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "RFQ - update the grid color");
		}
	}

	public void setQuoteData(XmlNode node) {
		rfqModel.setXmlData(node);
	}

	public XmlNode getQuoteData() {
		return rfqModel.getXmlData();
	}

	/**
	 * Pairs with detach, which removes the same mouse listener and parent view from the source
	 * pane.
	 */
	public void attach() {
		scrollPane.addMouseListener(source.getMouseListener());
		contextMenu.setParentView(source);
	}

	public void detach() {
		contextMenu.detachParentView(source);
		scrollPane.removeMouseListener(source.getMouseListener());
	}

	/**
	 * Sets the price source again each time a quote collection is bound; the constructor calls
	 * this while holding rfqModel's lock.
	 */
	void bindTableModel(RfqCollection quotes) {
		tableModel.setPriceSource(filter);
		tableModel.setQuotes(quotes);
	}

	/**
	 * Handles the context menu's contract-details and copy-to-clipboard labels; any other label is
	 * ignored.
	 */
	void handleMenuAction(MenuEvent2 e) {
		if (e.getLabel().equals(RfqMenu.contractDetailsLabel)) {
			Rfq trade = e.getRfq();
			if (trade == null)
				return;
			ContractDetailsDialog dialog = new ContractDetailsDialog(
					trade.getContract());
			// The dialog is destroyed as soon as showPopupOnTop returns.
			dialog.showPopupOnTop(this, true);
			dialog.destroy();
		} else if (e.getLabel().equals("Copy to clipboard")) {
			ClipboardHelper.setString(e.getRfq().getContract()
					.getDescription());
		}
	}

	/**
	 * The null check covers calls made before the table has been created.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (table != null)
			table.setFont(font);
	}

	public RfqColumnModel getColumnModel() {
		return columnModel;
	}

	public QuoteRegistry getFilter() {
		return filter;
	}

	public RfqMarketMaker getCellRenderer() {
		return cellRenderer;
	}

	/**
	 * Builds tab-separated text: one line of column header values, then one line per model row;
	 * every cell, header cells included, is followed by a tab before the newline.
	 */
	public String getTableText() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < tableModel.getColumnModel().getColumnCount(); i++) {
			buff.append(tableModel.getColumnModel().getColumn(i)
					.getHeaderValue()
					+ "\t");
		}
		buff.append("\n");
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			for (int j = 0; j < tableModel.getColumnModel().getColumnCount(); j++) {
				buff.append(tableModel.getValueAt(i, j) + "\t");
			}
			buff.append("\n");
		}
		return buff.toString();
	}

	public void exportTable() {
		Printer.getInstance().printDefault(new QuotePrinter(tableModel),
				Printer.landscape);
	}

	/**
	 * Does nothing when the mode is unchanged; a failure in the table model is reported, and
	 * exchange still holds the new mode.
	 */
	public void setExchange(TimeBasis mode) {
		if (exchange != mode) {
			exchange = mode;
			try {
				tableModel.setTimeZoneMode(exchange);
			} catch (Exception t) {
				ErrorReporter.report(t, getClass());
			}
		}
	}

	/**
	 * The panel, toolbar content, table header and menu get a plain font of the given size; the
	 * table itself gets the unmodified font, through table.applyFont when the family is
	 * overridden.
	 */
	public void applyFont(int size, Font font) {
		Font newFont = FontFactory.deriveFontBySizeAndStyle(font, size,
				FontStyle.STYLE_PLAIN);
		super.setFont(newFont);
		rfqModel.applyFont(newFont);

		if (!settings.getTableSettingsView().isOverrideFamily())
			table.setFont(font);
		else
			table.applyFont(font);

		table.getTableHeader().setFont(newFont);
		contextMenu.setMenuFont(newFont);

		toolbar.setExpandedHeight(getRowCount());
	}

	/**
	 * Returns rfqModel's panel height, or 0 while rfqModel does not yet exist.
	 */
	private int getRowCount() {
		if (rfqModel != null)
			return rfqModel.getPanelHeight();
		return 0;
	}

	public RowSelection getTableStyle() {
		return table.getSingleClickHandler();
	}

	/**
	 * A price-mode change only marks the view dirty for the next tick.
	 */
	@Override
	public void modeChanged(boolean oneClick) {
		dirty = true;
	} // end of modeChanged()

	/**
	 * Clears any earlier header, builds a new one from the filter settings for this table, and
	 * gives it a plain version of the table font.
	 */
	private void installHeader() {
		if (tableHeader != null)
			tableHeader.clear();

		FilterManager filterState = tableModel.getSelectionHolder()
				.getTable();
		tableHeader = FilterHeaderSettings.getInstance().installTableHeader(
				table, filterState, this);
		// Edits in the header filters do not update the table immediately.
		tableHeader.setUpdateTableInRealTime(false);

		table.setTableHeader(tableHeader);
		Font newFont = FontFactory.deriveFontByStyle(table.getFont(),
				FontStyle.STYLE_PLAIN);
		tableHeader.setFont(newFont);
		// If the table already sits in a scroll pane, re-adding it as the viewport view makes the
		// JTable set the new header into the scroll pane's column header; on the constructor's
		// call there is no scroll pane yet, so this is skipped.
		Container parent = SwingUtilities.getAncestorOfClass(JScrollPane.class,
				table);
		if (parent != null) {
			parent.remove(table);
			((JScrollPane) parent).setViewportView(table);
			parent.revalidate();
		}

	}

	/**
	 * Version changes may arrive on any thread; the call reposts itself so the header is always
	 * swapped on the event thread.
	 */
	@Override
	public void filterTableHeaderVersionChanged() {

		if (ThreadSupport.isOnEventThread()) {
			installHeader();
		} else {
			ThreadSupport.invokeLater(this::filterTableHeaderVersionChanged);
		}

	}

	/**
	 * Forgets the quote to reselect before refiring, so this reload does not restore any
	 * selection.
	 */
	public void reloadData() {
		lastSelected = null;
		tableModel.fireTableDataChanged();
	}

	/**
	 * Off the event thread it reposts itself through RfqRefresher. Otherwise it refires the data,
	 * finds lastSelected's new row, scrolls by the row difference so the quote keeps its place on
	 * screen, and reselects it. Example: lead row 4 and the quote now at row 7 give a 3-row scroll
	 * down and a selection of row 7.
	 */
	final void refreshTable() {
		if (canClose())
			return;
		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(new RfqRefresher(this));
			return;
		}

		int r1 = table.getSelectionModel().getLeadSelectionIndex();
		int c1 = table.getSelectedColumn();
		tableModel.fireTableDataChanged();
		if (lastSelected != null) {
			int r2 = r1;
			int r3 = tableModel.indexOfQuote(lastSelected);
			// If the quote is no longer in the model, the selection is left as the data change
			// left it.
			if (r3 < 0)
				return;
			int dr = r3 - r2;
			scrollByRows(dr);
			table.changeSelection(r3, c1, false, true);
			// Called with a null event after the programmatic scroll, so the tracker must accept
			// null.
			scrollAdjuster.adjustmentValueChanged(null);
		}

	}

	/**
	 * Moves the viewport by offset times the row height, so a negative offset scrolls up; it does
	 * nothing while the vertical scrollbar is hidden. Off the event thread it instead runs a
	 * ColorRule built with the same offset through invokeAndWait, blocking until that run
	 * finishes.
	 */
	void scrollByRows(int offset) {
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		if (canClose() || scrollBar == null || !scrollBar.isVisible())
			return;
		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeAndWait(new ColorRule(this, offset));
			return;
		}

		// Example: 3 rows of 16 pixels move the view position 48 pixels down.
		int h = table.getRowHeight();
		JViewport viewport = scrollPane.getViewport();
		if (viewport == null)
			return;
		Point pt = viewport.getViewPosition();
		pt.y += offset * h;
		viewport.setViewPosition(pt);
	}

	public void setFilterState(TextLayer state) {
		filter.setScope(state);
	}

}
