package CVS.q.c.m.oscillators;

import CVS.chart.DataSetProvider;
import CVS.chart.renderer.StickRenderer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;

import java.awt.Color;
import java.util.Objects;

/**
 * Draws the Awesome Oscillator values as sticks colored with the up and down bar colors.
 */
class AwesomeBarView extends StickRenderer
{
	final AwesomeOscillator owner; 
	
	/*---------------------------------------------------------------------------------------------
	 * Constructor
	 *--------------------------------------------------------------------------------------------*/
	
	 /**
     * Creates a new stick view.
     * 
     * @param owner
     *            the owning oscillator
     * @param name
     *            the name of this rendering object
     * @param dataSetProvider 
     *            the provider of the data set to be represented.
     */
	public AwesomeBarView(AwesomeOscillator owner, String name, DataSetProvider dataSetProvider)
	{
		super(name, dataSetProvider);
		
		this.owner = Objects.requireNonNull(owner);
	}

	/*---------------------------------------------------------------------------------------------
	 * Overriden
	 *--------------------------------------------------------------------------------------------*/
	
	protected @Override void applyAttributes(PropertyVisitor propertyVisitor)
	{
		// computeBarColor in AwesomeOscillator looks up the up and down colors by these exact names.
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		Property property = null;
		
		property = propertyFactory.colorProperty("Up Bars Color", Color.GREEN);
		property.addChangeListener(getDataAccess());
		propertyVisitor.visit(property);	
		
		property = propertyFactory.colorProperty("Down Bars Color", Color.RED);
		property.addChangeListener(getDataAccess());
		propertyVisitor.visit(property);
		
		// Stick level defaults to 0 within the range 0 to 10, and stick width defaults to 1 within
		// the range 1 to 5.
		property = propertyFactory.doubleProperty("Stick Level", 0.0, 0.0, 10.0);
		property.addChangeListener(getDataAccess());
		propertyVisitor.visit(property);
		
		property = propertyFactory.intProperty("Stick Width", 1, 1, 5);
		property.addChangeListener(getDataAccess());
		propertyVisitor.visit(property);
	}
	
	/**
	 * Clones this indicator.
	 */
	public @Override Object clone() 
	{
		// The copy shares the owner and the data source and takes only the property kind from this
		// view.
		AwesomeBarView copy = new AwesomeBarView(owner, name, dataSource);
		
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		
		return copy;
	}
}
