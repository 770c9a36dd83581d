/*
 * Draws the MACD histogram as either a line or sticks, choosing on every call by reading the
 * MACDDiff "Data View" property from the owning MacdIndicator. It holds a StrokedLineRenderer and
 * a StickRenderer over the same data source. Range, layer, antialiasing, cell values and drawing
 * are each forwarded to whichever renderer that property currently selects. attach copies the
 * component's Color and Width into both renderers, so switching views keeps the same look.
 */
package CVS.indicators;

import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.PaintFlags;
import CVS.chart.renderer.StickRenderer;
import CVS.chart.renderer.StrokedLineRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;
import java.util.Vector;

class MacdDataView2 extends PlotItem
{
	private StrokedLineRenderer lineView;
	private StickRenderer stickView;
	final MacdIndicator indicator;

	public MacdDataView2(MacdIndicator indicator, String name, DataSetProvider dataSource)
	{
		super(name, dataSource);
		this.indicator = Objects.requireNonNull(indicator);
		this.lineView = new StrokedLineRenderer(name, dataSource);
		this.stickView = new StickRenderer(name, dataSource);
	}

	/**
	 * The property is read on every call rather than cached, so a change to Data View takes effect
	 * on the next query. Any value other than "Sticks" selects the line renderer, and the cast
	 * requires the property to hold a String.
	 */
	private boolean usesSticks()
	{
		Property dataViewProperty = indicator.getComponentProperty("MACDDiff", "Data View");
		return ((String) dataViewProperty.getValue()).equals("Sticks");
	}

	@Override
	public double getMinimum()
	{
		return usesSticks()? stickView.getMinimum() : lineView.getMinimum();
	}

	@Override
	public double getMaximum()
	{
		return usesSticks()? stickView.getMaximum() : lineView.getMaximum();
	}

	@Override
	public void draw(Graphics g, InteractionMode mode, GraphicsState x, PaintFlags s)
	{
		if (usesSticks())
			stickView.draw(g, mode, x, s);
		else
			lineView.draw(g, mode, x, s);
	}

	@Override
	public boolean isAntialiased()
	{
		return usesSticks()? stickView.isAntialiased() : lineView.isAntialiased();
	}

	/**
	 * Declares the three attributes this renderer exposes: Color, Width and Data View, where Data
	 * View is limited to Line or Sticks. Each property registers the data access object as its
	 * change listener before it is visited, so edits reach it.
	 */
	@Override
	protected void applyAttributes(PropertyVisitor v)
	{
		PropertyFactory f = PropertyFactory.getInstance();
		Property p = f.colorProperty("Color", Color.GREEN);
		p.addChangeListener(getDataAccess());
		v.visit(p);
		p = f.intProperty("Width", 1, 1, 5);
		p.addChangeListener(getDataAccess());
		v.visit(p);
		Vector viewNames = new Vector(2);
		viewNames.addElement("Line");
		viewNames.addElement("Sticks");
		p = f.stringProperty("Data View", "Line", viewNames.elements());
		p.addChangeListener(getDataAccess());
		v.visit(p);
	}

	/**
	 * The given property is not used. Color and Width are pulled from the indicator's MACDDiff
	 * component and pushed into both renderers under each renderer's own names (Line Color and
	 * Stick Color, Line Width and Stick Width). Width is unboxed from an Integer, so the stored
	 * value must be an Integer.
	 */
	@Override
	protected void attach(Property p)
	{
		Property p2 = indicator.getComponentProperty("MACDDiff", "Color");
		Color color = (Color) p2.getValue();
		this.lineView.getAttributes().getProperty("Line Color").setValue(color);
		this.stickView.getAttributes().getProperty("Stick Color").setValue(color);
		p2 = indicator.getComponentProperty("MACDDiff", "Width");
		int width = (Integer) p2.getValue();
		this.lineView.getAttributes().getProperty("Line Width").setValue(Integer.valueOf(width));
		this.stickView.getAttributes().getProperty("Stick Width").setValue(Integer.valueOf(width));
	}

	@Override
	public int getLayer()
	{
		return usesSticks()? stickView.getLayer() : lineView.getLayer();
	}

	@Override
	public Object getValueAt(int column, int row)
	{
		return usesSticks()? stickView.getValueAt(column, row) : lineView.getValueAt(column, row);
	}

	/**
	 * Builds a new instance over the same indicator, name and data source, copying only the
	 * attribute property kind. The two inner renderers are created fresh rather than copied.
	 */
	@Override
	public Object clone()
	{
		MacdDataView2 v = new MacdDataView2(indicator, name, dataSource);
		v.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		return v;
	}
}
