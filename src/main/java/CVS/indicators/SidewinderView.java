/*
 * Draws a line whose color at each bar follows the sidewinder state that the owning WoodiesCci
 * derives from its chop and sidewinder angles. applyAttributes declares three colors plus width
 * and style, each with the renderer's data access as change listener. colorAt then reads the
 * current colors back from the owner's settings by those names.
 */
package CVS.indicators;

import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.chart.DataSetProvider;
import CVS.chart.renderer.MultiColorLineRenderer;

import java.awt.Color;
import java.util.Vector;

class SidewinderView
		extends MultiColorLineRenderer {
	final WoodiesCci owner;

	public SidewinderView(WoodiesCci owner, String componentName, DataSetProvider dataSet) {
		super(componentName, dataSet);
		this.owner = owner;
	}

	@Override
	protected void applyAttributes(PropertyVisitor visitor) {
		Property p;
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		p = propertyFactory.colorProperty("Sidewinder equal to 2", Color.GREEN);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		p = propertyFactory.colorProperty("Sidewinder equal to 1", Color.YELLOW);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		p = propertyFactory.colorProperty("Default", Color.RED);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		p = propertyFactory.intProperty("Line Width", 1, 1, 5);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Vector choices = new Vector(2);
		choices.add("Continuous");
		choices.add("Interrupted");
		p = propertyFactory.stringProperty("Line Style", "Continuous", choices.elements());
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
	}

	@Override
	public Color colorAt(Object timeValue) {
		PropertyContainer settings = this.owner.getComponentProperties(8);
		// getSidewinderValue yields only 2, 1, 0, -1 or -2, so -2, -1 and 0 all fall to Default.
		// For example, a chop angle of 20 and a sidewinder angle of 35 pass the 15 and 50 tests
		// with a positive sidewinder angle, giving 2 and green.
		double value = this.owner.getSidewinderValue(timeValue);
		if (value == 2.0D)
			return (Color) settings.getProperty("Sidewinder equal to 2").getValue();
		if (value == 1.0D)
			return (Color) settings.getProperty("Sidewinder equal to 1").getValue();
		return (Color) settings.getProperty("Default").getValue();
	}

	@Override
	public Object clone() {
		SidewinderView aux = new SidewinderView(owner, name, dataSource);
		aux.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		return aux;
	}
}
