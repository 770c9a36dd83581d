/*
 * Builds a fixed default color scheme: each color and the border flag is passed to a property
 * group's change listener, and the resulting model is kept as the scheme that callers read.
 */
package CVS.orderentry3;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;

import java.awt.Color;

public class ColorSettings
{
	private PropertyContainer colorScheme;
	public ColorSettings()
	{
		var builder= new PropertyGroup();
		var changeVisitor = builder.getChangeListener();
		var factory = PropertyFactory.getInstance();
		changeVisitor.visit(factory.colorProperty("gain color",new Color(0, 140, 0)));
		changeVisitor.visit(factory.colorProperty("loss color",new Color(255, 0, 0)));
		changeVisitor.visit(factory.colorProperty("breakeven color",new Color(125, 96, 114)));
		changeVisitor.visit(factory.colorProperty("buy color",new Color(0, 139, 203)));
		changeVisitor.visit(factory.colorProperty("sell color",new Color(255, 0, 0)));
		changeVisitor.visit(factory.colorProperty("agregate color", new Color(0, 140, 0)));
		changeVisitor.visit(factory.boolProperty("draw border", true));
		// The model is taken only after all defaults have been visited into the builder.
		colorScheme = builder.getModel();
	}
	public PropertyContainer getColorScheme()
	{
		return colorScheme;
	}
}
