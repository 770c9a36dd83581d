/*
 * Draws an arrow whose tip sits at one chart point and which can be filled, outlined or both.
 * addProperties registers the color, fill, fill color, size and direction properties with a shared
 * change listener, and release detaches that listener from each of them. drawShape rebuilds the
 * pixel polygon from the point, size and direction and records the bounds. draw and hitTest then
 * use that polygon, so drawShape must run first for them to reflect the current position. The
 * point holds both a value and a ratio form, and setUnits, toScreenCoords and toModelCoords
 * convert between them.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import app.chart.popup.ChartColors;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Vector;

public class ArrowShape extends ChartElement
{
/**
 * The location of the point.
 */
private PrimitivePoint point;

/**
 * The Stroke used to draw the line around the arrow.
 */
private Stroke normalStroke;

/**
 * The Color of the arrow.
 */
private Color color;

/**
 * The Color of the inside of the arrow.
 */
private Color fillColor;

/**
 * The polygon representing the arrow.
 */
private GeneralPath polygon;

/**
 * The Stroke used to draw the line around the arrow when selected.
 */
private Stroke selectedStroke;

/**
 * Creates an arrow pointing up or down.
 *
 * @param owner The owning chart.
 * @param name The name of the arrow.
 * @param xPositioning The horizontal positioning type.
 * @param yPositioning The vertical positioning type.
 */
public ArrowShape(final AbstractPrimitive owner, final String name,
           final String xPositioning, final String yPositioning)
  {
  super(owner, name, xPositioning, yPositioning);
  // The point starts with NaN values and ratios until a setter, translate or a coordinate
  // conversion assigns them.
  point = new PrimitivePoint(getCoordinates());
  color = null;
  fillColor = null;
  polygon = new GeneralPath();
  normalStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  selectedStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  // Caches only the two colors from the current property values; draw relies on these cached
  // fields.
  readProperties();
  }

@Override
public void release()
  {
  // Each of the five properties given the listener in addProperties is detached here, so a
  // property added there must also be removed here.
  getProperties().getProperty("Color").removeChangeListener(
    getListener());
  getProperties().getProperty("Fill").removeChangeListener(
    getListener());
  getProperties().getProperty("Fill Color").removeChangeListener(
    getListener());
  getProperties().getProperty("Size").removeChangeListener(
    getListener());
  getProperties().getProperty("Direction").removeChangeListener(
    getListener());
  super.release();
  }

@Override
protected void addProperties(final PropertyVisitor properties)
  {
  final PropertyFactory factory= PropertyFactory.getInstance();
  final Property color = factory.colorProperty("Color", Color.RED);
  color.addChangeListener(getListener());
  properties.visit(color);

  final Property fill = factory.boolProperty("Fill", true);
  fill.addChangeListener(getListener());
  properties.visit(fill);

  final Property fillColor = factory.colorProperty("Fill Color", Color.RED);
  fillColor.addChangeListener(getListener());
  properties.visit(fillColor);

  final Vector sizes = new Vector(3);
  sizes.addElement("Small");
  sizes.addElement("Medium");
  sizes.addElement("Large");

  // drawShape maps Small, Medium and Large to a scale of 2, 3 and 4; any other value also gets 2.
  final Property sizeProperty = factory.stringProperty("Size", "Medium", sizes.elements());
  final StringConstraints sizeConstraints= new StringConstraints();
  sizeConstraints.options = sizes;
  sizeConstraints.setName("General");
  sizeProperty.setAttributes(sizeConstraints);
  sizeProperty.addChangeListener(getListener());
  properties.visit(sizeProperty);

  final Vector directions = new Vector(4);
  directions.addElement("Left");
  directions.addElement("Right");
  directions.addElement("Up");
  directions.addElement("Down");

  // drawShape treats every value other than Left or Right as vertical, and only Down flips the
  // vertical direction.
  final Property direction = factory.stringProperty("Direction", "Up", directions.elements());
  final StringConstraints directionConstraints = new StringConstraints();
  directionConstraints.options = directions;
  directionConstraints.setName("General");
  direction.setAttributes(directionConstraints);
  direction.addChangeListener(getListener());
  properties.visit(direction);
  }

@Override
public void onPropertyChanged(final Property changedProperty) {
  // Only the colors are cached, while size, direction and fill are read from the properties at
  // draw time, so they need no reload here.
  readProperties();
  refresh();
  }

@Override
public boolean hitTest(final int x, final int y)
  {
  // Tests against the polygon from the last drawShape; before any drawShape the path is empty, so
  // nothing is hit. The outcome is also recorded as the hover state.
  boolean result = false;
  if (polygon != null)
    {
    result = polygon.contains(x, y);
    }
  setHovered(result);
  return result;
  }

/**
 * Draws the arrow. Requires fully-initialized screen coordinate system.
 *
 * @param g Graphics to write to.
 */
@Override
public void drawShape(final Graphics g) {
  final float arrowFactor = 2;
  final float lineFactor = 1;
  polygon.reset();
  // Default scale 2 covers Small.
  float scale = 2;
  final PropertyContainer properties = getProperties();
  final String sizeStr = (String) properties.getProperty("Size").getValue();
  if (sizeStr.equals("Medium")) {
    scale = 3;
  }
  else if (sizeStr.equals("Large")) {
    scale = 4;
  }

  final AbstractPrimitive primitive = getChart();
  // The tip is the point converted to pixels and truncated to whole pixels.
  final int x = (int) primitive.toAxisX(point.getX(), point.getXRatio());
  final int y = (int) primitive.toAxisY(point.getY(), point.getYRatio());
  polygon.moveTo(x, y);
  float direction = 1;
  final String directionString = (String) properties.getProperty("Direction").getValue();
  // For Medium Left, scale is 3 and direction is 1, giving a head depth of 9, a head half-height
  // of 6, a shaft half-height of 3 and a shaft end at x+21. The body lies to the right of the tip,
  // so the arrow points left; Right negates every delta so it points right.
  if (directionString.equals("Left") || directionString.equals("Right")) {
    if (directionString.equals("Right")) {
      direction = -1;
    }
    float deltaY = direction * scale * arrowFactor;
    float deltaX = direction * scale * arrowFactor * 1.5f;
    float deltaLineY = direction * scale * lineFactor;
    float deltaLineX = direction * scale * (arrowFactor * 1.5f + lineFactor * 4);
    polygon.lineTo(x + deltaX, y + deltaY);
    polygon.lineTo(x + deltaX, y + deltaLineY);
    polygon.lineTo(x + deltaLineX, y + deltaLineY);
    polygon.lineTo(x + deltaLineX, y - deltaLineY);
    polygon.lineTo(x + deltaX, y - deltaLineY);
    polygon.lineTo(x + deltaX, y - deltaY);
    polygon.closePath();
    // For Right the deltas are negative, so the second x corner lies left of x and the second y
    // corner lies above the first.
    setBounds(x, (int) (y - deltaY), (int) (x + deltaLineX), (int) (y + deltaY));
  } else {
    if (directionString.equals("Down")) {
      direction = -1;
    }
    // For Large Up, scale is 4, giving a head half-width of 8, a head depth of 12, a shaft
    // half-width of 4 and a shaft end at y+28. Screen y grows downward, so the body sits below the
    // tip; Down negates the deltas and places the body above it.
    float deltaX = direction * scale * arrowFactor;
    float deltaY = direction * scale * arrowFactor * 1.5f;
    float deltaLineX = direction * scale * lineFactor;
    float deltaLineY = direction * scale * (arrowFactor * 1.5f + lineFactor * 4);
    polygon.lineTo(x + deltaX, y + deltaY);
    polygon.lineTo(x + deltaLineX, y + deltaY);
    polygon.lineTo(x + deltaLineX, y + deltaLineY);
    polygon.lineTo(x - deltaLineX, y + deltaLineY);
    polygon.lineTo(x - deltaLineX, y + deltaY);
    polygon.lineTo(x - deltaX, y + deltaY);
    polygon.closePath();
    setBounds((int) (x - deltaX), y, (int) (x + deltaX), (int) (y + deltaLineY));
  }
}

/**
 * Reads and updates the properties of the control.
 */
private void readProperties()
  {
  final PropertyContainer properties = getProperties();
  color = (Color) properties.getProperty("Color").getValue();
  fillColor = (Color) properties.getProperty("Fill Color").getValue();
  }

/*
 * Draws the shape. Requires fully-initialized screen coordinate system.
 * @param g the graphics object
 */
@Override
public void draw(final Graphics g, final InteractionMode mode, final Color background) {
  Graphics2D g2 = (Graphics2D) g;
  // The caller's stroke is saved here and restored at the end, so other shapes keep their own
  // stroke.
  Stroke old = g2.getStroke();
  if (isHighlighted()) {
    g2.setStroke(selectedStroke);
  } else {
    g2.setStroke(normalStroke);
  }
  // A color equal to the background is swapped for a distinct one and kept in the field until the
  // next readProperties.
  if (color.equals(background)) {
    color = ColorUtil.makeDistinct(color);
  }
  if (fillColor.equals(background)) {
    fillColor = ColorUtil.makeDistinct(fillColor);
  }
  Boolean isFilled = (Boolean) getProperties().getProperty("Fill").getValue();
  if (isFilled.booleanValue()) {
    // In selection mode both fill and outline use the shared foreground color instead of the
    // configured colors.
    if (mode == InteractionMode.SELECTION) {
      g2.setColor(ChartColors.FOREGROUND);
    }
    else {
      g2.setPaint(fillColor);
    }
    g2.fill(polygon);
  }
  if (mode == InteractionMode.SELECTION) {
      g2.setColor(ChartColors.FOREGROUND);
  }
  else {
    g2.setPaint(color);
  }
  g2.draw(polygon);
  g2.setStroke(old);
  }

public double getX() {
  return point.getX();
  }

public double getY() {
  return point.getY();
  }

public void setX(double x) {
  point.setX(x);
  }

public void setY(double y) {
  point.setY(y);
  }

@Override
public void setUnits(String horizontalType, String verticalType) {
  final Coordinates coords = getCoordinates();
  // Converts only when the requested horizontal mode differs from the current one. "absolute"
  // converts relative to absolute, and any other value converts to relative.
  if (!getXMode().equals(horizontalType))
    {
    if (horizontalType.equals("absolute"))
      {
      point.setX(coords.relativeToAbsolute(point.getX()));
      }
    else
      {
      point.setX(coords.absoluteToRelative(point.getX()));
      }
    }
  // The vertical conversion runs between percent and value the same way.
  if (!getYMode().equals(verticalType))
    {
    if (verticalType.equals("absolute"))
      {
      point.setY(coords.percentToValue(point.getY()));
      }
    else
      {
      point.setY(coords.valueToPercent(point.getY()));
      }
    }
  super.setUnits(horizontalType, verticalType);
  }

@Override
public void translate(final double deltaX, final double deltaY)
  {
  // These setters recompute each ratio whenever the value changes.
  point.setX(point.getX() + deltaX);
  point.setY(point.getY() + deltaY);
  }

@Override
public void toScreenCoords()
  {
  final Coordinates coords = getCoordinates();
  // Recomputes the values from the stored ratios without changing the ratios; toModelCoords does
  // the reverse.
  final double mX = coords.pixelToValue(point.getXRatio());
  final double mY = coords.ratioToValue(point.getYRatio());
  point.setXWithoutRatio(mX);
  point.setYWithoutRatio(mY);
  }

@Override
public void toModelCoords()
  {
  final Coordinates coords = getCoordinates();
  final double mX = coords.valueToWidthRatio(point.getX());
  final double mY = coords.valueToRatio(point.getY());
  point.setXRatio(mX);
  point.setYRatio(mY);
  }
}
