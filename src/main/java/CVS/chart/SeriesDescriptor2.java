package CVS.chart;

import CVS.ComponentsV2.LabelProvider;
import CVS.collections.ObjectListView;

/**
 * Describes a series by its values, key, value type and display text.
 */
public interface SeriesDescriptor2 extends LabelProvider
{
	public ObjectListView getValues();
	public String getKey();
	public ValueType getValueType();
	@Override
	public String getDisplayText();
}
