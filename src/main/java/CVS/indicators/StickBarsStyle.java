/*
 * Renders stick bars for the host indicator and declares four editable attributes: the up and down
 * colours, the stick level and the stick width. clone rebuilds the style from the same host, name
 * and data source and copies the property kind.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

class StickBarsStyle extends StickRenderer {

	final AllMonthsVolumeOpenInterest host;

	/**
	 * Constructor of StickBarsStyle.
	 * 
	 * @param calendar
	 * @param localName
	 * @param localDataSource
	 */
	public StickBarsStyle(AllMonthsVolumeOpenInterest calendar, String localName, DataSetProvider localDataSource) {
		super(localName, localDataSource);
		host = Objects.requireNonNull(calendar);
	}
	@Override
	protected void applyAttributes(PropertyVisitor visitor) {
		// New property objects are made on each call. Each one gets the renderer's data access as
		// its change listener before it is visited, so an edit reaches the data access.
		PropertyFactory factory = PropertyFactory.getInstance();
		Property upBarsProperty = factory.colorProperty("Up Bars Color", Color.GREEN);
		upBarsProperty.addChangeListener(getDataAccess());
		visitor.visit(upBarsProperty);
		Property downBarsProperty = factory.colorProperty("Down Bars Color", Color.RED);
		downBarsProperty.addChangeListener(getDataAccess());
		visitor.visit(downBarsProperty);
		Property levelProperty = factory.doubleProperty("Stick Level", 0.0);
		levelProperty.addChangeListener(getDataAccess());
		visitor.visit(levelProperty);
		// The stick width defaults to 1 and is limited to 1 through 5.
		Property widthProperty = factory.intProperty("Stick Width", 1, 1, 5);
		widthProperty.addChangeListener(getDataAccess());
		visitor.visit(widthProperty);
	}

	@Override
	public Object clone() {
		// The clone shares the host, name and data source with the original. Of the attributes,
		// only the property kind is copied across.
		StickBarsStyle clonedStyle = new StickBarsStyle(host, this.name, this.dataSource);
		clonedStyle.getAttributes().setPropertyKind(this.getAttributes().getPropertyKind());
		return clonedStyle;
	}
}
