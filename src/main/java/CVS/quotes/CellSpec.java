/*
 * Holds one table column's settings: whether its cells are editable, and which product and data
 * type it shows. Both are null for the row-name column.
 */
package CVS.quotes;

public class CellSpec
{
    public CellSpec(DataSourceModel onmodel, boolean flag, ContractType pt, DataSetType dst)
    {
        this.editable = flag;
        this.product = pt;
        this.dataType = dst;
    }

    public boolean isEditable()
    { return editable; }

    public ContractType getProduct()
    { return product; }

    public DataSetType getDataType()
    { return dataType; }
    private boolean editable;
    private ContractType product;
    private DataSetType dataType;
}
