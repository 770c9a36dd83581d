/*
 * Extends a pitchfork drawing with three labeled extension lines, one beside each of the up,
 * middle and down lines, which take on the main drawing's properties and pass on its label events.
 * createPrimitives adds the extensions after the inherited primitives, and visitProperties then
 * copies every main property into each extension, so the extensions must already exist when
 * properties are visited. On each bounds update outside mode 2, the extensions are clipped to the
 * graphics clip rectangle from their matching lines. When the "Enable Extensions" switch is on and
 * the middle point is off the up–down midpoint, the up and down extensions are also extended
 * against the middle one.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

public class ExtendedLine extends AndrewsPitchfork {

  public ExtendedLine(String primitiveName, ChartContainer container) {
    super(primitiveName, container);
  }

  @Override
  protected void visitProperties(PropertyVisitor visitor) {
    super.visitProperties(visitor);
    // The new switch gets the same property handler from the base class as the inherited
    // properties.
    PropertyListener visibility = getPropertyHandler();
    Property prop;
    String name;
    PropertyFactory factory = PropertyFactory.getInstance();
    name = "Enable Extensions";
    // Extensions start disabled, so paint draws no end markers and updateExtensionLines extends
    // nothing until this is switched on.
    prop = factory.boolProperty(name, false);
    prop.addChangeListener(visibility);
    visitor.visit(prop);
    // Copy the main properties to the extensions.
    PropertyContainer middleProps = getPrimitive(
        "Middle Extension").getProperties();
    PropertyContainer upProps = getPrimitive(
        "Up Extension").getProperties();
    PropertyContainer downProps = getPrimitive(
        "Down Extension").getProperties();
    PropertyContainer mainProps = getProperties();
    // Each extension receives its own copy of every main property, three separate copies per name,
    // so an edit to one extension's copy does not reach the others.
    Enumeration keys = mainProps.propertyNames();
    while (keys.hasMoreElements()) {
      name = (String) keys.nextElement();
      Property src = mainProps.getProperty(name);
      Property mCopy = factory.copyProperty(src);
      Property uCopy = factory.copyProperty(src);
      Property dCopy = factory.copyProperty(src);
      middleProps.setProperty(mCopy.getName(), mCopy);
      upProps.setProperty(uCopy.getName(), uCopy);
      downProps.setProperty(dCopy.getName(), dCopy);
    }
  }

  @Override
  protected void onPropertyChanged(Property property) {
    super.onPropertyChanged(property);
    String name = property.getName();
    // Only names already held by the main container are forwarded, and the same Property object,
    // not a copy, goes into all three extensions, so after a change they share it with the main
    // drawing.
    if (getProperties().getProperty(property.getName()) != null) {
      // Share the changed property with the extensions.
      getPrimitive("Down Extension").getProperties().setProperty(name, property);
      getPrimitive("Up Extension").getProperties().setProperty(name, property);
      getPrimitive("Middle Extension").getProperties().setProperty(name, property);
    }
  }

  /**
   * The extensions are added after the inherited primitives, and every other override here looks
   * them up by these exact names.
   */
  @Override
  protected void createPrimitives() {
    // Main.
    super.createPrimitives();
    // Up extension.
    addPrimitive(new LabeledLine(this, "Up Extension",
        getStickMode(), getValueMode()));
    // Middle extension.
    addPrimitive(new LabeledLine(this, "Middle Extension",
        getStickMode(), getValueMode()));
    // Down extension.
    addPrimitive(new LabeledLine(this, "Down Extension",
        getStickMode(), getValueMode()));
  }

  @Override
  public void paint(Graphics g, InteractionMode mode, Color color) {
    super.paint(g, mode, color);
    // Draw labels.
    ((LabeledLine) getPrimitive("Up Extension")).drawLabel(g);
    ((LabeledLine) getPrimitive("Down Extension")).drawLabel(g);
    ((LabeledLine) getPrimitive("Middle Extension")).drawLabel(g);
    // Labels above are drawn in every mode, but end markers between the middle and handle points
    // only in mode 1 with extensions enabled.
    if (getMode() != 1) {
      return;
    }
    if (!isExtensionsEnabled()) {
      return;
    }
    SensitivePoint mid = getPoint("Middle Point");
    SensitivePoint handle = getPoint("Handle Point");
    ShapeUtils.drawEndMarkers(g, color, this, mid, handle);
  }

  @Override
  public void updateBounds(Graphics g) {
    // The inherited bounds update runs before the extensions are clipped from the base lines and
    // runs again after they have been moved; mode 2 skips the extension step.
    super.updateBounds(g);
    if (getMode() != 2) {
      Rectangle view = g.getClipBounds();
      updateExtensionLines(view);
    }
    super.updateBounds(g);
  }

  @Override
  public boolean isInteractive() {
    return true;
  }

  @Override
  public void resetHover() {
    super.resetHover();
    // Update extensions.
    ((LabeledLine) getPrimitive("Up Extension")).hideLabel();
    ((LabeledLine) getPrimitive("Down Extension")).hideLabel();
    ((LabeledLine) getPrimitive("Middle Extension")).hideLabel();
  }

  @Override
  public void dragTo(int pointIndex, double x, double y) {
    // Update.
    super.dragTo(pointIndex, x, y);
    // Update label.
    ((LabeledLine) getPrimitive("Up Extension")).updateLabel(pointIndex, x, y);
    ((LabeledLine) getPrimitive("Middle Extension")).updateLabel(pointIndex, x, y);
    ((LabeledLine) getPrimitive("Down Extension")).updateLabel(pointIndex, x, y);
  }

  @Override
  public void render(TooltipSettings settings, CharMapper source) {
    // Update.
    super.render(settings, source);
    // Update label.
    ((LabeledLine) getPrimitive("Up Extension")).initLabel(settings, source);
    ((LabeledLine) getPrimitive("Middle Extension")).initLabel(settings, source);
    ((LabeledLine) getPrimitive("Down Extension")).initLabel(settings, source);
  }

  @Override
  public void refreshLayout() {
    // Update.
    super.refreshLayout();
    // Dispose labels.
    ((LabeledLine) getPrimitive("Up Extension")).disposeLabel();
    ((LabeledLine) getPrimitive("Middle Extension")).disposeLabel();
    ((LabeledLine) getPrimitive("Down Extension")).disposeLabel();
  }

  /**
   * The three extension labels are turned on when selected and off otherwise; this override does
   * not call the base implementation.
   */
  @Override
  public void setSelected(boolean selected) {
    // Update label.
    ((LabeledLine) getPrimitive("Up Extension")).setLabelEnabled(selected);
    ((LabeledLine) getPrimitive("Middle Extension")).setLabelEnabled(selected);
    ((LabeledLine) getPrimitive("Down Extension")).setLabelEnabled(selected);
  }

  /**
   * Reads the switch added in visitProperties; the value is unboxed from Boolean, so the property
   * must be present and hold a non-null Boolean.
   */
  private boolean isExtensionsEnabled() {
    Property enableProp = getProperties().getProperty("Enable Extensions");
    return (Boolean) enableProp.getValue();
  }

  private void updateExtensionLines(Rectangle view) {
    // Extension lines.
    boolean fork = isExtensionsEnabled() && isMiddlePointOffset();
    LineShape middleExtension = (LineShape) getPrimitive("Middle Extension");
    ShapeUtils.clipLine(this, view,
        middleExtension,
        (LineShape) getPrimitive("Middle Line"),
        fork);
    LineShape upExtension = (LineShape) getPrimitive("Up Extension");
    ShapeUtils.clipLine(this, view,
        upExtension,
        (LineShape) getPrimitive("Up Line"),
        fork);
    LineShape downExtension = (LineShape) getPrimitive("Down Extension");
    ShapeUtils.clipLine(this, view,
        downExtension,
        (LineShape) getPrimitive("Down Line"),
        fork);
    // The up and down extensions are extended against the middle one only after all three have
    // been clipped to the view.
    if (fork) {
      ShapeUtils.extendLine(this, upExtension, middleExtension);
      ShapeUtils.extendLine(this, downExtension, middleExtension);
    }
  }

  private boolean isMiddlePointOffset() {
    SensitivePoint up = getPoint("Up Point");
    SensitivePoint down = getPoint("Down Point");
    // Example: up (0,0) and down (10,20) give a midpoint of (5,10); a middle point at exactly
    // (5,10) returns false, and any other position returns true. Double.compare tests for exact
    // equality, so even a tiny rounding difference counts as an offset.
    double forkX = (up.getX() + down.getX()) / 2;
    double forkY = (up.getY() + down.getY()) / 2;
    SensitivePoint mid = getPoint("Middle Point");
    return (Double.compare(forkX, mid.getX()) != 0) ||
        (Double.compare(forkY, mid.getY()) != 0);
  }

}
