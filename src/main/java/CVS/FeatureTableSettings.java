/*
 * Filter settings for a feature table, declaring both column headers, by their display text, as
 * string-valued attributes.
 */
package CVS;

import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

class FeatureTableSettings extends FilterManager 
{
	public FeatureTableSettings(FeaturesDialog dialog, FeatureTableModel content)
	{				
		super();
		addAttributeType(dialog.availableHeader, ValueType.STRING);
	    addAttributeType(dialog.featureHeader, ValueType.STRING);
	}

}
