/*
 * Tabbed pane with a realtime and a backtest tab, each a scrolled HistoryTable with its own model
 * and selection handler; entries are routed to a tab by their RunMode. While alive it is
 * registered with the AlgoWindowManager singleton, whose hidden, shown, opened and closed events
 * set or clear row flags on the matching table. Tab changes report the selected entry, or that
 * none is selected, to the SelectionListener given at construction. dispose undoes the
 * registrations and listeners, and later calls do nothing.
 */
package CVS.algo.install;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.H.algo.window.AlgoEventListener;
import CVS.H.algo.window.AlgoListener;
import CVS.H.algo.window.AlgoWindowManager;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.chart.history.HistoryKey;
import CVS.WindowLifecycle;
import CVS.algo.RunMode;
import CVS.bots.table.HistoryColumnTable;
import CVS.bots.table.HistoryTable;
import CVS.bots.table.model.EntryTableModel;
import CVS.collections.ObjectListView;
import CVS.q.G.lookSettings.LookSettings;
import CVS.ui.positions.PositionTableModel;
import CVS.util.SwingUtils;
import CVS.algo.ui2.Translations;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

public class TabbedTradePanel extends CloseAndMaxTabbedPane implements AlgoListener, AlgoEventListener, FilterHeaderVersionListener, WindowLifecycle {

	private final ListSelectionListener realtimeSelectionListener;
	private final ListSelectionListener backtestSelectionListener;
	private final HistoryTable realtimeTable;
	private final HistoryTable backtestTable;
	private final JScrollPane realtimeScroll;
	private final JScrollPane backtestScroll;
	private final SelectionListener listener;
	/**
	 * Set once by dispose and returned by canClose.
	 */
	private boolean disposed;

	public TabbedTradePanel(int tabPlacement, SelectionListener listener) {
		super(tabPlacement);
		setScrollButtonsVisible(false);
		disposed = false;
		this.listener = listener;
		HistoryColumnTable column1 = new HistoryColumnTable();
		EntryTableModel model2 = new EntryTableModel(new PositionTableModel(), column1);
		this.realtimeTable = new HistoryTable(model2);
		this.realtimeSelectionListener = new HistorySelectionHandler(this, realtimeTable);
		this.realtimeTable.getSelectionModel().addListSelectionListener(realtimeSelectionListener);

		HistoryColumnTable column = new HistoryColumnTable();
		EntryTableModel model = new EntryTableModel(new PositionTableModel(), column);
		this.backtestTable = new HistoryTable(model);
		this.backtestSelectionListener = new HistorySelectionHandler(this, backtestTable);
		this.backtestTable.getSelectionModel().addListSelectionListener(backtestSelectionListener);
		this.realtimeScroll = new JScrollPane(realtimeTable);
		realtimeScroll.getVerticalScrollBar().setUnitIncrement(20);
		realtimeScroll.getHorizontalScrollBar().setUnitIncrement(20);

		this.backtestScroll = new JScrollPane(backtestTable);
		backtestScroll.getVerticalScrollBar().setUnitIncrement(20);
		backtestScroll.getHorizontalScrollBar().setUnitIncrement(20);
		applyStyle();
		layoutTabs();
		// Registration with the AlgoWindowManager singleton must be undone in dispose(), or the
		// manager keeps this panel reachable.
		AlgoWindowManager instance = AlgoWindowManager.getInstance();
		instance.addAlgoListener(this);
		instance.addStrategyListener(this);
	}

	@Override
	public void dispose() {

		// canClose() returns disposed, so a second dispose() returns at once.
		if (canClose()) {
			return;
		}
		disposed = true;
		AlgoWindowManager instance = AlgoWindowManager.getInstance();
		instance.removeAlgoListener(this);
		instance.removeStrategyListener(this);
		// closeAll on the manager runs only after this panel has removed itself as both kinds of
		// listener.
		instance.closeAll();
		// Each selection handler is removed before its table is disposed.
		realtimeTable.getSelectionModel().removeListSelectionListener(realtimeSelectionListener);
		realtimeTable.dispose();
		backtestTable.getSelectionModel().removeListSelectionListener(backtestSelectionListener);
		backtestTable.dispose();

	}

	@Override
	public boolean canClose() {

		return disposed;
	}

	private void layoutTabs() {
		addTab(Translations.translate("realtime"), realtimeScroll);
		addTab(Translations.translate("backtest"), backtestScroll);
	}

	public void addRenameListener(ObjectListView trades) {
		if (trades == null) {
			return;
		}
		// The bulk load appends each entry with addEntry, then fires one data-changed event on
		// each table, whichever tables the entries went to.
		trades.forEach(entry -> setTrade((HistoryEntry) entry, false));
		tableFor(RunMode.BACKTEST).getTableModel().fireTableDataChanged();
		tableFor(RunMode.REALTIME).getTableModel().fireTableDataChanged();
	}

	public void addTrade(HistoryEntry result) {
		if (result == null) {
			return;
		}
		// A single trade goes through insertEntry rather than the addEntry used for bulk loads.
		setTrade(result, true);
	}

	private void setTrade(HistoryEntry result, boolean forward) {
		if (result == null) {
			return;
		}
		// Any mode other than BACKTEST, null included, lands in the realtime table, as tableFor
		// decides.
		HistoryTable table = tableFor(result.getMode());
		if (forward) {
			table.insertEntry(result);
		} else {
			table.addEntry(result);
		}
	}

	public void selectRow(HistoryKey historyKey) {
		if (historyKey == null) {
			return;
		}
		RunMode mode = historyKey.getMode();
		JScrollPane pane = mode == RunMode.BACKTEST ? backtestScroll : realtimeScroll;
		HistoryTable table = tableFor(mode);
		// The tab switches even when the key is not found; row selection and scrolling happen only
		// for an index of 0 or more.
		setSelectedComponent(pane);
		int row = table.indexOfEntry(historyKey);
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			Rectangle cellRect = table.getCellRect(row, 0, false);
			table.scrollRectToVisible(cellRect);
		}
	}

	public void applyTheme(LookSettings theme) {
		Color background = theme.getColor("row background");
		realtimeScroll.getViewport().setBackground(background);
		backtestScroll.getViewport().setBackground(background);
		Color background2 = theme.getColor("background");
		setBackground(background2);
		setSelectedTabColor(background2);
		realtimeTable.applyTheme(theme);
		backtestTable.applyTheme(theme);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (backtestTable == null || realtimeTable == null) {
			return;
		}
		setTabFont(font);
		backtestTable.setFont(font);
		realtimeTable.setFont(font);
	}

	@Override
	public void filterTableHeaderVersionChanged() {
		if (SwingUtils.isOnEventThread()) {
			applyStyle();
		} else {
			SwingUtils.invokeLater(() -> filterTableHeaderVersionChanged());
		}
	}

	private void applyStyle() {
		realtimeTable.registerHandler(this, LookSettings.rendererFactory);
		backtestTable.registerHandler(this, LookSettings.rendererFactory);
	}

	/**
	 * keep track of tab change
	 * 
	 */
	@Override
	public void openTabInWindow(int selectedIndex) {
		super.openTabInWindow(selectedIndex);
		HistoryTable table = null;
		if (selectedIndex >= 0) {
			// layoutTabs adds only the two scroll panes, so the selected component is a
			// JScrollPane whose view is a HistoryTable; a negative index leaves table null, which
			// reports no selection.
			table = (HistoryTable) ((JScrollPane) this.getSelectedComponent()).getViewport().getView();
		}
		notifySelection(table);
	}

	private HistoryTable tableFor(RunMode mode) {
		// The table is read back from the scroll pane's viewport, so it is the table shown in that
		// tab.
		return (HistoryTable) (mode == RunMode.BACKTEST ? backtestScroll : realtimeScroll).getViewport().getView();
	}

	void notifySelection(HistoryTable table) {
		if (table == null) {
			// A null table and a table with no selected row (-1) both report onSelectionCleared.
			listener.onSelectionCleared();
			return;
		}
		int row = table.getSelectedRow();
		if (row < 0) {
			listener.onSelectionCleared();
			return;
		}
		HistoryEntry entry = table.getTableModel().getEntry(row);
		// This is the SelectionListener callback, not this class's AlgoListener method of the same
		// name.
		listener.onAlgoHidden(entry);
	}

	@Override
	public void onAlgoHidden(HistoryEntry entry) {
		// Hidden sets the row flag to false and shown sets it to true; opened and closed clear it
		// with true and false. Entries whose mode is neither BACKTEST nor REALTIME are ignored.
		RunMode mode = entry.getMode();
		if (RunMode.BACKTEST == mode) {
			backtestTable.setRowFlag(entry, false);
		} else if (RunMode.REALTIME == mode) {
			realtimeTable.setRowFlag(entry, false);
		}
	}

	@Override
	public void onAlgoShown(HistoryEntry entry) {
		RunMode mode = entry.getMode();
		if (RunMode.BACKTEST == mode) {
			backtestTable.setRowFlag(entry, true);
		} else if (RunMode.REALTIME == mode) {
			realtimeTable.setRowFlag(entry, true);
		}
	}

	@Override
	public void onAlgoOpened(HistoryEntry entry) {
		RunMode mode = entry.getMode();
		if (RunMode.BACKTEST == mode) {
			backtestTable.clearRowFlag(entry, true);
		} else if (RunMode.REALTIME == mode) {
			realtimeTable.clearRowFlag(entry, true);
		}
	}

	@Override
	public void onAlgoClosed(HistoryEntry entry) {
		RunMode mode = entry.getMode();
		if (RunMode.BACKTEST == mode) {
			backtestTable.clearRowFlag(entry, false);
		} else if (RunMode.REALTIME == mode) {
			realtimeTable.clearRowFlag(entry, false);
		}

	}

}
