/*
 * Draws a sector from three points. A is the centre, B sets the radius and start direction, and C
 * sets the end direction, with C kept at the same distance from A as B, measured after converting
 * the points to pixel coordinates. During creation in mode 2, the mouse handlers move through
 * three stages tracked by two flags: the first press puts A, B and C on one spot, the next press
 * or a far enough release fixes B, and the third press fixes C and leaves mode 2. Points and
 * shapes are synchronised both ways: updatePointLayout writes the lines, arc and fill from the
 * points, and updatePrimitiveLayout reads the points back from the lines. Style properties set on
 * the sector are copied into the two lines, the arc and the fill under each child's own property
 * names.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.FillColorPropertiesDialog;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ArcPoint;
import CVS.chart.drawing.ArcShape;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.util.ColorUtil;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Vector;

public class ThreePointSector extends AbstractPrimitive {

  /**
   * Set once the first press has placed A; together with secondPointPlaced it decides which
   * creation stage the mode-2 mouse handlers run.
   */
  private boolean initialized;
  /**
   * Set once B has been fixed; from then on, pointer movement in mode 2 only re-projects C.
   */
  private boolean secondPointPlaced;

  public ThreePointSector(String primitiveName, ChartContainer container) {
    super(primitiveName, container);
  }

  @Override
  protected void applyColor(PropertyContainer properties, Color color) {
    // Bright base colours get white lines and all others get red lines; only the line colour is
    // changed here.
    Color lineColor = Color.WHITE;
    if (!ColorUtil.isBright(color)) {
      lineColor = Color.RED;
    }
    properties.getProperty("Line Color")
        .setValue(lineColor);
  }

  @Override
  protected void createPrimitives() {
    // The fill is added first among the primitives; the two lines and the arc are also registered
    // in order through addOrderedPrimitive, while the fill is not.
    ArcPoint arcGround = new ArcPoint(this, "Sector_Fill",
        getStickMode(), getValueMode());
    addPrimitive(arcGround);
    LineShape lineA = new LineShape(this, "Line_A_B",
        getStickMode(), getValueMode());
    LineShape lineB = new LineShape(this, "Line_A_C",
        getStickMode(), getValueMode());
    ArcShape lineC = new ArcShape(this, "Projection_C_B",
        getStickMode(), getValueMode());
    addPrimitive(lineA);
    addPrimitive(lineB);
    addPrimitive(lineC);
    addOrderedPrimitive(lineA);
    addOrderedPrimitive(lineB);
    addOrderedPrimitive(lineC);
  }

  @Override
  protected void createPoints() {
    addPoint(new SensitivePoint(this, "Point_A",
        getStickMode(), getValueMode()));
    addPoint(new SensitivePoint(this, "Point_B",
        getStickMode(), getValueMode()));
    addPoint(new SensitivePoint(this, "Point_C",
        getStickMode(), getValueMode()));
  }

  @Override
  protected void visitProperties(PropertyVisitor visitor) {
    super.visitProperties(visitor);
    PropertyFactory factory = PropertyFactory.getInstance();
    Property prop;
    String name;
    // Line color.
    name = "Line Color";
    prop = factory.colorProperty(name, Color.WHITE);
    prop.addChangeListener(getPropertyHandler());
    visitor.visit(prop);
    // Line weight.
    name = "Line Weight";
    // Weight defaults to 1 within 1..5; the transparency below defaults to 35 within 0..100.
    prop = factory.intProperty(name, 1, 1, 5);
    prop.addChangeListener(getPropertyHandler());
    visitor.visit(prop);
    // Line style.
    Vector styles = new Vector(2);
    styles.addElement(Messages.getMessage("Charts", "Continuous"));
    styles.addElement(Messages.getMessage("Charts", "Interrupted"));
    name = "Line Style";
    prop = factory.stringProperty(name, "Continuous", styles.elements());
    prop.addChangeListener(getPropertyHandler());
    visitor.visit(prop);
    // Fill background.
    name = "Fill Background";
    prop = factory.boolProperty(name, false);
    prop.addChangeListener(getPropertyHandler());
    visitor.visit(prop);
    // Background transparency.
    name = "Background Transparency";
    prop = factory.intProperty(name, 35, 0, 100);
    prop.addChangeListener(getPropertyHandler());
    visitor.visit(prop);
    // Fill color.
    name = "Fill Color";
    prop = factory.colorProperty(name, Color.WHITE);
    prop.addChangeListener(getPropertyHandler());
    visitor.visit(prop);
  }

  @Override
  public boolean handleMouseDragStart(int x, int y) {
    // Outside mode 2 the drawing is already finished, so presses go to the base handling.
    if (getMode() != 2) {
      return super.handleMouseDragStart(x, y);
    }
    Coordinates coords = getScale();
    String stick = getStickMode();
    String value = getValueMode();
    // Pointer pixels are turned into chart values, a scaled value on x and a percentage on y; all
    // three points store values in this form.
    double valueX = coords.toScaledValue(stick, x);
    double valueY = coords.toPercent(value, y);
    // First press: A, B and C all start at the pointer and Line_A_B has zero length at A, so
    // nothing spans any distance until the pointer moves.
    if (!initialized) {
      // Point A.
      SensitivePoint pA = getPoint("Point_A");
      pA.setX(valueX);
      pA.setY(valueY);
      // Point B.
      SensitivePoint pB = getPoint("Point_B");
      pB.setX(valueX);
      pB.setY(valueY);
      // Point C.
      SensitivePoint pC = getPoint("Point_C");
      pC.setX(pA.getX());
      pC.setY(pA.getY());
      // Line.
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.setStartX(pA.getX());
      line.setStartY(pA.getY());
      line.setEndX(pA.getX());
      line.setEndY(pA.getY());
      // Tag initialized.
      initialized = true;
      // Update bounds.
      setBoundsFromCorners(x, y, x, y);
      // Set cursor.
      setCursorType(Cursor.CROSSHAIR_CURSOR);
    } else if (initialized && !secondPointPlaced) {
      // Point A.
      SensitivePoint pA = getPoint("Point_A");
      // Point B.
      SensitivePoint pB = getPoint("Point_B");
      // Second press, reached only if no release has fixed B yet: B moves to the pointer, and C is
      // put on B so that Line_A_C starts out overlapping Line_A_B.
      pB.setX(valueX);
      pB.setY(valueY);
      // Line.
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.setEndX(pB.getX());
      line.setEndY(pB.getY());
      // Point C.
      SensitivePoint pC = getPoint("Point_C");
      pC.setX(pB.getX());
      pC.setY(pB.getY());
      // Lines.
      line = (LineShape) getPrimitive("Line_A_C");
      line.setStartX(pA.getX());
      line.setStartY(pA.getY());
      line.setEndX(pC.getX());
      line.setEndY(pC.getY());
      // Tag second point placed.
      secondPointPlaced = true;
      // Update bounds.
      invalidateBounds();
    } else if (secondPointPlaced) {
      // Update point coordinates.
      projectPointC(valueX, valueY);
      // End drawing.
      setMode((byte) 1);
      // Set cursor.
      setCursorType(Cursor.DEFAULT_CURSOR);
      // Update bounds.
      invalidateBounds();
    }
    // Every press in mode 2 is reported as handled; the third press above snaps C onto the circle
    // through B, switches to mode 1 to end creation and restores the default cursor.
    return true;
  }

  @Override
  public boolean handleMouseDragEnd(int x, int y) {
    if (getMode() != 2) {
      return super.handleMouseDragEnd(x, y);
    }
    Coordinates coords = getScale();
    double valueX = coords.toScaledValue(getStickMode(), x);
    double valueY = coords.toPercent(getValueMode(), y);
    // A release fixes B only if it lands at least 5 units from A on either axis, measured in chart
    // values rather than pixels; a plain click leaves B to the next press. Example: A at (100,
    // 40.0) and a release at (102, 43.0) give dx 2 and dy 3, so the release is ignored.
    if (initialized && !secondPointPlaced) {
      // Point A.
      SensitivePoint pA = getPoint("Point_A");
      double dx = Math.abs(pA.getX() - valueX);
      double dy = Math.abs(pA.getY() - valueY);
      if ((dx < 5) && (dy < 5)) {
        // Ignore.
        return true;
      }
      // Point B.
      SensitivePoint pB = getPoint("Point_B");
      pB.setX(valueX);
      pB.setY(valueY);
      // Line.
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.setEndX(pB.getX());
      line.setEndY(pB.getY());
      // Point C.
      SensitivePoint pC = getPoint("Point_C");
      pC.setX(pB.getX());
      pC.setY(pB.getY());
      // Lines.
      line = (LineShape) getPrimitive("Line_A_C");
      line.setStartX(pA.getX());
      line.setStartY(pA.getY());
      line.setEndX(pC.getX());
      line.setEndY(pC.getY());
      // Tag second point placed.
      secondPointPlaced = true;
      // Update bounds.
      invalidateBounds();
    } else if (secondPointPlaced) {
      // Update point coordinates.
      projectPointC(valueX, valueY);
      // Update bounds.
      invalidateBounds();
    }
    return true;
  }

  @Override
  public boolean handleMouseDragMove(int x, int y) {
    if (getMode() != 2) {
      return super.handleMouseDragMove(x, y);
    }
    Coordinates coords = getScale();
    double valueX = coords.toScaledValue(getStickMode(), x);
    double valueY = coords.toPercent(getValueMode(), y);
    // Before B is fixed, moving the pointer drags B and C together so both lines follow it; after
    // that, only C moves, kept at distance AB from A.
    if (initialized && !secondPointPlaced) {
      // Point A.
      SensitivePoint pA = getPoint("Point_A");
      // Point B.
      SensitivePoint pB = getPoint("Point_B");
      pB.setX(valueX);
      pB.setY(valueY);
      // Line.
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.setEndX(pB.getX());
      line.setEndY(pB.getY());
      // Point C.
      SensitivePoint pC = getPoint("Point_C");
      pC.setX(pB.getX());
      pC.setY(pB.getY());
      // Lines.
      line = (LineShape) getPrimitive("Line_A_C");
      line.setStartX(pA.getX());
      line.setStartY(pA.getY());
      line.setEndX(pC.getX());
      line.setEndY(pC.getY());
      // Update bounds.
      invalidateBounds();
    } else if (secondPointPlaced) {
      // Update point coordinates.
      projectPointC(valueX, valueY);
      // Update bounds.
      invalidateBounds();
    }
    return true;
  }

  @Override
  public boolean handleMouseMoved(int x, int y) {
    if (getMode() != 2) {
      return super.handleMouseMoved(x, y);
    }
    Coordinates coords = getScale();
    double valueX = coords.toScaledValue(getStickMode(), x);
    double valueY = coords.toPercent(getValueMode(), y);
    // Uses the same staging as a drag move, so the preview follows the pointer whether or not a
    // button is held.
    if (initialized && !secondPointPlaced) {
      // Point A.
      SensitivePoint pA = getPoint("Point_A");
      // Point B.
      SensitivePoint pB = getPoint("Point_B");
      pB.setX(valueX);
      pB.setY(valueY);
      // Line.
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.setEndX(pB.getX());
      line.setEndY(pB.getY());
      // Point C.
      SensitivePoint pC = getPoint("Point_C");
      pC.setX(pB.getX());
      pC.setY(pB.getY());
      // Lines.
      line = (LineShape) getPrimitive("Line_A_C");
      line.setStartX(pA.getX());
      line.setStartY(pA.getY());
      line.setEndX(pC.getX());
      line.setEndY(pC.getY());
      // Update bounds.
      invalidateBounds();
    } else if (secondPointPlaced) {
      // Update point coordinates.
      projectPointC(valueX, valueY);
      // Update bounds.
      invalidateBounds();
    }
    return true;
  }

  @Override
  protected PrimitivePropertiesDialog createEditor() {
    // The settings dialog edits this sector's own property container.
    return new FillColorPropertiesDialog(
        Messages.getMessage("Charts", "id_projection_properties"), getProperties());
  }

  @Override
  public void updatePrimitiveLayout() {
    // Works in the opposite direction to updatePointLayout: A and B are read back from the ends of
    // Line_A_B, and C from the end of Line_A_C.
    LineShape abLine = (LineShape) getPrimitive("Line_A_B");
    LineShape acLine = (LineShape) getPrimitive("Line_A_C");
    // Point A.
    SensitivePoint pA = getPoint("Point_A");
    pA.setX(abLine.getStartX());
    pA.setY(abLine.getStartY());
    // Point B.
    SensitivePoint pB = getPoint("Point_B");
    pB.setX(abLine.getEndX());
    pB.setY(abLine.getEndY());
    // Point C.
    SensitivePoint pC = getPoint("Point_C");
    pC.setX(acLine.getEndX());
    pC.setY(acLine.getEndY());
  }

  @Override
  public void updatePointLayout() {
    SensitivePoint sp1 = getPoint("Point_A");
    SensitivePoint sp2 = getPoint("Point_B");
    SensitivePoint sp3 = getPoint("Point_C");
    // The arc is rebuilt first because updateSectorFill at the end copies its radius and angles;
    // the lines are then rebuilt from the points in ratio coordinates.
    updateProjectionArc();
    // Update lines.
    LineShape lsh1 = (LineShape) getPrimitive("Line_A_B");
    lsh1.setStartX(toRatioX(sp1.getX(), sp1.getXRatio()));
    lsh1.setStartY(toRatioY(sp1.getY(), sp1.getYRatio()));
    lsh1.setEndX(toRatioX(sp2.getX(), sp2.getXRatio()));
    lsh1.setEndY(toRatioY(sp2.getY(), sp2.getYRatio()));
    LineShape lsh2 = (LineShape) getPrimitive("Line_A_C");
    lsh2.setStartX(toRatioX(sp1.getX(), sp1.getXRatio()));
    lsh2.setStartY(toRatioY(sp1.getY(), sp1.getYRatio()));
    lsh2.setEndX(toRatioX(sp3.getX(), sp3.getXRatio()));
    lsh2.setEndY(toRatioY(sp3.getY(), sp3.getYRatio()));
    // Update sector.
    updateSectorFill();
  }

  private void updateProjectionArc() {
    SensitivePoint sp1 = getPoint("Point_A");
    SensitivePoint sp2 = getPoint("Point_B");
    SensitivePoint sp3 = getPoint("Point_C");
    // Absolute coordinates.
    double x1 = toAxisX(sp1.getX(), sp1.getXRatio());
    double y1 = toAxisY(sp1.getY(), sp1.getYRatio());
    double x2 = toAxisX(sp2.getX(), sp2.getXRatio());
    double y2 = toAxisY(sp2.getY(), sp2.getYRatio());
    double x3 = toAxisX(sp3.getX(), sp3.getXRatio());
    double y3 = toAxisY(sp3.getY(), sp3.getYRatio());
    // The y difference is taken as A minus the other point, so a point with a smaller y than A
    // gets a positive angle. Example: A (0,0), B (10,0) and C (0,-10) give a start of 0°, an end
    // of 90° and an extent of 90°.
    double startAngle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
    double endAngle = Math.toDegrees(Math.atan2(y1 - y3, x3 - x1));
    double arcAngle = endAngle - startAngle;
    // The extent is folded into -180..180 so the arc takes the shorter way from B to C. Example: a
    // start of 170° and an end of -170° give -340°, which becomes 20°.
    if (arcAngle > 180.0) {
      arcAngle -= 360;
    }
    if (arcAngle < -180.0) {
      arcAngle += 360;
    }
    // Update.
    ArcShape arcLsh = (ArcShape) getPrimitive("Projection_C_B");
    double deltaX = Math.abs(x2 - x1);
    double deltaY = Math.abs(y2 - y1);
    // The radius is the straight distance from A to B, so the arc passes through B; C lies on it
    // only once projectPointC has matched AC to AB.
    double ellipseSize = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    arcLsh.setGeometry(toRatioX(sp1.getX(),
        sp1.getXRatio()),
        toRatioY(sp1.getY(),
            sp1.getYRatio()),
        ellipseSize,
        startAngle, arcAngle);
  }

  @Override
  public boolean isInteractive() {
    return false;
  }

  /**
   * Places C at distance AB from A, along the direction from A toward the target; the target is
   * given in chart values and converted to pixels first. Example: A (100,100) and B (130,140) give
   * distAB 50, and a target at (100,200) gives direction (0,1) and puts C at (100,150) before the
   * conversion back.
   */
  private void projectPointC(double pX, double pY) {
    SensitivePoint pointA = getPoint("Point_A");
    SensitivePoint pointB = getPoint("Point_B");
    SensitivePoint pointC = getPoint("Point_C");
    Coordinates coords = getScale();
    double x1 = toAxisX(pointA.getX(), pointA.getXRatio());
    double y1 = toAxisY(pointA.getY(), pointA.getYRatio());
    double x2 = toAxisX(pointB.getX(), pointB.getXRatio());
    double y2 = toAxisY(pointB.getY(), pointB.getYRatio());
    // The target position is in chart values; the distances are measured in pixels.
    double x = coords.toPixelX(getStickMode(), pX);
    double y = coords.toPixelY(getValueMode(), pY);
    // Calculate fixed distance from A to B.
    double dx = x2 - x1;
    double dy = y2 - y1;
    double distAB = Math.sqrt(dx * dx + dy * dy);
    // C is kept at this distance from A.
    if (distAB < 1) {
      return;  // Avoid division by zero.
    }
    // Get direction from A to mouse position.
    double mx = x - x1;
    double my = y - y1;
    // A target sitting on A gives no direction to project along.
    double distMouse = Math.sqrt(mx * mx + my * my);
    if (distMouse < 1) {
      return;  // Leave C unchanged.
    }
    // Normalize mouse direction.
    double ux = mx / distMouse;
    double uy = my / distMouse;
    // Project the fixed distance in mouse direction from A.
    double newBX = x1 + ux * distAB;
    double newBY = y1 + uy * distAB;
    // Convert back to chart values.
    double newX = coords.toScaledValue(getStickMode(), newBX);
    double newY = coords.toPercent(getValueMode(), newBY);
    // Update C, skipping NaN results.
    if (!Double.isNaN(newX)) {
      pointC.setX(newX);
    }
    if (!Double.isNaN(newY)) {
      pointC.setY(newY);
    }
  }

  /**
   * Mirror of projectPointC, used when C is dragged: B goes to distance AC from A along the
   * direction toward the target. It is called with B's own position, so B keeps its direction and
   * only its distance changes.
   */
  private void projectPointB(double pX, double pY) {
    SensitivePoint pointA = getPoint("Point_A");
    SensitivePoint pointB = getPoint("Point_B");
    SensitivePoint pointC = getPoint("Point_C");
    // Coordinate conversion.
    Coordinates coords = getScale();
    double ax = toAxisX(pointA.getX(), pointA.getXRatio());
    double ay = toAxisY(pointA.getY(), pointA.getYRatio());
    double cx = toAxisX(pointC.getX(), pointC.getXRatio());
    double cy = toAxisY(pointC.getY(), pointC.getYRatio());
    double targetX = coords.toPixelX(getStickMode(), pX);
    double targetY = coords.toPixelY(getValueMode(), pY);
    // Projection calculation.
    double dx = cx - ax;
    double dy = cy - ay;
    double dist_AC = Math.sqrt(dx * dx + dy * dy);
    if (dist_AC < 1) return;
    // Direction from A to target
    double tx = targetX - ax;
    double ty = targetY - ay;
    double dist_AT = Math.sqrt(tx * tx + ty * ty);
    if (dist_AT < 1) return;
    // Unit vector from A towards target
    double ux = tx / dist_AT;
    double uy = ty / dist_AT;
    // Place B at distance AC along that direction
    double projX = ax + dist_AC * ux;
    double projY = ay + dist_AC * uy;
    // Convert back to chart values
    double newBx = coords.toScaledValue(getStickMode(), projX);
    double newBy = coords.toPercent(getValueMode(), projY);
    // Update point B
    if (!Double.isNaN(newBx)) pointB.setX(newBx);
    if (!Double.isNaN(newBy)) pointB.setY(newBy);
  }

  private void updateSectorFill() {
    ArcShape arcLsh = (ArcShape) getPrimitive("Projection_C_B");
    ArcPoint arcGround = (ArcPoint) getPrimitive("Sector_Fill");
    SensitivePoint pA = getPoint("Point_A");
    // The fill copies centre A and the arc's radius, start angle and extent, so it matches
    // whatever updateProjectionArc last computed.
    if ((arcGround != null) && (arcLsh != null)) {
      arcGround.setArc(toRatioX(pA.getX(), pA.getXRatio()),
          toRatioY(pA.getY(), pA.getYRatio()),
          arcLsh.getRadius(),
          arcLsh.getStartAngle(),
          arcLsh.getExtent());
      arcGround.toModelCoords();
    }
  }

  /**
   * The grabbed point jumps to the pointer and the other free point is re-projected so that AB and
   * AC stay equal. Moving C rescales B, while moving A or B rescales C along the direction from A
   * to C; layout and bounds are then refreshed.
   */
  @Override
  protected void beginPointDrag(SensitivePoint point, int x, int y) {
    // Conversion.
    Coordinates coords = getScale();
    double ratioX = coords.toScaledValue(getStickMode(), x);
    double ratioY = coords.toPercent(getValueMode(), y);
    if (point.getIdStr().equals("Point_C")) {
      // Update.
      point.setX(ratioX);
      point.setY(ratioY);
      // Calculate point B.
      SensitivePoint pB = getPoint("Point_B");
      projectPointB(pB.getX(), pB.getY());
    } else if (point.getIdStr().equals("Point_B")) {
      // Update.
      point.setX(ratioX);
      point.setY(ratioY);
      // Calculate point C.
      SensitivePoint pC = getPoint("Point_C");
      projectPointC(pC.getX(), pC.getY());
    } else if (point.getIdStr().equals("Point_A")) {
      // Update.
      point.setX(ratioX);
      point.setY(ratioY);
      // Calculate point C.
      SensitivePoint pC = getPoint("Point_C");
      projectPointC(pC.getX(), pC.getY());
    }
    // Update layout.
    updatePointLayout();
    // Mark bounds.
    invalidateBounds();
  }

  @Override
  public void updateBounds(Graphics g) {
    // C is snapped back to distance AB from A each time bounds are rebuilt, before the layout is
    // written, so the equal-distance rule is restored on every pass.
    SensitivePoint pC = getPoint("Point_C");
    projectPointC(pC.getX(), pC.getY());
    updatePointLayout();
    super.updateBounds(g);
  }

  @Override
  protected void onPropertyChanged(Property property) {
    String name = property.getName();
    // Line settings go to both lines and to the arc, whose matching properties are named Arc
    // Color, Arc Style and Arc Weight; these three settings are not passed to the base class.
    if ("Line Color".equals(name)) {
      Object value = property.getValue();
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.getProperties().getProperty(name).setValue(value);
      line = (LineShape) getPrimitive("Line_A_C");
      line.getProperties().getProperty(name).setValue(value);
      ArcShape arc = (ArcShape) getPrimitive("Projection_C_B");
      arc.getProperties().getProperty("Arc Color").setValue(value);
      // Update view.
      invalidateBounds();
    } else if ("Line Style".equals(name)) {
      Object value = property.getValue();
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.getProperties().getProperty(name).setValue(value);
      line = (LineShape) getPrimitive("Line_A_C");
      line.getProperties().getProperty(name).setValue(value);
      ArcShape arc = (ArcShape) getPrimitive("Projection_C_B");
      arc.getProperties().getProperty("Arc Style").setValue(value);
      // Update view.
      invalidateBounds();
    } else if ("Line Weight".equals(name)) {
      Object value = property.getValue();
      LineShape line = (LineShape) getPrimitive("Line_A_B");
      line.getProperties().getProperty(name).setValue(value);
      line = (LineShape) getPrimitive("Line_A_C");
      line.getProperties().getProperty(name).setValue(value);
      ArcShape arc = (ArcShape) getPrimitive("Projection_C_B");
      arc.getProperties().getProperty("Arc Weight").setValue(value);
      // Update view.
      invalidateBounds();
    } else if ("Background Transparency".equals(name) ||
        "Fill Color".equals(name) ||
        "Fill Background".equals(name)) {
      // Fill settings reach only the sector fill, where Fill Color is stored as Arc Fill Color; if
      // the fill primitive is missing, the copy is skipped.
      Object value = property.getValue();
      ArcPoint shape = (ArcPoint) getPrimitive("Sector_Fill");
      if (shape != null) {
        if ("Fill Background".equals(name)) {
          Property fillProp = shape.getProperties().getProperty("Fill Background");
          fillProp.setValue(value);
        } else if ("Fill Color".equals(name)) {
          Property colorProp = shape.getProperties().getProperty("Arc Fill Color");
          colorProp.setValue(value);
        } else if ("Background Transparency".equals(name)) {
          Property transProp = shape.getProperties().getProperty("Background Transparency");
          transProp.setValue(value);
        }
      }
      // Update view.
      invalidateBounds();
    } else {
      // Any other property, including those declared by the base class, is left to the inherited
      // handling.
      super.onPropertyChanged(property);
    }
  }

}
