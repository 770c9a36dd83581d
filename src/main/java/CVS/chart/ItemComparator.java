/*
 * Gives separate left-side and right-side ordering values for a price bar.
 */
package CVS.chart;

public interface ItemComparator
{
    public int leftOrder(PriceBar o1);
    
    public int rightOrder(PriceBar o2);
}
