/*
 * Holds one pane row's label and property editor; the owner is only null-checked.
 */
package CVS.property.pane;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.properties.Property;

import java.util.Objects;

class PropertyRow
{
	AutoSizeLabel label;
	Property editor;

	PropertyRow(PropertiesPane owner)
	{
		Objects.requireNonNull(owner);
	}

}
