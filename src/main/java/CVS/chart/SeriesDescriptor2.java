package CVS.chart;

import CVS.ComponentsV2.LabelProvider;
import CVS.collections.ObjectListView;

/**
 * Describes a function or series by its name, category, inputs and output type; the label and
 * description come from LabelProvider.
 */
public interface SeriesDescriptor2 extends LabelProvider
{
	public String getName();
	public String getCategory();
	public ObjectListView getInputs();
	public ValueType getOutput();
	@Override
	public String getDisplayText();
}
