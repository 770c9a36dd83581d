/*
 * Serves block trades from a ContractSource to the table, one value per column identifier.
 * setSource swaps the source, moves the change listener from the old to the new one and reloads.
 * Date and Time cells use trade timestamps shifted to the chosen time basis, and refresh either
 * reloads fully or reports only appended rows.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.GeneralSettings;
import CVS.quotes.BlockTrade;
import CVS.quotes.PriceConverter;
import CVS.contract.ContractNames;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.util.PatternDateFormat;

import javax.swing.table.TableColumn;

class ContractTableModel extends BaseTableModel {

    private boolean disposed;
    private ContractSource source;
    private BlockTradesSettings viewContext;
    /**
     * Row count last reported to the table, the base for refresh(false).
     */
    private int knownRows;
    private ModelChangeListener listener;
    private TimeBasis timeBasis;
    private HeaderModel table;

    public ContractTableModel(HeaderModel table
            , BlockTradesSettings viewContext) {

        this.table = table;
        this.viewContext = viewContext;
        // The initial time basis comes from general settings; setTimeBasis changes it later.
        timeBasis = GeneralSettings.getInstance().getTimestampMode();
    }

    /**
     * After dispose the model holds no source, table or settings; repeated calls do nothing.
     */
    public void dispose() {

        if (disposed) {
            return;
        }

        disposed = true;
        source = null;
        table = null;
        viewContext = null;
    }

    @Override
    public String getColumnName(int column) {
        return (table
                .getColumn(column))
                .getHeaderValue().toString();
    }

    public HeaderModel getTable() {
        return table;
    }

    public BlockTradesSettings getViewContext() {
        return viewContext;
    }

    public ContractSource getSource() {
        return source;
    }

    /**
     * Setting the same source again is ignored. Otherwise the old source drops its listener before
     * the new one gets a fresh listener, and the table reloads in full, also when the new source
     * is null.
     */
    public void setSource(ContractSource source) {

        if (this.source == source) {
            return;
        }

        if (this.source != null) {
            this.source.onReleased(listener);
            listener = null;
        }

        this.source = source;
        if (this.source != null) {
            listener = new ModelChangeListener(this);
            this.source.onInit(listener);
        }

        refresh(true);
    }

    @Override
    public int getRowCount() {

        // The field is read once into a local, so a source set to null meanwhile cannot fail
        // between the check and the call.
        ContractSource shadow = source;
        if (shadow == null) {
            return 0;
        }

        return shadow.size();
    }

    @Override
    public Object getValueAt(int row, int columnIndex) {

        ContractSource shadow = source;
        if (shadow == null) {
            return null;
        }

        BlockTrade blockTrade = shadow.rowAt(row);
        if (blockTrade == null) {
            return null;
        }

        TableColumn column = table.getColumn(columnIndex);
        if (column == null) {
            return null;
        }

        // Identifiers are matched exactly; an identifier not listed here gives an empty cell.
        String identifier = column.getIdentifier().toString();
        if (identifier.equals("Contract")) {
            // The Contract cell returns the contract object, not text, which ContractTableView's
            // tooltip reads.
            return blockTrade.getContract();
        } else if (identifier.equals("Full Name")) {
            return ContractNames.fullName(blockTrade.getContract());
        } else if (identifier.equals("Price")) {
            return PriceConverter.formatPrice(blockTrade.getContract(), blockTrade.getPrice());
        } else if (identifier.equals("Qty")) {
            return String.valueOf(blockTrade.getSize());
        } else if (identifier.equals("Date")) {
            long timestamp = getTimestamp(blockTrade);
            return PatternDateFormat.getDateFormat().format(timestamp);
        } else if (identifier.equals("Time")) {
            long timestamp = getTimestamp(blockTrade);
            return PatternDateFormat.getTimeFormat().format(timestamp);
        }

        return null;
    }

    void refresh(boolean fullReload) {

        if (fullReload) {
            ContractSource shadow = source;
            knownRows = shadow == null ? 0 : shadow.size();
            fireTableDataChanged();
        } else {
            // source must not be null here. New rows are reported as appended: knownRows 5 and
            // count 8 fire an insert for rows 5 to 7 and set knownRows to 8. When the count does
            // not grow, nothing is fired and knownRows stays.
            int count = source.size();
            if (count > knownRows) {
                fireTableRowsInserted(knownRows, count - 1);
                knownRows = count;
            }
        }
    }

    private long getTimestamp(BlockTrade blockTrade) {

        if (blockTrade != null) {

            long timestamp = blockTrade.getTimestamp();
            // Exchange time is used as stored; any other basis has its offset applied for that
            // contract.
            if (timeBasis != TimeBasis.EXCHANGE) {
                timestamp = TimeOffsets.applyBasisOffset(timestamp, timeBasis, blockTrade.getContract());
            }

            return timestamp;

        } else {
            return 0;
        }
    }

    /**
     * A changed basis fires a full data change so Date and Time cells are formatted again.
     */
    public void setTimeBasis(TimeBasis timeBasis) {

        if (this.timeBasis == timeBasis) {
            return;
        }

        this.timeBasis = timeBasis;
        this.fireTableDataChanged();
    }
}
