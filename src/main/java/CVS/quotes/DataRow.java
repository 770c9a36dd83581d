/*
 * One table row for an exchange and trading mode, holding the data source chosen for each product
 * and data-type pair. Cells are CellEntry objects in a list that is searched linearly. setCell
 * replaces a matching entry or appends a new one, so each pair appears at most once. getCell
 * returns null both for a missing pair and for a pair set to null.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Exchange;
import CVS.contract.TradingMode;

public class DataRow
    extends LifecycleObject
{
    /**
     * Creates a new DataRow object.
     */
    public DataRow(DataSourceModel model, String s, Exchange src, TradingMode pt)
    {
        super();

        this.name = s;
        this.source = src;
        this.type = pt;
        // The initial capacity allows one entry for each ContractType and DataSetType combination.
        this.cells = new ObjectList(ContractType.values().length * DataSetType.values().length);
    }

    public void release()
    {
        // The guard makes a second release do nothing.
        if(isReleased2())
            return;
        cells.release();
        super.release();
    }

    public String getName()
    { return name; }

    public Exchange getSource()
    { return source; }

    public TradingMode getType()
    { return type; }

    public DataSource2 getCell(ContractType pt, DataSetType dst)
    {
        for(int i = 0;i < cells.size();i++)
        {
            final CellEntry entry = (CellEntry)cells.get(i);
            if(entry.product == pt && entry.dataType == dst)
                return entry.value;
        }

        return null;
    }

    public void setCell(ContractType pt, DataSetType dst, DataSource2 value)
    {
        for(int i = 0;i < cells.size();i++)
        {
            final CellEntry entry = (CellEntry)cells.get(i);
            if(entry.product == pt && entry.dataType == dst)
            {
                entry.value = value;
                return;
            }
        }

        final CellEntry entry = new CellEntry(this);
        entry.product = pt;
        entry.dataType = dst;
        entry.value = value;
        cells.add(entry);
    }
    private Exchange source;
    private TradingMode type;
    private String name;
    private ObjectList cells;
}
