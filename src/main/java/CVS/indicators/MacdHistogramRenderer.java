/*
 * Draws the MACD histogram as sticks and supplies the four attributes it is edited through,
 * including the up and down colors under the same names computeBarColor reads.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.util.Objects;

class MacdHistogramRenderer extends StickRenderer
{
	final ElderMacdHistogramIndicator indicator;

	public MacdHistogramRenderer(ElderMacdHistogramIndicator indicator,
		String name, DataSetProvider dataSource)
	{
		super(name, dataSource);
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	/**
	 * Defaults are up green, down red, stick level 0 within 0 to 10, and width 1 within 1 to 5.
	 * Each property registers the data access object as its change listener.
	 */
	@Override
	protected void applyAttributes(PropertyVisitor visitor)
	{
		PropertyFactory factory = PropertyFactory.getInstance();
		// Display up colors
		Property upColor = factory.colorProperty(
			"Up Bars Color", Color.GREEN);
		upColor.addChangeListener(getDataAccess());
		visitor.visit(upColor);
		// Display down colors
		Property downColor = factory.colorProperty(
			"Down Bars Color", Color.RED);
		downColor.addChangeListener(getDataAccess());
		visitor.visit(downColor);
		// Determine what level the bar should stick at.
		Property stickLevel = factory.doubleProperty("Stick Level",
			0.0, 0.0, 10.0);
		stickLevel.addChangeListener(getDataAccess());
		visitor.visit(stickLevel);
		// Determine width of stick
		Property stickWidth = factory.intProperty("Stick Width", 1,
			1, 5);
		stickWidth.addChangeListener(getDataAccess());
		visitor.visit(stickWidth);
	}

	/**
	 * The copy is rebuilt from the same indicator, name and data source, and takes over this
	 * renderer's property kind.
	 */
	@Override
	public Object clone()
	{
		MacdHistogramRenderer retVal = new MacdHistogramRenderer(
			indicator, name, dataSource);
		retVal.getAttributes().setPropertyKind(
			getAttributes().getPropertyKind());
		return retVal;
	}
}
