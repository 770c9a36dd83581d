/*
 * A Swing panel that shows pricing rows in an InstrumentTable over a PositionTableModel. The table
 * has a filter header and sits in a scroll pane. Row edit callbacks from the model are forwarded
 * to a PriceListener, and the rest of the methods pass selection, grouping, filter, expand state
 * and volatility-column requests through to the table, model or PositionTable. reapplySelection
 * hops to the event thread through SelectionReapplyTask and restores the selected rows after the
 * data is refreshed.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.options.pricing.PriceStore;
import CVS.instrument.table.InstrumentTable;
import CVS.instrument.table.PositionTable;
import CVS.instrument.table.PositionTableModel;
import CVS.instrument.table.RowEditCallback;
import CVS.instrument.table.RowHolder;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import app.filter.dialog.FilterTableHeader;
import ui.table.header.ColumnHeaderTable;
import CVS.G.f.b.b.exchange.FilterFactory;
import CVS.workspace.FilterHeaderSettings;

import java.awt.BorderLayout;
import java.awt.Color;

class PricingPanel extends DisposablePanel implements RowEditCallback {
    private PriceListener model;
    private StyledScrollPane scrollPane;
    private PositionTable volatilityPanel;
    private PositionTableModel tableModel;
    private InstrumentTable table;

    public PricingPanel(VolumeModel volumeModel, PriceListener listener) {
        this.model = listener;
        // The width is scaled from 750. The height is the scaled 400, capped at 700, so a scale
        // that gives 800 yields 700.
        moveBy(UiScale.scaleDimension(750), Math.min(UiScale.scaleFontSize(400), 700));
        setBackground(Color.WHITE);
        volatilityPanel = new PositionTable();
        tableModel = new PositionTableModel(volumeModel, volatilityPanel, this);
        table = new InstrumentTable(tableModel);
        FilterTableHeader header = FilterHeaderSettings.getInstance().createTableHeader(table,
                tableModel.getTableDefinition(), null);
        // A filter is added only when the header is a ColumnHeaderTable; other header types are
        // used as they are.
        if (header instanceof ColumnHeaderTable) {
            ((ColumnHeaderTable) header).addFilter(FilterFactory.builder().build());
        }
        table.setTableHeader(header);
        header.setFont(table.getFont());
        scrollPane = new StyledScrollPane();
        scrollPane.setViewportView(table);
        setLayout(new BorderLayout());
        add(scrollPane, "Center");
    }

    @Override
    public void dispose() {
        // When canClose() reports true, the method returns without any teardown.
        if(canClose())
            return;
        // Teardown runs from the table to its model and then to the column store, before the panel
        // itself is disposed.
        table.dispose();
        tableModel.release();
        // ManagedColumnModel.initialize() releases the column store once, as other table models do on dispose.
        volatilityPanel.initialize();
        super.dispose();
    }

    public ObjectList getSelectedItems() {
        return table.getSelectedInstruments();
    }

    public ObjectList getSelectedPrices() {
        return table.buildSortMenu();
    }

    public ObjectList getDisplayedItems() {
        return table.getSelectedGroups();
    }

    public ObjectList getAllItems() {
        return table.getAllGroups();
    }

    public void setDataSource(PriceStore dataSource) {
        tableModel.setInstrumentSource(dataSource);
    }

    public void refreshData() {
        tableModel.clearExpandState();
    }

    public void reapplySelection() {
        // Off the event thread the call re-posts itself and returns, so all table access below
        // runs on the event thread.
        if(!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeLater(new SelectionReapplyTask(this));
            return;
        }
        // The selected indices are captured before the data refresh because the refresh can change
        // the selection. Rows are restored by index, not by instrument.
        int[] selectedRows = table.getSelectedRows();
        tableModel.onInstrumentDataChanged();
        for(int i = 0; i < selectedRows.length; i++) {
            // Indices past the new row count are dropped. Example: rows 2 and 9 selected with 5
            // rows left restores only row 2.
            if(selectedRows[i] < table.getRowCount())
                table.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
        }
    }

    public void addRowGroup(ObjectListView instruments,String key) {
        table.updatePriceGroups(instruments, key);
    }

    public void removeRowGroup(ObjectListView instruments,String key) {
        table.updateDeviationGroups(instruments, key);
    }

    public void updateRowGroup(ObjectListView instruments,String key) {
        table.updateVolumeGroups(instruments, key);
    }

    /**
     * Each callback is forwarded only when a listener was given, under the listener's own method
     * name.
     */
    @Override
    public void onPriceSet(Contract contract, double quote) {
        if(model != null)
            model.onQuoteChanged(contract, quote);
    }

    @Override
    public void onPriceChanged(double priceLevel) {
        if(model != null)
            model.onPriceChanged(priceLevel);
    }

    @Override
    public void onDeviationChanged(int index) {
        if(model != null)
            model.onIndexChanged(index);
    }

    @Override
    public void onPriceReset() {
        if(model != null)
            model.onReset();
    }

    @Override
    public void onVolatilityReset() {
        if(model != null)
            model.onRemoved();
    }

    @Override
    public void onVolatilitySet(ContractDetails option, double price) {
        if(model != null)
            model.onLevelChanged(option, price);
    }

    @Override
    public void onVolatilityChanged(double price) {
        if(model != null)
            model.onStopChanged(price);
    }

    public String getFilterText() {
        return tableModel.getTableDefinition().getExpression();
    }

    /**
     * A rejected expression is reported rather than thrown to the caller.
     */
    public void setFilter(String text) {
        try {
            tableModel.getTableDefinition().applyExpression(text);
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - apply the filter");
        }
    }

    public RowHolder getColumnState() {
        return tableModel.getExpandState();
    }

    public void setColumnState(RowHolder state) {
        tableModel.restoreExpandState(state);
    }

    public void showVolatility() {
        try {
            volatilityPanel.updateModelIndices();
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - show volatility");
        }
    }

    public void hideVolatility() {
        try {
            volatilityPanel.removeVolatilityColumns();
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - hide volatility");
        }
    }

    /**
     * False also when the check throws.
     */
    public boolean isVolatilityVisible() {
        boolean rc = false;
        try {
            rc = volatilityPanel.hasVolatilityColumns();
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - is volatility visible");
        }
        return rc;
    }
}
