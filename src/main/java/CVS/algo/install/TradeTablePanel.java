/*
 * Shows an order table above a detail table and a summary panel, and keeps the order table's row
 * flags in step with algo setup and dialog events. A RowSelectionHandler reads the package-private
 * orderTable, detailTable and dataModel fields, so selecting an order row loads its session into
 * the detail table and the summary model. showTrade adds a backtest session as an order,
 * updateTrade removes an id from all three views, and onRefresh redraws the order table while
 * keeping its selection. close unregisters the handler before disposing the tables.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.H.algo.dialogs.AlgoRunListener;
import CVS.H.algo.dialogs.SetupListener;
import CVS.algo.AlgoManager;
import CVS.algo.AlgoSession;
import CVS.algo.SessionContext;
import CVS.bots.table.BotsController;
import CVS.bots.table.CommandListener;
import CVS.bots.table.OrderColumnTable;
import CVS.bots.table.OrderCommandTable;
import CVS.bots.table.model.BotsTableModel2;
import CVS.bots.table.model.RefreshListener;
import CVS.q.G.lookSettings.LookSettings;
import CVS.summary.OrderSummaryModel;
import CVS.summary.SummaryPanel;
import CVS.util.SwingUtils;
import CVS.workspace.FilterHeaderVersionListener;
import bot.table.filters.TimeSpanFilterValues;
import bot.table.positions.TradingPositionsComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import qst.trading.bridge.ITradingId;

public class TradeTablePanel extends ComponentPanel implements AlgoRunListener, SetupListener, FilterHeaderVersionListener, RefreshListener {
	private final RowSelectionHandler selectionHandler;
	/**
	 * Package-private so RowSelectionHandler can read the selected row and its model.
	 */
	final OrderCommandTable orderTable;
	final BotsController detailTable = new BotsController(new TradingPositionsComponent());
	private final SummaryPanel summaryView;
	final OrderSummaryModel dataModel = new OrderSummaryModel();
	private final JScrollPane orderScroll;
	private final JScrollPane detailScroll;

	public TradeTablePanel(CommandListener commandListener) {
		this.summaryView = new SummaryPanel(dataModel);
		TimeSpanFilterValues model = new TimeSpanFilterValues();
		OrderColumnTable tableHeader = new OrderColumnTable();
		this.orderTable = new OrderCommandTable(new BotsTableModel2(model, tableHeader), commandListener);
		this.orderScroll = new JScrollPane(orderTable);
		this.detailScroll = new JScrollPane(detailTable);
		this.selectionHandler = new RowSelectionHandler(this);
		orderTable.getSelectionModel().addListSelectionListener(selectionHandler);
		orderScroll.getVerticalScrollBar().setUnitIncrement(20);
		orderScroll.getHorizontalScrollBar().setUnitIncrement(20);
		detailScroll.getHorizontalScrollBar().setUnitIncrement(20);
		detailScroll.getVerticalScrollBar().setUnitIncrement(20);
		applyStyle();
		layoutComponents();

		setBackground(Color.WHITE);
	}

	@Override
	public void close() {
		if (canClose()) {
			return;
		}
		summaryView.close();
		dataModel.release();
		orderTable.getSelectionModel().removeListSelectionListener(selectionHandler);
		orderTable.dispose();
		detailTable.dispose();
		super.close();
	}

	private void layoutComponents() {
		orderScroll.setBorder(new LineBorder(LookSettings.gridColor));
		detailScroll.setBorder(new LineBorder(LookSettings.gridColor));

		setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.weightx = 0.36;
		cons.weighty = 1;
		cons.fill = GridBagConstraints.BOTH;
		// The order table spans both columns in row 0 with 20-pixel margins; row 1 puts the detail
		// table and summary side by side at weights 0.64 and 0.3, with no gap between them.
		cons.gridwidth = 2;
		cons.insets.bottom = 20;
		cons.insets.left = 20;
		cons.insets.right = 20;
		cons.insets.top = 20;
		add(orderScroll, cons);
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.weightx = 0.64;
		cons.insets.top = 0;
		add(detailScroll, cons);
		cons.weightx = 0.3;
		cons.insets.left = 0;
		add(summaryView, cons);

	}

	@Override
	public void filterTableHeaderVersionChanged() {
		// Off the event thread, the call is re-posted to it before the renderers are registered
		// again.
		if (SwingUtils.isOnEventThread()) {
			applyStyle();
		} else {
			SwingUtils.invokeLater(() -> filterTableHeaderVersionChanged());
		}
	}

	private void applyStyle() {
		orderTable.registerHandler(this, LookSettings.rendererFactory);
		detailTable.registerHandler(this, LookSettings.rendererFactory);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// setFont may run before the constructor has assigned the fields, when they are still
		// null.
		if (summaryView == null) {
			return;
		}
		detailTable.setFont(font);
		summaryView.setFont(font);
		orderTable.setFont(font);
	}

	public void showTrade(ITradingId id) {
		// The id is looked up among backtests via AlgoManager, and the session is handed to the
		// order table with this panel as the second argument.
		AlgoSession result = AlgoManager.getInstance().findBacktest(id);
		orderTable.submitOrder(result, this);

	}

	public void updateTrade(ITradingId id) {
		// The id is removed from the order table, the detail table and the summary model, in that
		// order.
		orderTable.cancelOrder(id);
		detailTable.removeBot(id);
		dataModel.onTradingId(id);

	}

	public void applyTheme(LookSettings theme) {
		Color background = theme.getColor("row background");
		orderScroll.getViewport().setBackground(background);
		detailScroll.getViewport().setBackground(background);
		orderTable.applyTheme(theme);
		detailTable.applyTheme(theme);
		summaryView.applyTheme(theme);
		setBackground(theme.getColor("background"));
	}

	public void selectTrade(ITradingId id) {
		int row = orderTable.getTableModel().indexOfBot(id);
		orderTable.setRowSelectionInterval(row, row);
	}

	@Override
	public synchronized void onRefresh() {
		// A full data-changed event can clear the table's selection, so the selected row is saved
		// first and restored only if it still exists: row 5 is restored when the table now has 6
		// or more rows, but not when it has 3.
		int selectedRow = orderTable.getSelectedRow();
		orderTable.getTableModel().fireTableDataChanged();
		if (selectedRow > -1 && selectedRow < orderTable.getRowCount()) {
			orderTable.setRowSelectionInterval(selectedRow, selectedRow);
			// The restored row is scrolled into view, using its first cell as the target.
			Rectangle cellRect = orderTable.getCellRect(selectedRow, 0, true);
			orderTable.scrollRectToVisible(cellRect);
		}
	}

	@Override
	public void onSetupStarted(SessionContext context) {
		// Setup start and stop turn the row flag on and off; dialog open and close clear it with
		// true and false.
		orderTable.setRowFlag(context, true);

	}

	@Override
	public void onSetupStopped(SessionContext context) {
		orderTable.setRowFlag(context, false);
	}

	@Override
	public void dialogOpened(SessionContext context) {
		orderTable.clearRowFlag(context, true);

	}

	@Override
	public void dialogClosed(SessionContext context) {
		orderTable.clearRowFlag(context, false);

	}

	public OrderCommandTable getOrderTable() {
		return orderTable;
	}

}
