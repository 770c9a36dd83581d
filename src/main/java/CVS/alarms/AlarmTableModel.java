package CVS.alarms;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.GeneralSettings;
import CVS.chart.ContractResolver;
import CVS.chart.alarm.ChartAlarm;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.util.Objects;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Table model for alarm logs
 *
 */
class AlarmTableModel extends BaseTableModel
    {
	// Members --------------------------------------
    private ObjectList columns;
    /**
     * Rows are kept oldest first. getValueAt reverses the order, so the newest row shows at the
     * top.
     */
    private ObjectList rows;
    private DefaultTableColumnModel columnModel;

    /** Alarm instance  */
    private EmailNotification alarm;

    // Flags ----------------------------------------
    private boolean disposed;

    // Reference ------------------------------------
   final AlarmLogPanel panel;

    // Initialize -----------------------------------

    /**
     * Create AlarmTableModel object
     */
    public AlarmTableModel(AlarmLogPanel panel, EmailNotification alarm)
    {
        super();
        this.panel = Objects.requireNonNull(panel);
        this.alarm = alarm;
        this.columns = new ObjectList();
        this.rows = new ObjectList();
        this.columnModel = new DefaultTableColumnModel();
        this.initColumns();
    }

    // Commands -------------------------------------
    /**
     * Releases all resources associated with this object
     */
    public void dispose()
    {
        // Safe to call more than once; only the first call releases the lists.
        if(this.disposed)
            return;
        this.disposed = true;
        this.rows.release();
        this.columns.release();
        this.columnModel = null;
    }

    /**
     * Sets up the columns and the column model
     */
    private void initColumns()
    {
        // The key "Hit Timestamp" must match the key getValueAt checks, or that column shows
        // nothing.
        this.columns.add(new ColumnSpec(panel,
                                 "Hit Timestamp",
                                 Messages.getMessage("Charts", "id_hit_timestamp")));

        // Clears any old columns so that rebuilding never leaves duplicates behind.
        while(this.columnModel.getColumnCount() > 0)
            this.columnModel.removeColumn(this.columnModel.getColumn(0));

        for(int i=0; (i<this.columns.size()); i++)
        {
            // The model index equals the position in the columns list.
            TableColumn tc = new TableColumn(i);
            tc.setHeaderValue(((ColumnSpec)this.columns.get(i)).getTitle());
            this.columnModel.addColumn(tc);
        }

        this.fireTableStructureChanged();
    }

    // Interface BaseTableModel ---------------------
    /** {@inheritDoc} */
    @Override
    public int getRowCount()
    {
        // Asked by the superclass constructor, before the list is made.
        if(this.rows == null)
            return 0;
        return this.rows.size();
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnCount()
    {
        // A null list reports zero columns.
        if(this.columns == null)
            return 0;
        return this.columns.size();
    }

    /** {@inheritDoc} */
    @Override
    public String getColumnName(int column)
    {
        return ((ColumnSpec)this.columns.get(column)).toString();
    }

    /**
     * Gets the key that uniquely identifies the column
     * @param column Index
     * @return Key
     */
    public String getColumnKey(int column)
    {
        if(this.columns == null)
            return null;
        // An index past the end gives null rather than an exception.
        if(this.columns.size() <= column)
            return null;
        return ((ColumnSpec)this.columns.get(column)).getKey();
    }

    /** {@inheritDoc} */
    @Override
    public void setValueAt(Object value, int row, int col)
    {
    	// NOP
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(int row, int col)
    {
        // Out-of-range cells give null.
        if(row < 0 ||
           row >= this.rows.size() ||
           col < 0 ||
           col >= this.columns.size())
            return null;

        String colName = this.getColumnKey(col);
        // View row 0 is the last row added. With 5 rows, row 0 reads index 4 and row 4 reads index
        // 0.
        AlarmValue value = (AlarmValue)this.rows.get(this.rows.size()-row-1);
        Object obj = null;

        if(colName.equals("Hit Timestamp"))
        {
            String text = value.getText();

            // A stored text is shown as is; otherwise the hit timestamp of a
            // chart alarm is formatted here.
            if(text == null && this.alarm instanceof ChartAlarm)
            {
                ChartAlarm chartAlarm = (ChartAlarm)this.alarm;
                long ts = value.getTimestamp();
                Contract market = ContractResolver.getInstance().getContractFromSymbol(
                	chartAlarm.getDescription());
                TimeBasis basis = GeneralSettings.getInstance().getTimestampMode();

                // Stored timestamps are in exchange time, so an offset is applied only for the
                // other bases.
                if(basis != TimeBasis.EXCHANGE)
                    ts = TimeOffsets.applyBasisOffset(ts, basis, market);

                // Create string representation
                text = new DateTime(ts).toString();
            }

            // Columns other than the timestamp column give null.
            obj = text;
        }

        return obj;
    }

    // Commands -------------------------------------
    public void addRow(AlarmValue value)
    {
        this.rows.add(value);
        this.fireTableDataChanged();
    }

    /**
     * Adds the rows from the source collection
     * @param source Source list
     */
    public void setSource(ObjectListView source)
    {
        // Appends to the rows already held; nothing is replaced.
        this.rows.addAll(source);
        this.fireTableDataChanged();
    }

    /**
     * Removes rows from the front of the row list
     * @param count Row count
     */
    public void truncateRows(int count)
    {
        // Removes from the front, where the oldest rows sit, which is the bottom of the table.
        this.rows.removeRange(0, count);
        this.fireTableDataChanged();
    }
}
