package CVS.chart;

/**
 * Data provider that also gives a text per item, whether an item is shown, and a period count.
 */
public interface TextProvider extends DataSetProvider {
	public boolean isIncluded(Object item);
	public String getName(Object item);
	public int getCount();
}
