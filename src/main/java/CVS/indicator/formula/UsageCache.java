/*
 * Stores computed values per series item; FunctionUsage treats every index from the start index to
 * the end index as already stored.
 */
package CVS.indicator.formula;

public interface UsageCache 
{
	public void storeValue(Object item, double value);
	public double getValue(Object item);
	public double getValueAt(int index);
	public int getStartIndex();
	public int getEndIndex();
	public void fillUpTo(int index);
	public void setEndIndex(int index);
	public void clear();
}
