/*
 * Supplies price bars by logical index, a title and a listener hook.
 */
package CVS.chart;

public interface ColumnSource 
{
    public PriceBar getColumn(int logicalIndex);
    
    public String getTitle();
    
    public void setListener(DataSetListener listener);
}
