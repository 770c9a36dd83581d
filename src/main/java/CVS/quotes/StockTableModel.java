/*
 * Variant of DataSourceModel with one row named Provider that has no exchange or trading mode, and
 * no name column. It has only stock and stock-option columns for each data type, four with the two
 * default data types. addColumns and getProducts run inside the superclass constructor, so they
 * use no fields of this class; owner3 is still null at that point.
 */
package CVS.quotes;

import CVS.collections.ObjectList;

class StockTableModel
    extends DataSourceModel
{
    /**
     * Creates a new StockTableModel object.
     */
    StockTableModel(DataSourcePanel owner)
    {
        super(owner);

        this.owner3 = owner;
    }

    protected ContractType[] getProducts()
    {
        final ContractType r2[] = new ContractType[2];
        r2[0] = ContractType.STOCKS;
        r2[1] = ContractType.OPTIONS_ON_STOCKS;
        return r2;
    }

    protected void addColumns(ObjectList objectlist)
    {
        final ContractType[] products = getProducts();
        final DataSetType[] dataTypes = getDataTypes();
        for(int i = 0;i < products.length;i++)
            for(int j = 0;j < dataTypes.length;j++)
                objectlist.add(new CellSpec(this, true, products[i], dataTypes[j]));

    }

    protected void addRows(ObjectList objectlist)
    {
        final DataRow dataRow = new DataRow(this, "Provider", null, null);
        objectlist.add(dataRow);
    }

    public boolean showsProviderColumn()
    { return false; }
    final DataSourcePanel owner3;
}
