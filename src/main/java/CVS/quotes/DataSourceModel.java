/*
 * Table model for choosing a data source for each exchange trading mode, product and data type.
 * Columns are CellSpec objects: a read-only name column, then one editable column per product and
 * data type. Rows are DataRow objects, one for each trading mode of each exchange. Values written
 * by the editor go into the row's cells, except the sentinels ADD and REMOVE, which open wizards
 * instead. fillCells loads choices from settings, collectCells writes them back, and pruneCells
 * drops choices the table's provider no longer lists.
 */
package CVS.quotes;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.TradingMode;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.util.Iterator;

class DataSourceModel
    extends TableModelBase
{
    /**
     * Creates a new DataSourceModel object.
     */
    public DataSourceModel(final DataSourcePanel owner)
    {
        super();

        this.owner = owner;
        // This call runs inside the constructor, so a subclass override runs before the subclass's
        // own fields are set. columns is already non-null because its field initializer runs
        // first.
        addColumns(this.columns);

        // rows must exist before addRows, which subclasses override to fill it.
        this.rows = new ObjectList();
        addRows(this.rows);
    }

    public void releaseAll()
    {
        // Each row is released before the list that held it.
        for(int i = 0;i < rows.size();i++)
            ((DataRow)rows.get(i)).release();
        rows.release();
        columns.release();
    }

    protected void addColumns(ObjectList cols)
    {
        // Column 0 shows the row name. It is not editable and has no product or data type.
        cols.add(new CellSpec(this, false, null, null));

        final ContractType[] products = getProducts();
        final DataSetType[] dataTypes = getDataTypes();
        // Columns are ordered by product first. With four products and two data types, columns 1
        // and 2 are FUTURES trades and bids/asks, 3 and 4 are OPTIONS_ON_FUTURES, and so on up to
        // column 8, giving nine columns.
        for(int i = 0;i < products.length;i++)
            for(int j = 0;j < dataTypes.length;j++)
                cols.add(new CellSpec(this, true, products[i], dataTypes[j]));
    }

    protected void addRows(ObjectList dataRows)
    {
        final ExchangesData exchanges = ExchangesData.getInstance();
        for(final Iterator iterator = exchanges.iterateExchanges(); iterator.hasNext();)
        {
            final String exchgAcronym = (String)iterator.next();
            final Exchange exchg = exchanges.findExchangeByType(exchgAcronym, exchanges.findExchangeType(exchgAcronym));
            final ObjectListView quotes = exchg.getQuotes();
            for(int i = 0;i < quotes.size();i++)
            {
                final TradingMode quote = (TradingMode)quotes.get(i);
                String name = exchg.getName();
                // A suffix is added only when the exchange has more than one mode. Electronic and
                // pit modes give names ending in -Elec and -Pit. A single-mode exchange keeps its
                // plain name, and a mode other than the three listed gets no suffix.
                if(quotes.size() > 1)
                {
                    final String extension =
                        quote == TradingMode.ELECTRONIC    ? "-Elec" :
                        quote == TradingMode.PIT_TRADED  ? "-Pit" :
                        quote == TradingMode.CONTINUOUS  ? "-Comp" :
                        "";
                    name += extension;
                }
                DataRow dataRow = new DataRow(this, name, exchg, quote);
                dataRows.add(dataRow);
            }
        }
    }

    public Exchange getSource(final int row)
    {
        // Returns null when the list yields no row for the index.
        final DataRow dataRow = (DataRow)rows.get(row);
        return dataRow == null ? null : dataRow.getSource();
    }

    public TradingMode getType(final int row)
    {
        final DataRow dataRow = (DataRow)rows.get(row);
        return dataRow == null ? null : dataRow.getType();
    }

    public ContractType getProduct(final int col)
    {
        final CellSpec spec = (CellSpec)columns.get(col);
        return spec == null ? null : spec.getProduct();
    }

    public DataSetType getDataType(final int col)
    {
        final CellSpec spec = (CellSpec)columns.get(col);
        return spec == null ? null : spec.getDataType();
    }

    public int getRowCount()
    { return rows.size(); }

    public int getColumnCount()
    { return columns.size(); }

    public boolean showsProviderColumn()
    { return true; }

    /**
     * Subclasses override this to change the product columns. A new array is built on each call.
     */
    protected ContractType[] getProducts()
    {
        return
            new ContractType[]
            {
                ContractType.FUTURES, ContractType.OPTIONS_ON_FUTURES,               
                ContractType.STRATEGIES, ContractType.OPTIONS_ON_STRATEGIES
            };
    }

    protected DataSetType[] getDataTypes()
    {
        return
            new DataSetType[]
            {
                DataSetType.TRADES, DataSetType.BIDS_ASKS
            };
    }

    /**
     * Returns a java.lang.String that is the name of a column specified by the argument.
     */
    public String getColumnName(int i)
    {
        // Headers name only the data type, so the columns of different products share header text.
        // Column 0, whose data type is null, gets an empty header.
        final CellSpec spec = (CellSpec)columns.get(i);
        if(spec != null)
        {
            if(spec.getDataType() == DataSetType.TRADES)
                return Messages.getMessage("TableHeaders", "id_ticks");
            if(spec.getDataType() == DataSetType.BIDS_ASKS)
                return Messages.getMessage("TableHeaders", "id_bids/asks");
            if(spec.getDataType() == DataSetType.HISTORICAL)
                return Messages.getMessage("TableHeaders", "id_historical");
        }
        return "";
    }

    public boolean isCellEditable(int i, int j)
    {
        final CellSpec spec = (CellSpec)columns.get(j);
        return spec == null ? false : spec.isEditable();
    }

    public Object getValueAt(int row, int col)
    {
        final CellSpec spec = (CellSpec)columns.get(col);
        if(spec == null)
            return null;
        final DataRow dataRow = (DataRow)rows.get(row);
        if(dataRow == null)
            return null;
        final ContractType product = spec.getProduct();
        final DataSetType dataType = spec.getDataType();
        // A null product marks the name column, which shows the row name. Other columns return the
        // stored source, or null.
        if(product == null)
            return dataRow.getName();
        return dataRow.getCell(product, dataType);
    }

    public void setValueAt(Object obj, int row, int col)
    {
        final CellSpec spec = (CellSpec)columns.get(col);
        if(spec == null || !spec.isEditable())
            return;
        final DataRow dataRow = (DataRow)rows.get(row);
        if(dataRow == null)
            return;
        final ContractType product = spec.getProduct();
        final DataSetType dataType = spec.getDataType();
        if(product == null || dataType == null)
            return;
        // ADD and REMOVE are matched by identity and never stored: ADD opens the cell wizard and
        // REMOVE opens the defaults wizard. Any other value is cast to DataSource2, so a value of
        // another type throws ClassCastException.
        if(obj == DataSourcePanel.ADD)
            editCell(row, col);
        else
        if(obj == DataSourcePanel.REMOVE)
            editDefaults();
        else
            dataRow.setCell(product, dataType, (DataSource2)obj);
    }

    public void editAll()
    {
        // editCell ignores its arguments, so -1, -1 selects no particular cell.
        editCell(-1, -1);
    }

    public void editCell(int row, int col)
    {
        // The wizard is queued through SwingUtils.invokeLater rather than shown inside the editing
        // call.
        SwingUtils.invokeLater(new OpenWizardTask(this));
    }

    public void editDefaults()
    {
        SwingUtils.invokeLater(new OpenDefaultsWizardTask(this));
    }

    void resetTable(DataSourceTable table, DataSourceModel dm)
    {
        table.refreshProvider();
        dm.fireTableDataChanged();
    }

    /**
     * Clears every cell whose data source is no longer offered for its row.
     */
    final void pruneCells(DataSourceTable table, DataSourceModel dm)
    {
        // The provider is reloaded first, so the check uses its current list of sources.
        table.refreshProvider();
        final ContractType[] products = getProducts();
        final DataSetType[] dataTypes = getDataTypes();
        for(int row = 0;row < dm.rows.size();row++)
        {
            final DataRow dataRow = (DataRow)dm.rows.get(row);
            for(int j = 0;j < products.length;j++)
                for(int k = 0;k < dataTypes.length;k++)
                {
                    final DataSource2 db = dataRow.getCell(products[j], dataTypes[k]);
                    if(db != null)
                    {
                        // The offered set is the union of the row's sources across all products
                        // and data types. A source is therefore kept if it is offered for any pair
                        // in the row, not only its own pair.
                        final ObjectList names = table.collectValues(row);
                        final boolean found = names.indexOf(db) >= 0;
                        // Cells are cleared by setting them to null, not removed from the row.
                        dataRow.setCell(products[j], dataTypes[k], found ? db : null);
                    }
                }

        }

        dm.fireTableDataChanged();
    }

    public void fillCells(DataSourceSettings settings)
    {
        final ContractType[] products = getProducts();
        final DataSetType[] dataTypes = getDataTypes();
        for(int i = 0;i < rows.size();i++)
        {
            final DataRow dataRow = (DataRow)rows.get(i);
            for(int j = 0;j < products.length;j++)
                for(int k = 0;k < dataTypes.length;k++)
                {
                    final DataSource2 src =
                        settings.getDataSource(products[j], dataTypes[k], dataRow.getSource(), dataRow.getType());
                    // Only non-null settings overwrite a cell, so a cell with no stored source
                    // keeps its current value.
                    if(src != null)
                        dataRow.setCell(products[j], dataTypes[k], src);
                }

        }
    }

    public void collectCells(DataSourceSettings settings)
    {
        final ContractType[] products = getProducts();
        final DataSetType[] dataTypes = getDataTypes();
        for(int i = 0;i < rows.size();i++)
        {
            final DataRow dataRow = (DataRow)rows.get(i);
            for(int j = 0;j < products.length;j++)
                for(int k = 0;k < dataTypes.length;k++)
                {
                    final DataSource2 src = dataRow.getCell(products[j], dataTypes[k]);
                    // Every pair is written, nulls included, so clearing a cell also clears the
                    // stored setting.
                    settings.setDataSource(products[j], dataTypes[k], dataRow.getSource(), dataRow.getType(), src);
                }

        }
    }

    public void showSettings()
    {
        final BacktestAlgoInstance q = new BacktestAlgoInstance();
        q.initFor(owner.contractView, true);
        q.destroy();
    }

    private ObjectList rows;
    private ObjectList columns = new ObjectList();
    final DataSourcePanel owner;
}
