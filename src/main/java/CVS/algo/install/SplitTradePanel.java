/*
 * Shows a tabbed pair of history tables on top and, below it, a trade table beside a position
 * summary. It passes itself to the TabbedTradePanel as that panel's SelectionListener, so a
 * reported selection adds the entry to the trade table and updates the summary model. Trades enter
 * through addTrade and loadTrades, which only forward to the tabbed panel, and close disposes the
 * child components and releases the model.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.chart.history.HistoryKey;
import CVS.bots.table.SimpleTradingTable;
import CVS.collections.ObjectListView;
import CVS.q.G.lookSettings.LookSettings;
import CVS.summary.PositionSummaryModel;
import CVS.summary.SummaryPanel;
import CVS.util.SwingUtils;
import CVS.workspace.FilterHeaderVersionListener;
import bot.table.positions.PositionsComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

/**
 * A select panel with a summary.
 *
 */
public class SplitTradePanel extends ComponentPanel implements FilterHeaderVersionListener, SelectionListener {
	private final TabbedTradePanel tabbedPanel;
	private final SimpleTradingTable tradeTable;
	private final SummaryPanel summaryView;
	/**
	 * The summary model is shared: summaryView displays it, onAlgoHidden feeds it and close
	 * releases it.
	 */
	private final PositionSummaryModel detailModel = new PositionSummaryModel();
	private final JScrollPane tableScroll;
	
	public SplitTradePanel() {
		super();
		summaryView = new SummaryPanel(detailModel);
		tradeTable = new SimpleTradingTable(new PositionsComponent());
		tableScroll = new JScrollPane(tradeTable);
		tableScroll.getHorizontalScrollBar().setUnitIncrement(20);
		tableScroll.getVerticalScrollBar().setUnitIncrement(20);
		tabbedPanel = new TabbedTradePanel(1, this);
		applyStyle();
		layoutComponents();
		setBackground(Color.WHITE);
	}
	
	@Override
	public void close() {
		if (canClose()) {
			return;
		}
		tabbedPanel.dispose();
		tradeTable.dispose();
		summaryView.close();
		detailModel.release();
		
		super.close();
	}
	
	private void layoutComponents() {
		tableScroll.setBorder(new LineBorder(LookSettings.gridColor));
		setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.weightx = 1;
		cons.weighty = 1;
		cons.fill = GridBagConstraints.BOTH;
		// The tabbed panel spans both columns in row 0 with 20-pixel margins; row 1 splits the
		// width 0.64 to 0.36 between trade table and summary, with no top inset and no gap between
		// them.
		cons.gridwidth = 2;
		cons.insets.bottom = 20;
		cons.insets.left = 20;
		cons.insets.right = 20;
		cons.insets.top = 20;
		add(tabbedPanel, cons);
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.weightx = 0.64;
		cons.insets.top = 0;
		add(tableScroll, cons);
		cons.weightx = 0.36;
		cons.insets.left = 0;
		add(summaryView, cons);
		
	}
	
	@Override
	public void filterTableHeaderVersionChanged() {
		// Calls from other threads re-post this method to the event thread, where the renderers
		// are registered again.
		if (SwingUtils.isOnEventThread()) {
			applyStyle();
		} else {
			SwingUtils.invokeLater(() -> filterTableHeaderVersionChanged());
		}
	}
	
	private void applyStyle() {
		tradeTable.registerHandler(this, LookSettings.rendererFactory);
	}
	
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// setFont can run before the constructor assigns the fields, when they are still null.
		if (summaryView == null) {
			return;
		}
		tabbedPanel.setFont(font);
		tradeTable.setFont(font);
		summaryView.setFont(font);
	}
	
	public void addTrade(HistoryEntry result) {
		tabbedPanel.addTrade(result);
	}
	
	/**
	 * Entries are appended through the tabbed panel's addRenameListener, which ignores a null
	 * list.
	 */
	public void loadTrades(ObjectListView trades) {
		tabbedPanel.addRenameListener(trades);
	}
	
	public void selectRow(HistoryKey historyKey) {
		tabbedPanel.selectRow(historyKey);
	}
	
	public void applyTheme(LookSettings theme) {
		tabbedPanel.applyTheme(theme);
		Color background = theme.getColor("row background");
		tableScroll.getViewport().setBackground(background);
		setBackground(theme.getColor("background"));
		tradeTable.applyTheme(theme);
		summaryView.applyTheme(theme);
	}
	
	@Override
	public void onAlgoHidden(HistoryEntry entry) {
		// Called by the tabbed panel with the entry of the selected row in the current tab.
		tradeTable.addRecord(entry);
		detailModel.updatePositions(entry);
	}
	
	@Override
	public void onSelectionCleared() {
		tradeTable.buildSortMenu();
		detailModel.getRows();
		
	}
	
}
