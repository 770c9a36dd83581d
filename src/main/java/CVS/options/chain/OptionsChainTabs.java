/*
 * Tabbed pane that holds one table panel per option series of the loaded contracts and decides
 * which tables receive which quote level. handleTabsChange resolves the option lists and builds a
 * panel per series. It sorts the panels by the configured expiry order and schedules a
 * SelectContractTask, and addTabs later turns the panels into tabs and selects one.
 * submitSelectionChange queues ChainTabsSelectTask on a single-thread executor: it subscribes only
 * the selected table, and updateTabActivation moves tables between top and no bid/ask. The tabs
 * list, the lock and the reordering flag are shared between the Swing thread and that executor.
 */
package CVS.options.chain;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.UnderlyingResolver;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.tabs.ToolbarListener;
import CVS.ui.options.ExpiryOrder;
import CVS.undo2.UndoOptionsTabSelection;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;

import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionsChainTabs extends CloseAndMaxTabbedPane {
	/**
	 * Console tracing of created tables and unregistered contracts happens only in GUI mode.
	 */
	private boolean debugLogging = CVSApplication.isGuiMode();

	/**
	 * Panels in display order; addTabs and reorderTabs add tabs in this same order, so a tab index
	 * is also a position in this list.
	 */
	private ObjectList tabs;
	CellListener listener;
	private AbstractContentPane snapshot;
	private OptionsSettings context;
	/**
	 * Subscriber that receives the level changes computed by updateTabActivation; dispose releases
	 * it.
	 */
	private OptionChainSubscriber tableActivator;
	private JComponent dropContainer;
	/**
	 * A single thread, so selection tasks run one at a time in the order they were submitted;
	 * dispose shuts it down.
	 */
	private ExecutorService executor;

	/**
	 * Kept in a field so that ChainTabsRefreshTask can remove this exact listener instance.
	 */
	ChangeListener changeListener;
	/**
	 * True when the first or last loaded contract is a ContractDetails; each new panel receives it
	 * when it is built.
	 */
	boolean suppressEvents;

	private boolean disposed = false;
	private final ObjectList selectionListeners = new ObjectList();
	/**
	 * True while panels are being rebuilt or cleared; updateTabActivation returns at once while it
	 * is set.
	 */
	private boolean reordering;
	/**
	 * Expiry order last applied; refreshFonts compares it with the stored setting to decide
	 * whether to re-sort.
	 */
	private ExpiryOrder sortMode;

	public OptionsChainTabs(AbstractContentPane snapshot, CellListener listener, OptionsSettings context, JComponent dropContainer) {
		super(SwingConstants.TOP);
		super.setTabPlacement(SwingConstants.TOP);
		executor = java.util.concurrent.Executors.newSingleThreadExecutor();
		changeListener = new TabChangeListener(this);
		addChangeListener(changeListener);

		this.listener = listener;
		this.snapshot = snapshot;
		this.context = context;
		this.dropContainer = dropContainer;

		setScrollButtonsVisible(false);
		setTabLayoutVisible(false);
		this.sortMode = context.getOptionsStore().getAdvancedTabsOrder();
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		setFont(f);
		setTabFont(f);
		setScrollButtonsVisible(false);

		tabs = new ObjectList();
		tableActivator = new OptionChainSubscriber();
	}

	/**
	 * The disposed flag makes repeat calls return at once. Listener removal is deferred to the
	 * Swing thread, while tables are cleared immediately. ExecutorService.shutdown lets queued
	 * selection tasks finish, but later submissions are rejected.
	 */
	public void dispose() {
		if (this.disposed) {
			return;
		}

		disposed = true;
		SwingUtils.invokeLater(new ChainTabsRefreshTask(this));
		clearTables();
		this.tableActivator.release();
		this.executor.shutdown();
	}

	/**
	 * A null view does nothing. suppressEvents is recomputed only for a non-empty view and
	 * otherwise keeps its previous value.
	 */
	public void handleTabsChange(ObjectListView contractsView, QuoteModel basicVadObject) {
		Object tabs = null;

		if ((contractsView != null) && (contractsView.size() > 0))
		{
			Contract contractInComponent = (Contract) contractsView.first();
			if (contractInComponent instanceof ContractDetails) {
				((ContractDetails) contractInComponent).getContract2();
				suppressEvents = true;
			} else if (contractsView.last() instanceof ContractDetails) {
				suppressEvents = true;
			} else {
				suppressEvents = false;
			}
		}

		if (contractsView != null) {
			createTabs(contractsView, basicVadObject);
		}
	}

	/**
	 * Returns null when no tab is selected; otherwise it relies on the tab index matching the list
	 * position.
	 */
	public OptionChainTable getSelectedTab() {
		int resp = getSelectedIndex();
		return (resp < 0) ? null : ((OptionsTablePanel) tabs.get(resp)).getTable();
	}

	final OptionsTablePanel getSelectedTabPanel() {
		int resp = getSelectedIndex();
		return (resp < 0) ? null : (OptionsTablePanel) tabs.get(resp);
	}

	public void refreshSelectedTab() {
		if (getSelectedTabPanel() != null) {
			getSelectedTabPanel().recenter();
		}
	}

	/**
	 * Selection work leaves the Swing thread here, and ChainTabsSelectTask does it in submission
	 * order.
	 */
	final void submitSelectionChange(ChangeEvent e) {
		this.executor.submit(new ChainTabsSelectTask(this, e));
	}

	/**
	 * Unsubscribes every subscribed table and then subscribes only the one at inx, so at most one
	 * listed table stays subscribed.
	 */
	final void selectTabAt(int inx) {
		for (OptionsTablePanel optionsTableWrapper : (Iterable<OptionsTablePanel>) tabs) {
			if (optionsTableWrapper != null) {
				OptionChainTable openTableToSelect = optionsTableWrapper.getTable();
				if (openTableToSelect.getTableModel().isSubscribed()) {
					openTableToSelect.getTableModel().unsubscribe();
				}
			}
		}
		if (tabs.get(inx) != null) {
			((OptionsTablePanel) tabs.get(inx)).getTable().getTableModel().subscribe();
		}
		scheduleTabSync(inx);
	}

	/**
	 * Schedules tab synchronization.
	 *
	 * @param inx
	 *            int
	 */
	private void scheduleTabSync(int inx) {
		// inx is not passed on; the EnableAction receives only this pane.
		SwingUtils.invokeLater(new EnableAction(this));
	}

	/**
	 * reordering stays set on success so activation updates are skipped until addTabs clears it;
	 * on failure it is cleared in the catch below.
	 */
	private void createTabs(ObjectListView contractsView, QuoteModel basicVadObject) {
		reordering = true;
		try {
			if (debugLogging) {
				StringBuilder buf = StringBuilderPool.borrow();
				buf.append("[.]OC: create tables for:");
				for (int i = 0; i < contractsView.size(); i++) {
					if (i > 0) {
						buf.append(", ");
					}
					buf.append(contractsView.get(i));
				}
				ConsoleLogger.println(buf.toString());
				StringBuilderPool.recycle(buf);
			}

			ServiceLocator.getInstance().getContractsHandler();

			// Option lists are deduplicated by hash code, so contracts that resolve to the same
			// list produce one set of tables.
			HashSet processed = new HashSet();
			for (int i = 0; i < contractsView.size(); i++) {
				Contract entry = (Contract) contractsView.get(i);
				final ObjectListView options = UnderlyingResolver.getUnderlyingOptions(entry);

				// Contracts with no resolved options, or whose list was already handled, add no
				// tables.
				if (options == null || options.size() == 0 || processed.contains(options.hashCode())) {
					continue;
				}

				processed.add(options.hashCode());
				final ObjectList instruments = new ObjectList();
				final ObjectList series = new ObjectList();

				// Series keys are kept distinct by equality, while instruments collects every
				// option contract of the list for quote registration.
				synchronized (instruments) {
					for (ContractDetails details : (Iterable<ContractDetails>) options) {
						OptionSeriesKey key = new OptionSeriesKey(entry, details);
						if (series.indexOfEqual(key) < 0) {
							series.add(key);
						}
						if (details instanceof Contract) {
							instruments.add((Contract) details);
						}
					}
				}

				// Each distinct series becomes one panel; the panels from one option list all get
				// registrations built from the same instruments list, and the loop's contract
				// fills both contract arguments.
				for (OptionSeriesKey key : (Iterable<OptionSeriesKey>) series) {
					StrikeList strikes = new StrikeList(key);
					OptionsTableModel tableModel = new OptionsTableModel(strikes, this.context);
					OptionChainTable table = new OptionChainTable(tableModel, entry, entry, basicVadObject, snapshot, listener, this.context);
					table.setFocusTarget(dropContainer);
					table.setDropTarget(new LoadDropListener(this));
					QuoteRegistration registration = new QuoteRegistration(instruments);
					tabs.add(new OptionsTablePanel(table, registration, suppressEvents));
				}
			}

			try {

				// Panels are sorted indirectly: their filter keys are sorted and each key is
				// mapped back to its panel, so each panel needs a distinct key to keep its place.
				ObjectList seriesSorted = new ObjectList(tabs.size());

				NullSafeHashtable wrappersByKey = new NullSafeHashtable(tabs.size());
				for (int i = 0; i < tabs.size(); i++) {
					OptionSeriesKey series = ((OptionsTablePanel) tabs.get(i)).getFilter();
					seriesSorted.add(series);
					wrappersByKey.put(series, ((OptionsTablePanel) tabs.get(i)));
				}
				// The order is re-read from the store so the sort follows the current setting.
				this.sortMode = context.getOptionsStore().getAdvancedTabsOrder();

				// In days-to-expiry order, each series also gets a ViewRefresher run through a
				// LoaderTask.
				if (this.sortMode == ExpiryOrder.BY_DTE) {
					addRenameListener(seriesSorted.getView());
				}

				CVS.util.Sorter.sort(seriesSorted, new SeriesComparator(sortMode));

				tabs.clear();
				for (int i = 0; i < seriesSorted.size(); i++) {
					tabs.add((OptionsTablePanel) wrappersByKey.get(seriesSorted.get(i)));
				}
				seriesSorted.release();
				wrappersByKey.clear();
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "Exception while sorting the tabs");
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OC: create tables");
			reordering = false;
		}

		// The first contract becomes the selection target only if it is an option contract;
		// otherwise null is passed.
		if (contractsView.first() instanceof OptionContract) {
			SwingUtils.invokeNowOrLater(new SelectContractTask(this, (OptionContract) contractsView.first()));
		} else {
			SwingUtils.invokeNowOrLater(new SelectContractTask(this, null));
		}
	}

	/**
	 * Picks the first tab whose series key matches the selection and whose instrument settlement
	 * equals the selection's. With no selection or no match it picks the last tab; for example,
	 * three tabs with no match select index 2.
	 */
	final void addTabs(OptionContract selection) {
		try {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); i++) {
					addTab(((OptionsTablePanel) tabs.get(i)).getTitle(), (Component) tabs.get(i));
				}
			}
			int index = -1;
			if (selection != null) {
				for (int i = 0; i < tabs.size(); i++) {
					final OptionSeriesKey key = ((OptionsTablePanel) tabs.get(i)).getTable().getSettings();

					OptionRoot settlement = null;
					Contract security = key.getInstrument();

					if ((security != null) && (security instanceof OptionContract)) {
						settlement = ((OptionContract) security).getSettlement();
					}

					if ((settlement != null) && key.matches(selection)) {
						if (selection.getSettlement().equals(settlement)) {
							index = i;
							break;
						}
					}
				}
			}
			if ((index < 0) && (tabs.size() > 0)) {
				index = tabs.size() - 1;
			}
			// Cleared before selecting, so activation updates are no longer skipped once the new
			// selection is in place.
			reordering = false;
			if (index >= 0) {
				// The tab is scrolled into view before it is selected.
				scrollRectToVisible(getBoundsAt(index));
				setSelectedIndex(index);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OC: add tabs in EV");
			reordering = false;
		}
	}

	/**
	 * Uses the same key-to-panel sort as createTabs, but also removes and re-adds every tab
	 * component. The previously selected panel is found again by identity; if none was selected,
	 * no index is set.
	 */
	private void reorderTabs() {
		try {
			OptionsTablePanel selected = getSelectedTabPanel();
			ObjectList seriesSorted = new ObjectList(tabs.size());
			NullSafeHashtable wrappersByKey = new NullSafeHashtable(tabs.size());
			for (int i = 0; i < tabs.size(); i++) {
				OptionSeriesKey series = ((OptionsTablePanel) tabs.get(i)).getFilter();
				seriesSorted.add(series);
				wrappersByKey.put(series, ((OptionsTablePanel) tabs.get(i)));
			}
			removeAll();
			tabs.clear();

			if (this.sortMode == ExpiryOrder.BY_DTE) {
				addRenameListener(seriesSorted.getView());
			}

			CVS.util.Sorter.sort(seriesSorted, new SeriesComparator(this.sortMode));

			int inx = -1;
			for (int i = 0; i < seriesSorted.size(); i++) {
				OptionsTablePanel wrapper = (OptionsTablePanel) wrappersByKey.get(seriesSorted.get(i));
				tabs.add(wrapper);
				addTab(wrapper.getTitle(), wrapper);
				if (wrapper == selected) {
					inx = i;
				}
			}
			if (inx >= 0) {
				setSelectedIndex(inx);
			}
			seriesSorted.release();
			wrappersByKey.clear();
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Exception while reordering tabs");
		}
	}

	/**
	 * Queues one ViewRefresher per series into a LoaderTask sized to the list, starts it and then
	 * releases the task handle.
	 */
	private void addRenameListener(ObjectListView seriesSorted) {
		LoaderTask task = new LoaderTask("AO-DTE", seriesSorted.size());
		for (int i = 0; i < seriesSorted.size(); i++) {
			OptionSeriesKey series = (OptionSeriesKey) seriesSorted.get(i);
			task.addTask(new ViewRefresher(this, series));
		}
		task.start();
		task.release();
	}

	/**
	 * The clear action is queued first and all table models are unsubscribed. Then, under the
	 * lock, quotes of filled tables are unregistered by their current mode: BACK tables under
	 * NO_BID_ASK and FORE tables under TOP_BID_ASK. This must happen before the panels are
	 * disposed, because it reads their model rows.
	 */
	protected void clearTables() {
		reordering = true;
		try {
			SwingUtils.invokeNowOrLater(new ClearAction(this));
			for (int i = 0; i < tabs.size(); i++) {
				OptionChainTable openTableToDeselect = ((OptionsTablePanel) tabs.get(i)).getTable();
				if (openTableToDeselect.getTableModel().isSubscribed()) {
					openTableToDeselect.getTableModel().unsubscribe();
				}
			}
			Object table = null;
			Object panel = null;

			// The collectors lock this same monitor again; Java monitors are reentrant, so this
			// does not block.
			synchronized (lock) {
				ObjectList contractsTop = collectTopBidAskContracts();
				ObjectList contractsNoBidask = collectNoBidAskContracts();

				if (contractsNoBidask.size() > 0) {
					if (debugLogging) {
						StringBuilder buf = StringBuilderPool.borrow();
						buf.append("[.]OC:@" + BidAskMode.NO_BID_ASK + " unregister contracts:");
						for (int i = 0; i < contractsNoBidask.size(); i++) {
							if (i > 0) {
								buf.append(", ");
							}
							buf.append(contractsNoBidask.get(i));
						}
						ConsoleLogger.println(buf.toString());
						StringBuilderPool.recycle(buf);
					}
					ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(contractsNoBidask.getView(), BidAskMode.NO_BID_ASK);
				}
				contractsNoBidask.release();
				if (contractsTop.size() > 0) {
					if (debugLogging) {
						StringBuilder buf = StringBuilderPool.borrow();
						buf.append("[.]OC:@" + BidAskMode.TOP_BID_ASK + " unregister contracts:");
						for (int i = 0; i < contractsTop.size(); i++) {
							if (i > 0) {
								buf.append(", ");
							}
							buf.append(contractsTop.get(i));
						}
						ConsoleLogger.println(buf.toString());
						StringBuilderPool.recycle(buf);
					}
					ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(contractsTop.getView(), BidAskMode.TOP_BID_ASK);
				}
				contractsTop.release();

				for (OptionsTablePanel pan : (Iterable<OptionsTablePanel>) tabs) {
					pan.dispose();
				}
				tabs.clear();
				tableActivator.setContract((Contract) null);
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OC: clear tables");
		}
		// reordering is reset and listeners hear onCleared even when clearing threw.
		reordering = false;
		for (int i = 0; i < selectionListeners.size(); i++) {
			((ToolbarListener) selectionListeners.get(i)).onCleared();
		}
	}

	/**
	 * Listeners hear of tab selections and of the tables being cleared.
	 */
	public void addSelectionListener(ToolbarListener l) {
		// Null and already-registered listeners are ignored, so each listener hears each event
		// only once.
		if ((l != null) && (selectionListeners.indexOf(l) < 0)) {
			selectionListeners.add(l);
		}
	}

	public void removeSelectionListener(ToolbarListener l) {
		selectionListeners.remove(l);
	}

	/** Drops every series table of the loaded contract. */
	public void clearContract() {
		clearTables();
	}

	/** Rebuilds the columns of every table from the current settings. */
	public void updateRows() {
		for (int i = 0; i < tabs.size(); i++) {
			((OptionsTablePanel) tabs.get(i)).getTable().getTableModel().initColumnsAsync();
		}
	}

	/** The number of series tables shown. */
	public int getContractCount() {
		return tabs.size();
	}

	public void updateTableFont(Font fn) {
		for (int i = 0; i < tabs.size(); i++) {
			((OptionsTablePanel) tabs.get(i)).getTable().setFont(fn);
		}
	}

	/**
	 * The current size is read from the first table; with no tabs the lookup throws and nothing
	 * changes. The floor is 9: a size of 10 becomes 9, and 9 stays 9.
	 */
	public void decreaseFontSize() {
		int size;
		try {
			size = ((OptionsTablePanel) tabs.get(0)).getTable().getFontSize();
		} catch (Exception ex) {
			return;
		}
		if (size <= 9) {
			return;
		}
		size--;
		for (int i = 0; i < tabs.size(); i++) {
			((OptionsTablePanel) tabs.get(i)).getTable().setFontSize(size);
			applyFontSize(size);
			((OptionsTablePanel) tabs.get(i)).setHeaderFontSize(size);
		}
	}

	public void increaseFontSize() {
		int size;
		try {
			size = ((OptionsTablePanel) tabs.get(0)).getTable().getFontSize();
		} catch (Exception ex) {
			return;
		}
		// For example, 35 becomes 36, while 36 stays unchanged.
		if (size >= 36) { // maximum permissible
			return;
		}
		size++;
		for (int i = 0; i < tabs.size(); i++) {
			((OptionsTablePanel) tabs.get(i)).getTable().setFontSize(size);
			applyFontSize(size);
			((OptionsTablePanel) tabs.get(i)).setHeaderFontSize(size);
		}
	}

	public void applyFont(Font fn) {
		for (int i = 0; i < tabs.size(); i++) {
			((OptionsTablePanel) tabs.get(i)).getTable().setFont(fn);
			setFont(fn);
			((OptionsTablePanel) tabs.get(i)).setHeaderFont(fn);
		}
	}

	/**
	 * A null font is ignored, and tables that are null are skipped.
	 */
	public void applyTabFont(Font fn) {
		if (fn == null) {
			return;
		}

		for (int i = 0; i < tabs.size(); i++) {
			OptionChainTable table = ((OptionsTablePanel) tabs.get(i)).getTable();
			if (table != null) {
				table.applyMenuFont(fn);
			}
		}
	}

	@Override
	public void setFont(Font f) {
		// The font is also applied to the tab titles; a failure there is reported, and the base
		// font stays set.
		super.setFont(f);
		try {

			setTabFont(f);
			repaint();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Options Tabbed Pane - Set Font");
		}
	}

	/**
	 * Derives a plain font of the given size from the pane's current font; for example, one
	 * decrease turns 12 points into 11 points.
	 */
	void applyFontSize(int size) {
		Font font = getFont();
		font = FontFactory.deriveFontBySizeAndStyle(font, size, FontStyle.STYLE_PLAIN);
		setFont(font);
		repaint();
	}

	/**
	 * Re-sorts the tabs when the stored expiry order has changed since it was last applied, and
	 * re-enables multi-select on every table. The pane font is the effective view font in plain
	 * style.
	 */
	public void refreshFonts() {
		if (sortMode != context.getOptionsStore().getAdvancedTabsOrder()) {
			sortMode = context.getOptionsStore().getAdvancedTabsOrder();
			reorderTabs();
		}

		Font font = FontUtils.getEffectiveFont(context.getOptionsStore().getViewHelper());
		for (int i = 0; i < tabs.size(); i++) {
			((OptionsTablePanel) tabs.get(i)).getTable().enableMultiSelect();
			((OptionsTablePanel) tabs.get(i)).setHeaderFont(font);
		}
		setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN));
	}

	/**
	 * When another tab was selected, an undo pair with the old and new titles is recorded;
	 * selecting first lets the end event see the new title. If index is negative, both events
	 * carry the old title and the selection is cleared. Listeners then get the title of whatever
	 * tab ends up selected.
	 */
	@Override
	public void setSelectedIndex(int index) {
		int inx = getSelectedIndex();
		if ((inx >= 0) && (inx != index)) {
			UndoOptionsTabSelection startUndoEvent = new UndoOptionsTabSelection(snapshot.getFrameName(), getTitleAt(inx));
			if (index >= 0) {
				super.setSelectedIndex(index);
			}
			UndoOptionsTabSelection endUndoEvent = new UndoOptionsTabSelection(snapshot.getFrameName(), getTitleAt(getSelectedIndex()));
			UndoManager cveUndoManager = UndoManager.ensureInstance();
			cveUndoManager.addUndoable(startUndoEvent, endUndoEvent);
		}
		super.setSelectedIndex(index);
		int selected = getSelectedIndex();
		if ((selected >= 0) && (selectionListeners != null)) {
			String title = getTitleAt(selected);
			for (int i = 0; i < selectionListeners.size(); i++) {
				((ToolbarListener) selectionListeners.get(i)).onItemSelected(title);
			}
		}
	}

	/**
	 * Gathers the underlying contracts of the call and put quotes in every filled FORE table and
	 * skips unfilled tables. On error it reports and returns what it collected so far.
	 */
	private ObjectList collectTopBidAskContracts() {
		ObjectList contracts = new ObjectList();
		synchronized (lock) {
			try {
				for (int i = 0; i < tabs.size(); i++) {
					if (((OptionsTablePanel) tabs.get(i)).isDataFilled()) {
						OptionsTableModel model = ((OptionsTablePanel) tabs.get(i)).getTable().getTableModel();
						if (model.getDisplayMode() == ColorRole.FORE) {
							for (int j = 0; j < model.getRowCount(); j++) {
								QuoteModel entry = model.getQuote(j, OptionSide.Call);
								if (entry != null) {
									contracts.add(entry.getUnderlying());
								}

								entry = model.getQuote(j, OptionSide.Put);
								if (entry != null) {
									contracts.add(entry.getUnderlying());
								}

							}
						}
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "BO: detemine top bid ask contracts");
			}
		}
		return contracts;
	}

	/**
	 * Same as the top bid/ask collector, but for filled tables in BACK mode.
	 */
	private ObjectList collectNoBidAskContracts() {
		ObjectList contracts = new ObjectList();
		synchronized (lock) {
			try {
				for (int i = 0; i < tabs.size(); i++) {
					if (((OptionsTablePanel) tabs.get(i)).isDataFilled()) {
						OptionsTableModel model = ((OptionsTablePanel) tabs.get(i)).getTable().getTableModel();
						if (model.getDisplayMode() == ColorRole.BACK) {
							for (int j = 0; j < model.getRowCount(); j++) {
								QuoteModel entry = model.getQuote(j, OptionSide.Call);
								if (entry != null) {
									contracts.add(entry.getUnderlying());
								}

								entry = model.getQuote(j, OptionSide.Put);
								if (entry != null) {
									contracts.add(entry.getUnderlying());
								}

							}
						}
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "BO: detemine no bid ask contracts");
			}
		}
		return contracts;
	}

	/**
	 * Guards iteration over tabs and display-mode changes shared by clearTables, the collectors
	 * and updateTabActivation, which runs on the executor thread.
	 */
	private Object lock = new Object();

	/**
	 * In FORE view, the selected filled table is promoted to FORE and its contracts go to
	 * TOP_BID_ASK, while every other FORE table is demoted to BACK under NO_BID_ASK. In BACK view
	 * every FORE table is demoted. Tables already in the target mode send nothing. For example,
	 * when the selection moves from tab 0 to tab 2, tab 2 is promoted and tab 0 is demoted.
	 */
	final void updateTabActivation() {
		if (reordering) {
			return;
		}
		synchronized (lock) {
			try {
				ObjectList contractsTop = new ObjectList();
				ObjectList contractsNoBidask = new ObjectList();

				boolean fgMode = getActiveView() == ColorRole.FORE;
				int inx = getSelectedIndex();
				for (int i = 0; i < tabs.size(); i++) {
					if (((OptionsTablePanel) tabs.get(i)).isDataFilled()) {
						OptionsTableModel model = ((OptionsTablePanel) tabs.get(i)).getTable().getTableModel();
						if (fgMode && (i == inx)) {
							if (model.getDisplayMode() != ColorRole.FORE) {
								for (int j = 0; j < model.getRowCount(); j++) {
									QuoteModel entry = model.getQuote(j, OptionSide.Call);
									if (entry != null) {
										contractsTop.add(entry.getUnderlying());
									}

									entry = model.getQuote(j, OptionSide.Put);
									if (entry != null) {
										contractsTop.add(entry.getUnderlying());
									}

								}
								model.setDisplayMode(ColorRole.FORE);
							}
						} else {
							if (model.getDisplayMode() == ColorRole.FORE) {
								for (int j = 0; j < model.getRowCount(); j++) {
									QuoteModel entry = model.getQuote(j, OptionSide.Call);
									if (entry != null) {
										contractsNoBidask.add(entry.getUnderlying());
									}

									entry = model.getQuote(j, OptionSide.Put);
									if (entry != null) {
										contractsNoBidask.add(entry.getUnderlying());
									}

								}
								model.setDisplayMode(ColorRole.BACK);
							}
						}
					}
				}
				if (contractsTop.size() > 0) {
					tableActivator.updateLevel(contractsTop.getView(), BidAskMode.TOP_BID_ASK);
				}
				if (contractsNoBidask.size() > 0) {
					tableActivator.updateLevel(contractsNoBidask.getView(), BidAskMode.NO_BID_ASK);
				}
				contractsTop.release();
				contractsNoBidask.release();
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "BO:update tables activation status");
			}
		}
	}

	/**
	 * FORE by default, so the selected table starts out eligible for top bid/ask.
	 */
	private ColorRole activeView = ColorRole.FORE;

	/**
	 * A null or unchanged value is ignored. Otherwise the subscriber's level is set, FORE to
	 * TOP_BID_ASK and anything else to NO_BID_ASK, before the tables are re-evaluated.
	 */
	public void setActiveView(ColorRole colorType) {
		if ((colorType == null) || (activeView == colorType)) {
			return;
		}
		activeView = colorType;
		BidAskMode mode = activeView == ColorRole.FORE ? BidAskMode.TOP_BID_ASK : BidAskMode.NO_BID_ASK;
		this.tableActivator.setLevel(mode);
		updateTabActivation();
	}

	public ColorRole getActiveView() {
		return activeView;
	}

	public void resetOptionTables() {
		for (OptionsTablePanel pan : (Iterable<OptionsTablePanel>) tabs) {
			pan.getTable().clearHoverRow();
		}
	}

	/**
	 * An unknown title gives -1, which records an undo pair and clears the current selection.
	 */
	public void selectTab(String expiration) {
		int expIndex = indexOfTab(expiration);
		setSelectedIndex(expIndex);
	}

	/**
	 * Exact, case-sensitive title match: the first match wins, and -1 is returned when there is no
	 * match or an error occurs.
	 */
	public int indexOfTab(String name) {
		try {
			for (int i = 0; i < getTabCount(); i++) {
				if (getTitleAt(i).equals(name)) {
					return i;
				}
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}
		return -1;
	}
}
