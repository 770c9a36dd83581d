/*
 * Draws a line whose color at each bar follows the angle that the owning WoodiesCci computes for
 * that bar. applyAttributes declares nine named colors plus width and style settings. colorAt
 * picks one of those colors by matching the angle against fixed bands, reading the current values
 * back through the owner by the same names. The owner creates this renderer in
 * createComponentRenderer for the "Chop Zone Dataview" group, and clone makes copies tied to the
 * same owner.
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

class ChopZoneView
		extends MultiColorLineRenderer {
	/**
	 * Supplies both the angle values and the settings read in colorAt, and is shared with every
	 * clone.
	 */
	final WoodiesCci owner;

	public ChopZoneView(WoodiesCci owner, String componentName, DataSetProvider dataSet) {
		super(componentName, dataSet);
		this.owner = owner;
	}

	@Override
	protected void applyAttributes(PropertyVisitor visitor) {
		Property p;
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		Color color0 = new Color(0, 236, 236);
		p = propertyFactory.colorProperty("Angle greater than or equal to 5", color0);
		// Each property gets the renderer's data access as change listener before the visitor sees
		// it, so an edited value reaches the renderer; every property below repeats this pairing.
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color1 = new Color(0, 140, 70);
		p = propertyFactory.colorProperty("Angle less than 5 and greater than or equal to 3.57", color1);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color2 = new Color(175, 250, 181);
		p = propertyFactory.colorProperty("Angle less than 3.57 and greater than or equal to 2.14", color2);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color3 = new Color(190, 230, 40);
		p = propertyFactory.colorProperty("Angle less than 2.14 and greater than or equal to 0.71", color3);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color4 = new Color(170, 0, 0);
		p = propertyFactory.colorProperty("Angle less than or equal to -5", color4);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color5 = new Color(255, 0, 0);
		p = propertyFactory.colorProperty("Angle greater than -5 and less than or equal to -3.57", color5);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color6 = new Color(255, 128, 0);
		p = propertyFactory.colorProperty("Angle greater than -3.57 and less than or equal to -2.14", color6);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color7 = new Color(255, 185, 110);
		p = propertyFactory.colorProperty("Angle greater than -2.14 and less than or equal to -0.71", color7);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		Color color8 = new Color(255, 255, 0);
		// The yellow fallback covers angles strictly between -0.71 and 0.71, and also NaN, because
		// every comparison in colorAt is false for NaN.
		p = propertyFactory.colorProperty("Default", color8);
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
		// Colors are looked up in the owner's component settings by the exact names declared in
		// applyAttributes, so a renamed property must change in both methods.
		PropertyContainer settings = this.owner.getComponentProperties(6);
		// getAngle rounds to whole degrees, so 4 lands in the 3.57 band, 3 in the 2.14 band, 1 and
		// 2 in the 0.71 band, and 0 reaches Default; a null time gives NaN and so Default.
		double angle = this.owner.getAngle(timeValue);
		if (angle >= 5.0D)
			return (Color) settings.getProperty("Angle greater than or equal to 5").getValue();
		if (angle < 5.0D && angle >= 3.57D)
			return (Color) settings.getProperty("Angle less than 5 and greater than or equal to 3.57").getValue();
		if (angle < 3.57D && angle >= 2.14D)
			return (Color) settings.getProperty("Angle less than 3.57 and greater than or equal to 2.14").getValue();
		if (angle < 2.14D && angle >= 0.71D)
			return (Color) settings.getProperty("Angle less than 2.14 and greater than or equal to 0.71").getValue();
		if (angle <= -5.0D)
			return (Color) settings.getProperty("Angle less than or equal to -5").getValue();
		if (angle > -5.0D && angle <= -3.57D)
			return (Color) settings.getProperty("Angle greater than -5 and less than or equal to -3.57").getValue();
		if (angle > -3.57D && angle <= -2.14D)
			return (Color) settings.getProperty("Angle greater than -3.57 and less than or equal to -2.14").getValue();
		if (angle > -2.14D && angle <= -0.71D)
			return (Color) settings.getProperty("Angle greater than -2.14 and less than or equal to -0.71").getValue();
		return (Color) settings.getProperty("Default").getValue();
	}

	@Override
	public Object clone() {
		// The copy shares owner, name and data source; only the property kind is carried over
		// explicitly.
		ChopZoneView aux = new ChopZoneView(owner, name, dataSource);
		aux.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		return aux;
	}
}
