/*
 * Extends the table properties with a string property for the scroll-buttons layout, which
 * defaults to line layout.
 */
package CVS.options.chain;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.ui.options.TableProperties;

/**
 * Table properties of the option-chain, including the scroll-buttons layout property.
 *  
 *
 */
public class OptionChainSettings
		extends
		TableProperties {	

	public OptionChainSettings() {
		super();
		Property t = PropertyFactory.getInstance().stringProperty(ScrollButtonsLayout.PROPERTY_ID.getKey(),
				ScrollButtonsLayout.LINE_LAYOUT.getKey());
		this.getPropertyList().visit(t);
	}


	@Override
	public Object clone() {
		// Cloning builds a fresh instance so the layout property exists, then copies this object's
		// values into it.
		OptionChainSettings settings = new OptionChainSettings();
		settings.copyFrom(this);
		return settings;
	}

}
