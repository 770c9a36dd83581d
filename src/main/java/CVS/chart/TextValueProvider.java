package CVS.chart;

/**
 * Data provider that also tells buy and sell signals per value, with a label for each.
 */
public interface TextValueProvider extends DataSetProvider {
	public boolean isBuy(Object val);
	public boolean isSell(Object val);
	public String getBuyLabel(Object val);
	public String getSellLabel(Object val);
	/** Name of the indicator the values come from. */
	public String getName();
}
