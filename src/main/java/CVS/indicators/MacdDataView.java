/*
 * Draws FeltonMacd's MACDDiff either as a line or as sticks. It holds one renderer of each over
 * the same source and forwards every drawing and range query to whichever one the Data View
 * property selects. The property is read again on each call, so switching it takes effect on the
 * next query without rebuilding anything. attach copies the owner's Color and Width settings into
 * both renderers, so they stay alike whichever is shown.
 */
package CVS.indicators;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.PaintFlags;
import CVS.chart.renderer.StickRenderer;
import CVS.chart.renderer.StrokedLineRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

class MacdDataView extends PlotItem
{
  /**
   * Both renderers exist at all times; each call uses only one of them.
   */
  private StrokedLineRenderer lineView;
  private StickRenderer stickView;
  final FeltonMacd owner;

  public MacdDataView(FeltonMacd owner, String plotName, DataSetProvider source)
  {
    super(plotName, source);
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
    this.lineView = new StrokedLineRenderer(plotName, source);
    this.stickView = new StickRenderer(plotName, source);
  }

  // The "Data View" property selects which of the two renderers is used
  private boolean usesSticks()
  {
    // Any value other than Sticks, including the default Line, selects the line renderer.
    return ((String)this.owner.getComponentProperty("MACDDiff", "Data View").getValue()).equals("Sticks");
  }

  @Override
  public double getMinimum()
  {
    // The range comes from the same renderer that draws, so the minimum and maximum match what is
    // drawn.
    if (usesSticks())
    {
      return this.stickView.getMinimum();
    }
    return this.lineView.getMinimum();
  }

  @Override
  public double getMaximum()
  {
    if (usesSticks())
    {
      return this.stickView.getMaximum();
    }
    return this.lineView.getMaximum();
  }

  @Override
  public void draw(Graphics g, InteractionMode state, GraphicsState dataModel, PaintFlags reporter)
  {
    if (usesSticks())
      this.stickView.draw(g, state, dataModel, reporter);
    else
      this.lineView.draw(g, state, dataModel, reporter);
  }

  @Override
  public boolean isAntialiased()
  {
    if (usesSticks())
    {
      return this.stickView.isAntialiased();
    }
    return this.lineView.isAntialiased();
  }

  @Override
  protected void applyAttributes(PropertyVisitor properties)
  {
    PropertyFactory factory = PropertyFactory.getInstance();

    // Defaults are Color green, Width 1 within 1..5, and Data View Line; FeltonMacd's constructor
    // sets Color yellow and Width 2 on its component.
    Property color = factory.colorProperty("Color", Color.GREEN);
    color.addChangeListener(getDataAccess());

    properties.visit(color);

    Property lineWidth = factory.intProperty("Width", 1, 1, 5);

    lineWidth.addChangeListener(getDataAccess());

    properties.visit(lineWidth);

    Vector values = new Vector(2);
    values.addElement("Line");
    values.addElement("Sticks");

    Property dataView = factory.stringProperty("Data View", "Line", values.elements());

    dataView.addChangeListener(getDataAccess());

    properties.visit(dataView);
  }

  @Override
  protected void attach(Property property)
  {
    // Color goes to both Line Color and Stick Color and Width to both widths; for example, Width 2
    // sets Line Width and Stick Width to 2.
    Color diffColor = (Color)this.owner.getComponentProperty("MACDDiff", "Color").getValue();

    this.lineView.getAttributes().getProperty("Line Color").setValue(diffColor);

    this.stickView.getAttributes().getProperty("Stick Color").setValue(diffColor);

    int diffWidth = ((Integer)this.owner.getComponentProperty("MACDDiff", "Width").getValue()).intValue();

    this.lineView.getAttributes().getProperty("Line Width").setValue(Integer.valueOf(diffWidth));

    this.stickView.getAttributes().getProperty("Stick Width").setValue(Integer.valueOf(diffWidth));
  }

  @Override
  public int getLayer()
  {
    if (usesSticks())
      return this.stickView.getLayer();
    return this.lineView.getLayer();
  }

  @Override
  public Object getValueAt(int index, int component)
  {
    if (usesSticks())
    {
      return this.stickView.getValueAt(index, component);
    }

    return this.lineView.getValueAt(index, component);
  }

  @Override
  public Object clone()
  {
    // The copy shares the owner, name and source and takes this view's attribute state from its
    // property-kind XML.
    MacdDataView view = new MacdDataView(this.owner, this.name, this.dataSource);

    view.getAttributes().setPropertyKind(getAttributes().getPropertyKind());

    return view;
  }
}
