/*
 * Takes a total count and a width, then reports min, max and step.
 */
package CVS.chart;

public interface RangeSelector
{
    public void setRange(int totalCount, int width);
    
    public int getMin();
    
    public int getMax();
    
    public int getStep();
}
