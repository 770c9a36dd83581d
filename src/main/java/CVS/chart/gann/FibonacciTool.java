/*
 * Draws a set of horizontal price levels from two chart points: an up line and a down line, three
 * middle lines and five level lines placed at set percentages of the distance between them, and a
 * text label for each line. In mode 2, two mouse presses place the tool. The first press fixes the
 * up line and both points, mouse moves make the down line follow the pointer, and the second press
 * fixes the down line and switches to mode 1. After that, updatePointLayout moves the lines to the
 * points and updatePrimitiveLayout moves the points to the lines. syncPricesToPoints copies the
 * point values into the Up Price and Down Price properties, and the updatingPrices flag makes
 * onPropertyChanged ignore those writes. Colour, weight and style properties for the main group
 * and the middle group are passed on to each line and label primitive.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.ExtendedLinesPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Lines, labels and points are looked up by name through getPrimitive and getPoint, so the name
 * strings given in createPrimitives and createPoints must match every string used later in this
 * class exactly.
 */
public class FibonacciTool extends MultiPointTool {
  /**
   * Becomes true on the first press in placement mode, so the next press finishes the tool instead
   * of placing the up line again.
   */
  private boolean pointPlaced = false;
  // set while the price properties are written from the points, so their change events are ignored
  private boolean updatingPrices = false;

  public FibonacciTool(String category, ChartContainer container) {
    super(category, container);
  }

  @Override
  protected void createPrimitives() {
    // Each line starts at X negative infinity and ends at X positive infinity, so it spans the
    // full chart width and only its Y values change later. Each line is followed by its label
    // primitive, and updateLineLabel sets that label's text, Y and X.
    LineShape line = new LineShape(this, "Up Line", getStickMode(), getValueMode());
    line.setStartX(Double.NEGATIVE_INFINITY);
    line.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line);
    addPrimitive(new TextShape(this, "Up Line Text", getStickMode(), getValueMode()));

    LineShape line2 = new LineShape(this, "Down Line", getStickMode(), getValueMode());
    line2.setStartX(Double.NEGATIVE_INFINITY);
    line2.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line2);
    addPrimitive(new TextShape(this, "Down Line Text", getStickMode(), getValueMode()));

    LineShape line3 = new LineShape(this, "Middle Line", getStickMode(), getValueMode());
    line3.setStartX(Double.NEGATIVE_INFINITY);
    line3.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line3);
    addPrimitive(new TextShape(this, "Middle Line Text", getStickMode(), getValueMode()));

    LineShape line3_5 = new LineShape(this, "Middle Up Line", getStickMode(), getValueMode());
    line3_5.setStartX(Double.NEGATIVE_INFINITY);
    line3_5.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line3_5);
    addPrimitive(new TextShape(this, "Middle Up Line Text", getStickMode(), getValueMode()));

    LineShape line3_9 = new LineShape(this, "Middle Down Line", getStickMode(), getValueMode());
    line3_9.setStartX(Double.NEGATIVE_INFINITY);
    line3_9.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line3_9);
    addPrimitive(new TextShape(this, "Middle Down Line Text", getStickMode(), getValueMode()));

    LineShape line4 = new LineShape(this, "Level 1 Line", getStickMode(), getValueMode());
    line4.setStartX(Double.NEGATIVE_INFINITY);
    line4.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line4);
    addPrimitive(new TextShape(this, "Level 1 Line Text", getStickMode(), getValueMode()));

    LineShape line5 = new LineShape(this, "Level 2 Line", getStickMode(), getValueMode());
    line5.setStartX(Double.NEGATIVE_INFINITY);
    line5.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line5);
    addPrimitive(new TextShape(this, "Level 2 Line Text", getStickMode(), getValueMode()));

    LineShape line6 = new LineShape(this, "Level 3 Line", getStickMode(), getValueMode());
    line6.setStartX(Double.NEGATIVE_INFINITY);
    line6.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line6);
    addPrimitive(new TextShape(this, "Level 3 Line Text", getStickMode(), getValueMode()));

    LineShape line7 = new LineShape(this, "Level 4 Line", getStickMode(), getValueMode());
    line7.setStartX(Double.NEGATIVE_INFINITY);
    line7.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line7);
    addPrimitive(new TextShape(this, "Level 4 Line Text", getStickMode(), getValueMode()));

    LineShape line8 = new LineShape(this, "Level 5 Line", getStickMode(), getValueMode());
    line8.setStartX(Double.NEGATIVE_INFINITY);
    line8.setEndX(Double.POSITIVE_INFINITY);
    addPrimitive(line8);
    addPrimitive(new TextShape(this, "Level 5 Line Text", getStickMode(), getValueMode()));
  }

  @Override
  protected void createPoints() {
    // The Y of both points is set by the first placement press, by the price properties or by
    // updatePrimitiveLayout.
    addPoint(new HandledPoint(this, "Push Up Point", getStickMode(), getValueMode()));
    addPoint(new HandledPoint(this, "Push Down Point", getStickMode(), getValueMode()));
  }

  @Override
  public boolean handleMouseDragStart(int x, int y) {
    // Mode 2 is the placement phase; in any other mode MultiPointTool handles the press.
    if (getMode() != 2) return super.handleMouseDragStart(x, y);
    // The Y is snapped to the grid before it becomes a price, so pressed levels fall on grid
    // positions. handleMouseMoved uses the raw Y instead.
    int line = snapToGrid(y);
    String mode = getValueMode();
    Coordinates scale = getScale();
    double price = scale.toPercent(mode, line);

    // On the first press the up line and both points go to the same price, so the tool starts with
    // zero height.
    if (!pointPlaced) {
      LineShape line1 = (LineShape)getPrimitive("Up Line");
      line1.setStartY(price);
      line1.setEndY(price);
      SensitivePoint up = getPoint("Push Up Point");
      SensitivePoint down = getPoint("Push Down Point");
      up.setY(price);
      down.setY(price);
      setCursorType(Cursor.CROSSHAIR_CURSOR);
      pointPlaced = true;
    } else {
      // On the second press, delta is the distance from the up line's midpoint to the pressed
      // price, so the down line ends exactly at that price. For example, an up line at 120 and a
      // press at 100 give delta -20 and a down line at 100.
      LineShape up = (LineShape)getPrimitive("Up Line");
      double delta = price - (up.getStartY() + up.getEndY()) / 2.0;
      LineShape down = (LineShape)getPrimitive("Down Line");
      down.setStartX(up.getStartX());
      down.setStartY(up.getStartY() + delta);
      down.setEndX(up.getEndX());
      down.setEndY(up.getEndY() + delta);
      // updatePrimitiveLayout copies the line midpoints into the points before ensurePointIndex
      // reads the points to place the inner lines. Swapping these calls would place the inner
      // lines from stale point values.
      updatePrimitiveLayout();
      ensurePointIndex();
      updateLineLabels();
      invalidateBounds();
      // Leaving mode 2 ends placement, so later presses, moves and releases go to the superclass
      // handlers.
      setMode((byte) 1);
      setCursorType(Cursor.DEFAULT_CURSOR);
    }

    return true;
  }

  @Override
  public boolean handleMouseDragEnd(int x, int y) {
    // At the end of a placement drag, the current point values are written to the Up Price and
    // Down Price properties.
    if (getMode() != 2) return super.handleMouseDragEnd(x, y);

    syncPricesToPoints();
    setCursorType(Cursor.MOVE_CURSOR);
    return true;
  }

  @Override
  public boolean handleMouseMoved(int x, int y) {
    // Repeats the down-line step of the second press on every move, so the down line, inner lines
    // and labels follow the pointer before the second press. This Y is not snapped.
    if (getMode() != 2) return super.handleMouseMoved(x, y);
    String mode = getValueMode();
    Coordinates scale = getScale();
    double price = scale.toPercent(mode, y);
    LineShape up = (LineShape)getPrimitive("Up Line");
    double delta = price - (up.getStartY() + up.getEndY()) / 2.0;
    LineShape down = (LineShape)getPrimitive("Down Line");
    down.setStartX(up.getStartX());
    down.setStartY(up.getStartY() + delta);
    down.setEndX(up.getEndX());
    down.setEndY(up.getEndY() + delta);
    updatePrimitiveLayout();
    ensurePointIndex();
    updateLineLabels();
    invalidateBounds();
    return true;
  }

  @Override
  protected void beginPointDrag(SensitivePoint point, int x, int y) {
    // Starting a point drag moves the grabbed point to the snapped pointer price unless that
    // point's handles are active. updatePointLayout then moves the lines to match the points.
    int line = snapToGrid(y);
    String mode = getValueMode();
    Coordinates scale = getScale();
    double price = scale.toPercent(mode, line);
    HandledPoint up = (HandledPoint)getPoint("Push Up Point");
    HandledPoint down = (HandledPoint)getPoint("Push Down Point");
    if (point == up) {
      if (!up.isHandlesActive()) {
        up.setY(price);
      }
    } else if (point == down && !down.isHandlesActive()) {
      down.setY(price);
    }

    updatePointLayout();
  }

  @Override
  protected void beginPrimitiveDrag(ChartElement primitive, int x, int y) {
    // This override and the next two only snap the Y to the grid and pass everything else to
    // MultiPointTool, so primitive drags move in grid steps.
    super.beginPrimitiveDrag(primitive, x, snapToGrid(y));
  }

  @Override
  protected void dragPrimitive(ChartElement line, int x, int y) {
    super.dragPrimitive(line, x, snapToGrid(y));
  }

  @Override
  protected void clearDragOrigin(ChartElement line, int x, int y) {
    super.clearDragOrigin(line, x, snapToGrid(y));
  }

  @Override
  public PrimitivePropertiesDialog createEditor() {
    // The dialog edits the property container filled by visitProperties.
    return new ExtendedLinesPanel(Messages.getMessage("Charts", "Fibonacci Properties"), getProperties());
  }

  @Override
  protected void visitProperties(PropertyVisitor visitor) {
    // Each property is created with its default and range, given the shared property handler as a
    // listener, and passed to the visitor. Its name must match the strings tested in
    // onPropertyChanged and read elsewhere in this class.
    super.visitProperties(visitor);
    PropertyListener handler = getPropertyHandler();
    PropertyFactory factory = PropertyFactory.getInstance();
    Property color = factory.colorProperty("Main Line Color", Color.WHITE);
    color.addChangeListener(getPropertyHandler());
    visitor.visit(color);
    // Weights range from 1 to 5. onPropertyChanged makes the matching labels bold when the weight
    // is above 1.
    Property width = factory.intProperty("Main Line Weight", 2, 1, 5);
    width.addChangeListener(getPropertyHandler());
    visitor.visit(width);
    // One choice list serves both style properties. elements() is called once per property, so
    // each property gets its own enumeration.
    Vector choices = new Vector(2);
    choices.addElement(Messages.getMessage("Charts", "Continuous"));
    choices.addElement(Messages.getMessage("Charts", "Interrupted"));
    Property style = factory.stringProperty("Main Line Style", "Continuous", choices.elements());
    style.addChangeListener(getPropertyHandler());
    visitor.visit(style);
    Property property6 = factory.colorProperty("Middle Line Color", Color.WHITE);
    property6.addChangeListener(getPropertyHandler());
    visitor.visit(property6);
    Property property7 = factory.intProperty("Middle Line Weight", 2, 1, 5);
    property7.addChangeListener(getPropertyHandler());
    visitor.visit(property7);
    Property property8 = factory.stringProperty("Middle Line Style", "Interrupted", choices.elements());
    property8.addChangeListener(getPropertyHandler());
    visitor.visit(property8);
    // Percentages range from 0 to 1000 and are measured from the down point toward the up point.
    // Values above 100 place a line beyond the up line, as the defaults 138.2 and 161.8 do.
    Property property9 = factory.doubleProperty("Up Middle Percentage", 62.0, 0.0, 1000.0);
    property9.addChangeListener(getPropertyHandler());
    visitor.visit(property9);
    Property property10 = factory.doubleProperty("Center Middle Percentage", 50.0, 0.0, 1000.0);
    property10.addChangeListener(getPropertyHandler());
    visitor.visit(property10);
    Property property11 = factory.doubleProperty("Down Middle Percentage", 38.0, 0.0, 1000.0);
    property11.addChangeListener(getPropertyHandler());
    visitor.visit(property11);
    Property property12 = factory.doubleProperty("Level 1 Percentage", 14.5, 0.0, 1000.0);
    property12.addChangeListener(getPropertyHandler());
    visitor.visit(property12);
    Property property13 = factory.doubleProperty("Level 2 Percentage", 23.6, 0.0, 1000.0);
    property13.addChangeListener(getPropertyHandler());
    visitor.visit(property13);
    Property property14 = factory.doubleProperty("Level 3 Percentage", 78.6, 0.0, 1000.0);
    property14.addChangeListener(getPropertyHandler());
    visitor.visit(property14);
    Property property15 = factory.doubleProperty("Level 4 Percentage", 138.2, 0.0, 1000.0);
    property15.addChangeListener(getPropertyHandler());
    visitor.visit(property15);
    Property property16 = factory.doubleProperty("Level 5 Percentage", 161.8, 0.0, 1000.0);
    property16.addChangeListener(getPropertyHandler());
    visitor.visit(property16);
    PropertyFactory factory1 = PropertyFactory.getInstance();
    // Both price properties start at 0.0 and take the scale's unit and unit size.
    // syncPricesToPoints fills them from the points.
    Property property17 = factory1.priceProperty("Up Price", getScale().getUnit(), getScale().getUnitSize(), 0.0);
    property17.addChangeListener(handler);
    visitor.visit(property17);
    Property property18 = factory1.priceProperty("Down Price", getScale().getUnit(), getScale().getUnitSize(), 0.0);
    property18.addChangeListener(handler);
    visitor.visit(property18);
    // Show Percentage adds the percentage to each inner label. Visibility applies only to the five
    // level lines and their labels.
    Property fibonacciShow = factory1.boolProperty("Show Percentage", false);
    fibonacciShow.addChangeListener(handler);
    visitor.visit(fibonacciShow);
    Property property = factory1.boolProperty("Visibility", false);
    property.addChangeListener(handler);
    visitor.visit(property);
  }

  @Override
  protected void onPropertyChanged(Property p) {
    // priceChanged is true during placement mode 2, where percentage and price edits are not
    // applied to the points. The style branches below run in every mode.
    boolean priceChanged = getMode() == 2;
    String property = p.getName();
    if (!priceChanged) {
      // A percentage change only invalidates bounds here; ensurePointIndex places the inner lines
      // from the percentages.
      if (property.equals("Up Middle Percentage") || property.equals("Center Middle Percentage") || property.equals("Down Middle Percentage") || property.equals("Level 1 Percentage") || property.equals("Level 2 Percentage") || property.equals("Level 3 Percentage") || property.equals("Level 4 Percentage") || property.equals("Level 5 Percentage")) {
        invalidateBounds();
      }

      // The updatingPrices check stops writes made by syncPricesToPoints from feeding back into
      // the points. A user edit moves the point, and updatePointLayout then moves its line, the
      // inner lines and the labels.
      if (!updatingPrices && property.equals("Up Price")) {
        double price = ((Double)getProperties().getProperty("Up Price").getValue()).doubleValue();
        getPoint("Push Up Point").setY(price);
        updatePointLayout();
        invalidateBounds();
      } else if (!updatingPrices && property.equals("Down Price")) {
        double price = ((Double)getProperties().getProperty("Down Price").getValue()).doubleValue();
        getPoint("Push Down Point").setY(price);
        updatePointLayout();
        invalidateBounds();
      }
    }

    // Main style properties go to the up and down lines under the generic names returned by
    // toLineProperty, and the same Property object is set on both lines.
    if (property.equals("Main Line Color") || property.equals("Main Line Weight") || property.equals("Main Line Style")) {
      ((LineShape)getPrimitive("Up Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Down Line")).getProperties().setProperty(this.toLineProperty(property), p);
      // The main colour also becomes the Text Color of both main labels.
      if (property.equals("Main Line Color")) {
        ((TextLabel)getPrimitive("Up Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Down Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
      } else if (property.equals("Main Line Weight")) {
        // Any weight above 1 makes both labels bold, and a weight of 1 makes them plain.
        boolean boxWeight = false;
        if (((Integer)p.getValue()).intValue() > 1) {
          boxWeight = true;
        }

        ((TextLabel)getPrimitive("Up Line Text")).setBold(boxWeight);
        ((TextLabel)getPrimitive("Down Line Text")).setBold(boxWeight);
      }
    } else if (property.equals("Middle Line Color") || property.equals("Middle Line Weight") || property.equals("Middle Line Style")) {
      ((LineShape)getPrimitive("Middle Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Middle Up Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Middle Down Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Level 1 Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Level 2 Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Level 3 Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Level 4 Line")).getProperties().setProperty(this.toLineProperty(property), p);
      ((LineShape)getPrimitive("Level 5 Line")).getProperties().setProperty(this.toLineProperty(property), p);
      // Middle style goes to all eight inner lines. Colour and boldness follow the same rules as
      // for the main group.
      if (property.equals("Middle Line Color")) {
        ((TextLabel)getPrimitive("Middle Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Middle Up Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Middle Down Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Level 1 Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Level 2 Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Level 3 Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Level 4 Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
        ((TextLabel)getPrimitive("Level 5 Line Text")).getProperties().getProperty("Text Color").setValue(p.getValue());
      } else if (property.equals("Middle Line Weight")) {
        boolean bold = false;
        if (((Integer)p.getValue()).intValue() > 1) {
          bold = true;
        }

        ((TextLabel)getPrimitive("Middle Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Middle Up Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Middle Down Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Level 1 Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Level 2 Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Level 3 Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Level 4 Line Text")).setBold(bold);
        ((TextLabel)getPrimitive("Level 5 Line Text")).setBold(bold);
      }
    } else if (property.equals("Visibility")) {
      // This branch shows or hides only the five level lines and their labels. The middle lines
      // and the up and down lines are left as they are.
      boolean visible = ((Boolean)p.getValue()).booleanValue();
      LineShape level1Line = (LineShape)getPrimitive("Level 1 Line");
      LineShape level2Line = (LineShape)getPrimitive("Level 2 Line");
      LineShape level3Line = (LineShape)getPrimitive("Level 3 Line");
      LineShape level4Line = (LineShape)getPrimitive("Level 4 Line");
      LineShape level5Line = (LineShape)getPrimitive("Level 5 Line");
      level1Line.setVisible(visible);
      level2Line.setVisible(visible);
      level3Line.setVisible(visible);
      level4Line.setVisible(visible);
      level5Line.setVisible(visible);
      TextLabel level1Text = (TextLabel)getPrimitive("Level 1 Line Text");
      TextLabel level2Text = (TextLabel)getPrimitive("Level 2 Line Text");
      TextLabel level3Text = (TextLabel)getPrimitive("Level 3 Line Text");
      TextLabel level4Text = (TextLabel)getPrimitive("Level 4 Line Text");
      TextLabel level5Text = (TextLabel)getPrimitive("Level 5 Line Text");
      level1Text.setVisible(visible);
      level2Text.setVisible(visible);
      level3Text.setVisible(visible);
      level4Text.setVisible(visible);
      level5Text.setVisible(visible);
    } else {
      // Every other property, including the percentages, the prices and Show Percentage, is also
      // passed to MultiPointTool.
      super.onPropertyChanged(p);
    }

  }

  private String toLineProperty(String property) {
    // Maps the group-specific names to the generic names a LineShape uses: both Color names give
    // Line Color, both Weight names give Line Weight, both Style names give Line Style, and any
    // other name is returned unchanged.
    return !property.equals("Main Line Color") && !property.equals("Middle Line Color") ? (!property.equals("Main Line Weight") && !property.equals("Middle Line Weight") ? (!property.equals("Main Line Style") && !property.equals("Middle Line Style") ? property : "Line Style") : "Line Weight") : "Line Color";
  }

  @Override
  protected void applyColor(PropertyContainer properties, Color color) {
    // When ColorUtil.isBright reports the given colour bright, both groups stay white. Otherwise
    // the main lines get an adjusted blue and the middle lines get red.
    Color mainColor = Color.WHITE;
    Color middleColor = Color.WHITE;
    if (!ColorUtil.isBright(color)) {
      mainColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
      middleColor = Color.RED;
    }

    properties.getProperty("Main Line Color").setValue(mainColor);
    properties.getProperty("Middle Line Color").setValue(middleColor);
  }

  @Override
  public void applyProperties(PropertyContainer properties) {
    // The two prices are read before the superclass applies the incoming container and written
    // back afterwards, so this tool keeps its current price values.
    Object down = this.getProperties().getProperty("Down Price").getValue();
    Object up = this.getProperties().getProperty("Up Price").getValue();
    super.applyProperties(properties);
    this.getProperties().getProperty("Down Price").setValue(down);
    this.getProperties().getProperty("Up Price").setValue(up);
  }

  @Override
  public void updateBounds(Graphics g) {
    // After the superclass bounds update, the labels are rebuilt from the current lines and the
    // point values are copied into the price properties.
    super.updateBounds(g);
    this.updateLineLabels();
    this.syncPricesToPoints();
  }

  @Override
  public void updatePrimitiveLayout() {
    // Works in the opposite direction from updatePointLayout: each point moves to the midpoint of
    // its line unless its handles are active. The Double.MAX_VALUE write is overwritten at once,
    // so only the midpoint remains.
    LineShape up = (LineShape)getPrimitive("Up Line");
    LineShape down = (LineShape)getPrimitive("Down Line");
    HandledPoint pushUp = (HandledPoint)getPoint("Push Up Point");
    if (!pushUp.isHandlesActive()) {
      pushUp.setY(Double.MAX_VALUE);
      pushUp.setY((up.getEndY() + up.getStartY()) / 2.0);
    }

    HandledPoint pushDown = (HandledPoint)getPoint("Push Down Point");
    if (!pushDown.isHandlesActive()) {
      pushDown.setY(Double.MAX_VALUE);
      pushDown.setY((down.getEndY() + down.getStartY()) / 2.0);
    }

  }

  @Override
  public void updatePointLayout() {
    // Copies each point's Y to both ends of its line so the line stays horizontal, then places the
    // inner lines and refreshes the labels. The inner lines are computed from the points, not from
    // the up and down lines.
    SensitivePoint upPoint = this.getPoint("Push Up Point");
    SensitivePoint downPoint = this.getPoint("Push Down Point");
    LineShape upLine = (LineShape)this.getPrimitive("Up Line");
    upLine.setStartY(upPoint.getY());
    upLine.setEndY(upPoint.getY());
    LineShape downLine = (LineShape)this.getPrimitive("Down Line");
    downLine.setStartY(downPoint.getY());
    downLine.setEndY(downPoint.getY());
    this.ensurePointIndex();
    this.updateLineLabels();
  }

  // places each inner line at its percentage of the distance from the down point to the up point
  private void ensurePointIndex() {
    SensitivePoint up = this.getPoint("Push Up Point");
    SensitivePoint down = this.getPoint("Push Down Point");
    // Example with the down point at 100, the up point at 200 and default percentages: delta is
    // 100, the middle up line sits at 162, the center at 150, the middle down line at 138, level 1
    // at 114.5 and level 5 at 261.8. If up is below down, delta is negative and the levels run
    // downward. If the points are equal, every inner line falls on that same Y.
    double delta = up.getY() - down.getY();
    // Each percentage value is cast to Double, so these properties must hold Double values.
    Double middleUp = (Double)this.getProperties().getProperty("Up Middle Percentage").getValue();
    LineShape middleUpLine = (LineShape)this.getPrimitive("Middle Up Line");
    double y = down.getY() + delta * middleUp.doubleValue() / 100.0;
    middleUpLine.setStartY(y);
    middleUpLine.setEndY(y);
    Double middle = (Double)this.getProperties().getProperty("Center Middle Percentage").getValue();
    LineShape middleLine = (LineShape)this.getPrimitive("Middle Line");
    double middleY = down.getY() + delta * middle.doubleValue() / 100.0;
    middleLine.setStartY(middleY);
    middleLine.setEndY(middleY);
    Double middleDown = (Double)this.getProperties().getProperty("Down Middle Percentage").getValue();
    LineShape middleDownLine = (LineShape)this.getPrimitive("Middle Down Line");
    double middleDownY = down.getY() + delta * middleDown.doubleValue() / 100.0;
    middleDownLine.setStartY(middleDownY);
    middleDownLine.setEndY(middleDownY);
    Double level1 = (Double)this.getProperties().getProperty("Level 1 Percentage").getValue();
    LineShape level1Line = (LineShape)this.getPrimitive("Level 1 Line");
    double level1Y = down.getY() + delta * level1.doubleValue() / 100.0;
    level1Line.setStartY(level1Y);
    level1Line.setEndY(level1Y);
    Double level2 = (Double)this.getProperties().getProperty("Level 2 Percentage").getValue();
    LineShape level2Line = (LineShape)this.getPrimitive("Level 2 Line");
    double level2Y = down.getY() + delta * level2.doubleValue() / 100.0;
    level2Line.setStartY(level2Y);
    level2Line.setEndY(level2Y);
    Double level3 = (Double)this.getProperties().getProperty("Level 3 Percentage").getValue();
    LineShape level3Line = (LineShape)this.getPrimitive("Level 3 Line");
    double level3Y = down.getY() + delta * level3.doubleValue() / 100.0;
    level3Line.setStartY(level3Y);
    level3Line.setEndY(level3Y);
    Double level4 = (Double)this.getProperties().getProperty("Level 4 Percentage").getValue();
    LineShape level4Line = (LineShape)this.getPrimitive("Level 4 Line");
    double level4Y = down.getY() + delta * level4.doubleValue() / 100.0;
    level4Line.setStartY(level4Y);
    level4Line.setEndY(level4Y);
    Double level5 = (Double)this.getProperties().getProperty("Level 5 Percentage").getValue();
    LineShape level5Line = (LineShape)this.getPrimitive("Level 5 Line");
    double level5Y = down.getY() + delta * level5.doubleValue() / 100.0;
    level5Line.setStartY(level5Y);
    level5Line.setEndY(level5Y);
  }

  private void updateLineLabels() {
    // The up and down labels always get null, so they show only their price. The inner labels get
    // their percentage only when Show Percentage is true.
    boolean show = ((Boolean)this.getProperties().getProperty("Show Percentage").getValue()).booleanValue();
    this.updateLineLabel("Up Line", "Up Line Text", (Double)null);
    this.updateLineLabel("Down Line", "Down Line Text", (Double)null);
    this.updateLineLabel("Middle Line", "Middle Line Text", show ? this.getPercentage("Center Middle Percentage") : null);
    this.updateLineLabel("Middle Up Line", "Middle Up Line Text", show ? this.getPercentage("Up Middle Percentage") : null);
    this.updateLineLabel("Middle Down Line", "Middle Down Line Text", show ? this.getPercentage("Down Middle Percentage") : null);
    this.updateLineLabel("Level 1 Line", "Level 1 Line Text", show ? this.getPercentage("Level 1 Percentage") : null);
    this.updateLineLabel("Level 2 Line", "Level 2 Line Text", show ? this.getPercentage("Level 2 Percentage") : null);
    this.updateLineLabel("Level 3 Line", "Level 3 Line Text", show ? this.getPercentage("Level 3 Percentage") : null);
    this.updateLineLabel("Level 4 Line", "Level 4 Line Text", show ? this.getPercentage("Level 4 Percentage") : null);
    this.updateLineLabel("Level 5 Line", "Level 5 Line Text", show ? this.getPercentage("Level 5 Percentage") : null);
  }

  /**
   * Returns null when the property is missing or when reading or casting its value throws, so
   * updateLineLabel leaves out the percentage instead of failing.
   */
  private Double getPercentage(String property) {
    try {
      Property p = this.getProperties().getProperty(property);
      if (p == null) {
        return null;
      } else {
        return (Double)p.getValue();
      }
    } catch (Throwable e) {
      return null;
    }
  }

  private void updateLineLabel(String linePrimitive, String textPrimitive, Double percentage) {
    LineShape line = (LineShape)this.getPrimitive(linePrimitive);
    TextLabel text = (TextLabel)this.getPrimitive(textPrimitive);
    String mode = this.getValueMode();
    Coordinates scale = this.getScale();
    // The line's value goes through toAxisY, 3 is subtracted, and toPercent converts the result
    // back with the current value mode. toPercent is the same conversion the mouse handlers apply
    // to pointer Y, so the label is offset by 3 in pointer coordinates.
    double y = scale.toPercent(mode, this.toAxisY(line.getStartY(), line.getStartYRatio()) - 3.0);
    // The text is the line's value as formatted by the scale. When a percentage is given, a
    // bracketed suffix is added, formatted by DoubleStrings with precision argument 1.
    String label = scale.format(this.toRatioY(line.getStartY(), line.getStartYRatio()));
    if (percentage != null) {
      label = label + " [" + DoubleStrings.formatDecimal(percentage.doubleValue(), 1) + "%]";
    }

    text.setText(label);
    text.setY(y);
    // The label's X is the line's start X, which createPrimitives sets to negative infinity.
    text.setX(line.getStartX());
  }

  private void syncPricesToPoints() {
    // The flag is raised before either setValue call and lowered after both, so onPropertyChanged
    // skips its price branch for these writes.
    this.updatingPrices = true;
    SensitivePoint upPoint = this.getPoint("Push Up Point");
    SensitivePoint downPoint = this.getPoint("Push Down Point");
    Property upPriceProp = this.getProperties().getProperty("Up Price");
    Property downPriceProp = this.getProperties().getProperty("Down Price");
    Double upPrice = (Double)upPriceProp.getValue();
    Double downPrice = (Double)downPriceProp.getValue();
    double upY = upPoint.getY();
    double downY = downPoint.getY();
    // Double.compare decides whether to write, so a property is set only when its value differs
    // from the point's Y.
    if (Double.compare(upPrice.doubleValue(), upY) != 0) {
      upPriceProp.setValue(new Double(upY));
    }

    if (Double.compare(downPrice.doubleValue(), downY) != 0) {
      downPriceProp.setValue(new Double(downY));
    }

    this.updatingPrices = false;
  }

  @Override
  public boolean isInteractive() {
    // Reports the tool as not interactive. The empty overrides below make resetHover, dragTo,
    // render, refreshLayout and setSelected do nothing for this tool.
    return false;
  }

  @Override
  public void resetHover() {
  }

  @Override
  public void dragTo(int index, double x, double y) {
  }

  @Override
  public void render(TooltipSettings settings, CharMapper source) {
  }

  @Override
  public void refreshLayout() {
  }

  @Override
  public void setSelected(boolean selected) {
  }

  @Override
  public void onPointAdded(HandledPoint handledPoint) {
    // Adding a point moves the lines to the points, refreshes the inner lines and labels, and
    // invalidates bounds.
    updatePointLayout();
    invalidateBounds();
  }

  @Override
  public void onPointRemoved(HandledPoint handledPoint) {
    // The removed point's Y is set to Double.MAX_VALUE before bounds are invalidated.
    handledPoint.setY(Double.MAX_VALUE);
    invalidateBounds();
  }

  @Override
  protected void movePoint(SensitivePoint point, double x, double y) {
    // While either point has active handles, moves from the superclass are ignored for both
    // points, not only for the point with handles.
    if (((HandledPoint) getPoint("Push Up Point")).isHandlesActive()) return;
    if (((HandledPoint) getPoint("Push Down Point")).isHandlesActive()) return;
    super.movePoint(point, x, y);
  }
}
