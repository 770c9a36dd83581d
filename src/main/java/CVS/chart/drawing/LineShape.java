package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import app.chart.popup.ChartColors;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Vector;

/**
 * A straight line between two chart points. Color, weight and dash style come from editable
 * properties, and both strokes are rebuilt whenever those properties change.
 */
public class LineShape extends ChartElement
{
/**
 * The start point for the line.
 */
private final PrimitivePoint startPoint;

/**
* The end point for the line.
 */
private final PrimitivePoint endPoint;

/**
 * Stroke used to draw the line.
 */
private Stroke stroke;

/**
 * Color of the line.
 */
private Color color;

/**
 * Holds the line of this control. Does not need to be remembered.
 */
protected java.awt.geom.Line2D line;

/**
 * Whether the line should be shown or not.
 */
private boolean visible = true;

/**
 * The weight of the line.
 */
private int lineWeight = 1;

/**
 * Stroke used to draw selected line.
 */
private Stroke selectedStroke;

/**
 * Creates a line.
 *
 * @param name The name of this line.
 */
public LineShape(final AbstractPrimitive owner, final String name,
          final String xPositioning, final String yPositioning)
  {
  super(owner, name, xPositioning, yPositioning);
  line = new java.awt.geom.Line2D.Double(0,0,0,0);
  // Both points start with NaN coordinates until they are set; draw maps NaN to 0.
  startPoint = new PrimitivePoint(getCoordinates());
  endPoint = new PrimitivePoint(getCoordinates());
  color = null;
  stroke = null;
  visible = true;
  lineWeight = 1;
  selectedStroke = null;
  // This must stay last: it sets color, weight and both strokes, which are null above and which
  // paint uses.
  readProperties();
  }

@Override
public void release()
  {
  // Removes the listener added to each property in addProperties, so these names must match the
  // ones registered there.
  getProperties().getProperty("Line Color").removeChangeListener(
    getListener());
  getProperties().getProperty("Line Weight").removeChangeListener(
    getListener());
  getProperties().getProperty("Line Style").removeChangeListener(
    getListener());
  super.release();
  }

@Override
protected void addProperties(final PropertyVisitor properties)
  {
  final PropertyFactory factory= PropertyFactory.getInstance();
  final Property lineColor = factory.colorProperty("Line Color", Color.WHITE);
  lineColor.addChangeListener(getListener());
  properties.visit(lineColor);
  final Property lineWeightProperty = factory.intProperty("Line Weight", 1, 1, 5);
  lineWeightProperty.addChangeListener(getListener());
  properties.visit(lineWeightProperty);
  // The options are localized text, but the default is the raw "Continuous". readProperties only
  // tests for the localized "Interrupted", so any other value draws solid.
  final Vector vector = new Vector(2);
  vector.addElement(Messages.getMessage("Charts", "Continuous"));
  vector.addElement(Messages.getMessage("Charts", "Interrupted"));
  final Property lineStyle = factory.stringProperty("Line Style",
    "Continuous", vector.elements());
  lineStyle.addChangeListener(getListener());
  properties.visit(lineStyle);
  }

@Override
public void onPropertyChanged(final Property changedProperty) {
  readProperties();
  }

@Override
public boolean hitTest(final int x, final int y)
  {
  boolean result = false;
  if (visible)
    {
    if (line != null)
      {
      // The hit area grows by half the weight plus two pixels. For weight 5 the radius is 4 and
      // the test square is 9x9, centered on the pointer.
      final int radius = (lineWeight >> 1) + 2;
      int size = (radius << 1) + 1;
      result = line.intersects(x - radius, y - radius, size, size);
      }
    }
  else
    {
    result = false;
    }
  // Hover is set on every test, so a miss or a hidden line clears it.
  setHovered(result);
  return result;
  }

/**
 * Draws the line. Requires fully-initialized screen coordinate system.
 *
 * @param g Graphics to write to.
 */
@Override
public void drawShape(final java.awt.Graphics g) {
  final AbstractPrimitive primitive = getChart();
  double startX = primitive.toAxisX(startPoint.getX(), startPoint.getXRatio());
  double startY = primitive.toAxisY(startPoint.getY(), startPoint.getYRatio());
  double endX = primitive.toAxisX(endPoint.getX(), endPoint.getXRatio());
  double endY = primitive.toAxisY(endPoint.getY(), endPoint.getYRatio());
  // Unset or unmapped coordinates arrive as NaN. They are pinned to 0 so the Line2D and the int
  // bounds get finite values.
  if (Double.isNaN(startX)) {
    startX = 0;
  }
  if (Double.isNaN(startY)) {
    startY = 0;
  }
  if (Double.isNaN(endX)) {
    endX = 0;
  }
  if (Double.isNaN(endY)) {
    endY = 0;
  }
  line.setLine(startX, startY, endX, endY);
  setBounds((int) startX, (int) startY, (int) endX, (int) endY);
  }

/**
 * Reads the properties of this object.
 */
private void readProperties()
  {
  final PropertyContainer properties = getProperties();
  final Integer weight = (Integer) properties.getProperty("Line Weight").getValue();
  final String style = (String) properties.getProperty("Line Style").getValue();
  color = (Color) properties.getProperty("Line Color").getValue();
  lineWeight = weight.intValue();
  final String interrupted = Messages.getMessage("Charts", "Interrupted");
  // The dash is on for 3 x weight and off for weight; weight 2 gives 6-pixel dashes with 2-pixel
  // gaps. The selected stroke is 2 pixels wider but keeps the same pattern.
  if (style.equals(interrupted))
    {
    final float[] dash = new float[2];
    dash[0] = lineWeight * 3;
    dash[1] = lineWeight;
    stroke = new BasicStroke(lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
      lineWeight, dash, 0);
    selectedStroke = new BasicStroke(lineWeight + 2, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_BEVEL, lineWeight, dash, 0);
    }
  else // normal line
    {
    stroke = new BasicStroke(lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    selectedStroke = new BasicStroke(lineWeight + 2, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_BEVEL);
    }
  }

/*
 * Draws the shape. Requires fully-initialized screen coordinate system.
 *
 * @param g the graphics object
 */
@Override
public void draw(final Graphics g, final InteractionMode mode, final Color background) {
  if (!isVisible()) {
    return;
  }
  final Graphics2D g2 = (Graphics2D) g;
  // The caller's stroke is saved and restored at the end, so later painting on the same Graphics
  // is unaffected. The paint color is not restored.
  final Stroke oldStroke = g2.getStroke();
  // Selection painting uses the foreground color whatever the line color is.
  if (mode == InteractionMode.SELECTION) {
    g.setColor(ChartColors.FOREGROUND);
  }
  else {
    // The field itself is replaced, so the adjusted color persists until readProperties runs
    // again.
    if (color.equals(background)) {
      color = ColorUtil.makeDistinct(color);
    }
    g2.setPaint(color);
  }
  if (isHighlighted()) {
    g2.setStroke(selectedStroke);
  } else {
    g2.setStroke(stroke);
  }
  g2.draw(line);
  g2.setStroke(oldStroke);
  }

public void setStartX(double x) {
  startPoint.setX(x);
  }

public void setStartY(double y) {
  startPoint.setY(y);
  }

public double getStartX() {
  return startPoint.getX();
  }

public double getStartY() {
  return startPoint.getY();
  }

public double getStartXRatio() {
  return startPoint.getXRatio();
  }

public double getStartYRatio() {
  return startPoint.getYRatio();
  }

public double getEndXRatio() {
  return endPoint.getXRatio();
  }

public double getEndYRatio() {
  return endPoint.getYRatio();
  }

public void setEndYRatio(double yRatio) {
  endPoint.setYRatio(yRatio);
  }

public void setStartYRatio(double yRatio) {
  startPoint.setYRatio(yRatio);
  }

public double getEndX() {
  return endPoint.getX();
  }

public double getEndY() {
  return endPoint.getY();
  }

public void setEndX(double x) {
  endPoint.setX(x);
  }

public void setEndY(double y) {
  endPoint.setY(y);
  }

@Override
public void setUnits(String horizontalType, String verticalType) {
  final Coordinates coords = getCoordinates();
  // Only an axis whose positioning type changes is converted. Start and end change together so the
  // line keeps its shape. super is called after the checks so that getHorizontalPositioning still
  // reports the old type here.
  if (!getXMode().equals(horizontalType)) {
    if (horizontalType.equals("absolute")) {
      startPoint.setX(coords.relativeToAbsolute(startPoint.getX()));
      endPoint.setX(coords.relativeToAbsolute(endPoint.getX()));
    }
    else {
      startPoint.setX(coords.absoluteToRelative(startPoint.getX()));
      endPoint.setX(coords.absoluteToRelative(endPoint.getX()));
    }
  }
  if (!getYMode().equals(verticalType)) {
    if (verticalType.equals("absolute")) {
      startPoint.setY(coords.percentToValue(startPoint.getY()));
      endPoint.setY(coords.percentToValue(endPoint.getY()));
    }
    else {
      startPoint.setY(coords.valueToPercent(startPoint.getY()));
      endPoint.setY(coords.valueToPercent(endPoint.getY()));
    }
  }
  super.setUnits(horizontalType, verticalType);
  }

@Override
public void translate(final double xDiff, final double yDiff)
  {
  // setX and setY recompute each ratio when the value changes.
  startPoint.setX(startPoint.getX() + xDiff);
  startPoint.setY(startPoint.getY() + yDiff);
  endPoint.setX(endPoint.getX() + xDiff);
  endPoint.setY(endPoint.getY() + yDiff);
  }

/**
 * Returns whether or not the line is visible..
 *
 * @return True if visible, false otherwise.
 */
public boolean isVisible()
  {
  return visible;
  }

/**
 * Sets the visibility of the line.
 *
 * @param visible The new visibility.
 */
public void setVisible(final boolean visible)
  {
  this.visible = visible;
  }

/**
 * Updates the ratio based upon the new double values of the line.
 */
@Override
public void toScreenCoords()
  {
  // The stored ratios are kept, and the coordinate values are recomputed from them.
  final double startXRatio = startPoint.getXRatio();
  final double startYRatio = startPoint.getYRatio();
  final double endXRatio = endPoint.getXRatio();
  final double endYRatio = endPoint.getYRatio();
  final Coordinates coords = getCoordinates();
  final double startX = coords.pixelToValue(startXRatio);
  final double startY = coords.ratioToValue(startYRatio);
  final double endX = coords.pixelToValue(endXRatio);
  final double endY = coords.ratioToValue(endYRatio);
  startPoint.setXWithoutRatio(startX);
  startPoint.setYWithoutRatio(startY);
  endPoint.setXWithoutRatio(endX);
  endPoint.setYWithoutRatio(endY);
  }

/**
 * Updates the line values based upon the new double values of the ratio.
 */
@Override
public void toModelCoords()
  {
  // The coordinate values are kept, and the ratios are recomputed from them.
  final Coordinates coords = getCoordinates();
  final double startXRatio = coords.valueToWidthRatio(startPoint.getX());
  final double startYRatio = coords.valueToRatio(startPoint.getY());
  startPoint.setXRatio(startXRatio);
  startPoint.setYRatio(startYRatio);
  final double endXRatio = coords.valueToWidthRatio(endPoint.getX());
  final double endYRatio = coords.valueToRatio(endPoint.getY());
  endPoint.setXRatio(endXRatio);
  endPoint.setYRatio(endYRatio);
  }

/**
 * Sets the start location of the line.
 *
 * @param x The start x location.
 * @param y The start y location.
 * @param xRatio The x ratio.
 * @param yRatio The y ratio.
 */
public void setStart(final double x, final double y,
        final double xRatio, final double yRatio)
  {
  // Values and ratios are written directly, so neither is derived from the other. The caller must
  // pass a consistent pair.
  startPoint.setXWithoutRatio(x);
  startPoint.setYWithoutRatio(y);
  startPoint.setXRatio(xRatio);
  startPoint.setYRatio(yRatio);
  }

/**
 * Sets the end location of the line.
 *
 * @param x The end x location.
 * @param y The end y location.
 * @param xRatio The x ratio.
 * @param yRatio The y ratio.
 */
public void setEnd(final double x, final double y,
         final double xRatio, final double yRatio)
  {
  endPoint.setXWithoutRatio(x);
  endPoint.setYWithoutRatio(y);
  endPoint.setXRatio(xRatio);
  endPoint.setYRatio(yRatio);
  }
}
