/*
 * Shows running trades in a top table and, below it, a positions detail table next to an order
 * summary. Selecting a trade row lets TradeSelectionHandler feed that session to the detail table
 * and summary. As a setup and run listener, the panel sets or clears row flags in the trade table
 * while setups run or dialogs are open. Header-version changes re-register the table handlers on
 * the event thread. Refreshes reload the trade model and restore the selection by row index.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.H.algo.dialogs.AlgoRunListener;
import CVS.H.algo.dialogs.SetupListener;
import CVS.algo.AlgoManager;
import CVS.algo.AlgoSession2;
import CVS.algo.SessionContext;
import CVS.bots.table.BotsColumnModel;
import CVS.bots.table.BotsController;
import CVS.bots.table.BotsTable;
import CVS.bots.table.CommandListener;
import CVS.bots.table.model.BotsTableModel2;
import CVS.bots.table.model.RefreshListener;
import CVS.q.G.lookSettings.LookSettings;
import CVS.summary.OrderSummaryModel;
import CVS.summary.SummaryPanel;
import CVS.ui.filters.StartupTableModel;
import CVS.util.SwingUtils;
import CVS.workspace.FilterHeaderVersionListener;
import bot.table.positions.TradingPositionsComponent;
import qst.trading.bridge.ITradingId;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

/**
 * Displays line-item trade values for orders and executions
 */
public class TradingTablesPanel extends ComponentPanel
        implements
        AlgoRunListener,
        SetupListener,
        FilterHeaderVersionListener,
        RefreshListener {

    /**
     * Kept so destroy can remove the exact listener added to the trade table's selection model.
     */
    private final TradeSelectionHandler selectionListener;
    /**
     * Package-visible, like detailTable and tradeSummary, because TradeSelectionHandler reads and
     * updates them directly.
     */
    final BotsTable tradeTable;
    final BotsController detailTable;
    private final SummaryPanel summaryPanel;
    final OrderSummaryModel tradeSummary;
    private final JScrollPane tradeScroll;
    private final JScrollPane detailScroll;

    /**
     * Initializes a new panel for displaying trades
     *
     * @param listener the listener to handle command actions
     */
    public TradingTablesPanel(CommandListener listener) {
        detailTable = new BotsController(new TradingPositionsComponent());
        StartupTableModel controller = new StartupTableModel();
        BotsColumnModel model = new BotsColumnModel();
        tradeSummary = new OrderSummaryModel();
        summaryPanel = new SummaryPanel(tradeSummary);
        tradeTable = new BotsTable(new BotsTableModel2(controller, model),
                listener);
        tradeScroll = new JScrollPane(tradeTable);
        detailScroll = new JScrollPane(detailTable);
        // Created after the tables and summary exist, because the handler reaches them through
        // this panel.
        selectionListener = new TradeSelectionHandler(this);
        tradeTable.getSelectionModel().addListSelectionListener(selectionListener);
        tradeScroll.getVerticalScrollBar().setUnitIncrement(20);
        tradeScroll.getHorizontalScrollBar().setUnitIncrement(20);
        detailScroll.getHorizontalScrollBar().setUnitIncrement(20);
        detailScroll.getVerticalScrollBar().setUnitIncrement(20);
        // Handlers are registered before the layout is built, and the same registration runs again
        // on each header-version change.
        initTables();
        buildLayout();

        setBackground(Color.WHITE);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        summaryPanel.destroy();
        tradeSummary.release();
        tradeTable.getSelectionModel().removeListSelectionListener(selectionListener);
        tradeTable.dispose();
        detailTable.dispose();
        super.destroy();
    }

    private void buildLayout() {
        tradeScroll.setBorder(new LineBorder(LookSettings.gridColor));
        detailScroll.setBorder(new LineBorder(LookSettings.gridColor));

        setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        // The trade table spans both columns of row 0 with 20-pixel insets on every side. Row 1
        // drops the top inset so the lower tables sit 20 pixels below it.
        gc.weightx = 0.36;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = 2;
        gc.insets.bottom = 20;
        gc.insets.left = 20;
        gc.insets.right = 20;
        gc.insets.top = 20;
        add(tradeScroll, gc);

        gc.gridy = 1;
        gc.gridwidth = 1;
        // In row 1 the detail table takes 0.64 of the extra width and the summary 0.3. The
        // summary's left inset is 0, so the detail table's right inset forms the 20-pixel gap
        // between them.
        gc.weightx = 0.64;
        gc.insets.top = 0;
        add(detailScroll, gc);
        gc.weightx = 0.3;
        gc.insets.left = 0;
        add(summaryPanel, gc);
    }

    @Override
    public void filterTableHeaderVersionChanged() {
        // Calls off the event thread re-post this same method, so initTables itself only ever runs
        // on the event thread.
        if (SwingUtils.isOnEventThread()) {
            initTables();
        } else {
            SwingUtils.invokeLater(() -> {
                filterTableHeaderVersionChanged();
            });
        }
    }

    private void initTables() {
        tradeTable.registerHandler(this, LookSettings.rendererFactory);
        detailTable.registerHandler(this, LookSettings.rendererFactory);
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (summaryPanel == null) {
            return;
        }
        detailTable.setFont(f);
        summaryPanel.setFont(f);
        tradeTable.setFont(f);
    }

    /**
     * Displays the specified trading id transactions
     *
     * @param id trade id
     */
    public void showTrade(ITradingId id) {
        AlgoManager m = AlgoManager.getInstance();
        AlgoSession2 session = m.findRealtime(id);
        // Looks up the realtime session for the id and adds it to the trade table, with this panel
        // as its refresh listener.
        tradeTable.startBot(session, this);
    }

    /**
     * Drops the specified trade from both tables and passes it to the summary
     *
     * @param id the trade id
     */
    public void updateTrade(ITradingId id) {
        // The id is removed from both tables before the summary model gets it.
        tradeTable.removeBot(id);
        detailTable.removeBot(id);
        tradeSummary.onTradingId(id);
    }

    public void setTheme(LookSettings theme) {
        Color c = theme.getColor("row background");
        tradeScroll.getViewport().setBackground(c);
        detailScroll.getViewport().setBackground(c);
        tradeTable.applyTheme(theme);
        detailTable.applyTheme(theme);
        summaryPanel.applyTheme(theme);
        setBackground(theme.getColor("background"));
    }

    /**
     * Selects the row for the specified trade id
     *
     * @param id trade id
     */
    public void selectRow(ITradingId id) {
        // Changing the selection fires TradeSelectionHandler, which loads this trade into the
        // detail table and the summary.
        int idx = tradeTable.getTableModel().indexOfBot(id);
        tradeTable.setRowSelectionInterval(idx, idx);
    }

    @Override
    public void onRefresh() {
        int selected = tradeTable.getSelectedRow();
        // A full data change clears the JTable selection. The old index, if still in range, is
        // restored and scrolled into view. It is restored by position, so after reordering a
        // different trade may be selected.
        tradeTable.getTableModel().fireTableDataChanged();
        if (selected != -1 && selected < tradeTable.getRowCount()) {
            tradeTable.setRowSelectionInterval(selected, selected);
            // Column 0's rectangle, spacing included, gives the row's vertical extent for
            // scrolling.
            Rectangle r = tradeTable.getCellRect(selected, 0, true);
            tradeTable.scrollRectToVisible(r);
        }
    }

    @Override
    public void onSetupStarted(SessionContext sc) {
        // Setup start and stop set the row flag for the session's row in the trade table, with
        // true on start and false on stop.
        tradeTable.setRowFlag(sc, true);
    }

    @Override
    public void onSetupStopped(SessionContext sc) {
        tradeTable.setRowFlag(sc, false);
    }

    @Override
    public void dialogOpened(SessionContext sc) {
        // Dialog open and close call clearRowFlag on the session's row, with true on open and
        // false on close.
        tradeTable.clearRowFlag(sc, true);
    }

    @Override
    public void dialogClosed(SessionContext sc) {
        tradeTable.clearRowFlag(sc, false);
    }

    /**
     * Returns the widget for displaying trades
     *
     * @return a widget
     */
    public BotsTable getTradeTable() {
        return tradeTable;
    }
}
