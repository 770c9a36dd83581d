package CVS.chart;

/**
 * Data provider that also gives text, tooltip and highlight state per value.
 */
public interface TextValueProvider extends DataSetProvider {
	public boolean hasText(Object val);
	public boolean isHighlighted(Object val);
	public String getText(Object val);
	public String getTooltip(Object val);
	public String getPattern();
}
