package CVS.chart;

/**
 * Data provider that also gives an optional label per item and a label width.
 */
public interface TextProvider extends DataSetProvider {
	public boolean hasLabel(Object item);
	public String getLabel(Object item);
	public int getLabelWidth();
}
