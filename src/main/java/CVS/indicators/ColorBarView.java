/*
 * Renders the CCI Histogram as sticks and declares its up and down colors and its stick width.
 * WoodiesCci.computeBarColor reads "Up Bars Color" and "Down Bars Color" back from its settings by
 * name, so these names must stay in step. clone builds a copy bound to the same owner and data
 * source.
 */
package CVS.indicators;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;

import java.awt.Color;

class ColorBarView
		extends StickRenderer {
	final WoodiesCci owner;

	public ColorBarView(WoodiesCci owner, String componentName, DataSetProvider dataSet) {
		super(componentName, dataSet);
		this.owner = owner;
	}

	@Override
	protected void applyAttributes(PropertyVisitor visitor) {
		Property p;
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		p = propertyFactory.colorProperty("Up Bars Color", Color.GREEN);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		p = propertyFactory.colorProperty("Down Bars Color", Color.RED);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
		// Width defaults to 2, within a range of 1 to 5.
		p = propertyFactory.intProperty("Stick Width", 2, 1, 5);
		p.addChangeListener(getDataAccess());
		visitor.visit(p);
	}

	@Override
	public Object clone() {
		ColorBarView aux = new ColorBarView(owner, name, dataSource);
		aux.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		return aux;
	}
}
