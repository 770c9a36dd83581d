/*
 * Draws a translucent box of key/value text rows whose default position is just off the midpoint
 * of the parent's "Line" primitive. addInfo fills the map and grows the measured widths, drawShape
 * turns the line, anchor and widths into pixel geometry through placeBox, and draw and hitTest
 * then use the stored rectangles. Text is measured only after setFont supplies metrics. The drag
 * methods and translate move the anchor and the stored offset together, so in mode 1 the box can
 * follow the line at the same distance.
 */
package CVS.chart.drawing;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InfoBox extends ChartElement {

    /**
     * Bottom-left corner of the box in chart value units; its ratios are used when converting to
     * pixels.
     */
    private PrimitivePoint anchor = new PrimitivePoint(getCoordinates());
    private Stroke stroke;
    private Rectangle2D boxRect = new Rectangle2D.Double(),
            borderRect = new Rectangle2D.Double();
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * keyWidth is the widest non-empty key in pixels; boxWidth is built up by addInfo and zeroed
     * after each layout pass.
     */
    private int keyWidth, valueOffset, boxHeight, boxWidth, boxX, boxY;
    /**
     * lastX/lastY hold the previous drag position in anchor units, or NaN outside a drag;
     * offsetX/offsetY hold the anchor's distance from its line-derived default.
     */
    private double lastX, lastY, offsetX, offsetY;
    private boolean enabled, interactive;
    private boolean dragging;
    /**
     * A HashMap, so rows are drawn in hash order, not insertion order.
     */
    private HashMap info;
    
    public InfoBox(AbstractPrimitive parent, String key, String boxLineKey, String displayName, boolean interactive) {
	super(parent, key, boxLineKey, displayName);
	stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	info = new HashMap();
	enabled = true;
	this.interactive = interactive;
    }

    @Override
    protected void addProperties(PropertyVisitor visitor) {
	PropertyFactory factory = PropertyFactory.getInstance();
	
        visitor.visit(factory.boolProperty("Draw Box", true));
	visitor.visit(factory.colorProperty("Draw Color", Color.GRAY));
	visitor.visit(factory.intProperty("Box Transparency", 20, 0, 100));
	visitor.visit(factory.colorProperty("Text Color", Color.BLACK));
    }

    @Override
    public void onPropertyChanged(Property property) {}

    @Override
    public void drawShape(Graphics graphics) {
	AbstractPrimitive primitive = getChart();
	if (primitive == null) {
	    return;
	}
	
	try {
	    // A missing or non-LineShape "Line" primitive throws here, and the catch below reports it.
	    LineShape line = (LineShape) primitive.getPrimitive("Line");
	    String yKey = getYMode();
	    String xKey = getXMode();
	    Coordinates coords = getCoordinates();
	    AbstractPrimitive current = getChart();
	    // Get screen coordinates.
	    double x1 = current.toAxisX(line.getStartX(), line.getStartXRatio());
	    double x2 = current.toAxisX(line.getEndX(), line.getEndXRatio());
	    double y1 = current.toAxisY(line.getStartY(), line.getStartYRatio());
	    double y2 = current.toAxisY(line.getEndY(), line.getEndYRatio());
	    // Get center of line.
	    x1 = (x1 + x2) / 2.0;
	    y1 = (y1 + y2) / 2.0;
	    // Default anchor is 50 px right of the midpoint and boxHeight px lower, so the box top
	    // lines up with the midpoint; boxHeight here is still the previous pass's value.
	    x2 = coords.toScaledValue(xKey, x1 + 50);
	    y2 = coords.toPercent(yKey, y1 + boxHeight);
	    // Mode 2 snaps to the default; mode 1 outside a drag re-applies the saved offset only when
	    // positioning moves with the chart; every other case records the current offset instead.
	    if (primitive.getMode() == 2) {
		anchor.setY(y2);
		anchor.setX(x2);
	    } else if (!isDragging() && primitive.getMode() == 1) {
		if (getChart().getPositioningSettings().isMoveWithChart()) {
		    anchor.setY(y2 + offsetY);
		    anchor.setX(x2 + offsetX);
		}
	    } else {
		offsetX = anchor.getX() - x2;
		offsetY = anchor.getY() - y2;
	    }
	    x1 = current.toAxisX(anchor.getX(), anchor.getXRatio());
	    y1 = current.toAxisY(anchor.getY(), anchor.getYRatio());
	    // The value column starts one font size past the widest key, e.g. keyWidth 60 and size 12
	    // give 72; with no measured keys the values share the key column.
	    valueOffset = keyWidth == 0 ? 0 : keyWidth + font.getSize();
	    if (font != null) {
		// Pads two font sizes, or three with a key column, e.g. 120 + 36 = 156; height is rows ×
		// line height plus half a size, e.g. 3 × 15 + 6 = 51.
		boxWidth += font.getSize() * (valueOffset == 0 ? 2 : 3);
		boxHeight = info.size() * fontMetrics.getHeight() + (font.getSize() / 2);
	    }
	    
	    placeBox((int) x1, (int) y1);
	    // Clears the width so padding is not added again on the next pass; addInfo must rebuild
	    // it.
	    boxWidth = 0;
	} catch (Throwable thr) {
	    ErrorReporter.report(thr, getClass(), "Update components bounds");
	}
    }
    
    private void placeBox(int x, int y) {
	// (x, y) is the bottom-left corner, e.g. (200, 300) with 156×51 gives a rectangle at (200,
	// 249); setBounds takes the opposite corners, not a size.
	boxRect.setRect(x, y - boxHeight, boxWidth, boxHeight);
	borderRect.setRect(x, y - boxHeight, boxWidth, boxHeight);
	setBounds(x, y - boxHeight, x + boxWidth, y);
	boxX = x;
	boxY = y - boxHeight;
    }

    @Override
    public boolean hitTest(int x, int y) {
	// Non-interactive boxes drop any hover state and never take hits.
	if (interactive) {
	    return boxRect.contains(x, y);
	} else {
	    setHovered(false);
	    return false;
	}
    }
    
    public void beginDrag(int x, int y) {
	String xKey = getXMode();
	String yKey = getYMode();
	Coordinates coords = getCoordinates();
	// Stored in the anchor's units so dragTo can add deltas straight onto the anchor.
	lastX = coords.toScaledValue(xKey, x);
	lastY = coords.toPercent(yKey, y);
	dragging = true;
    }
    
    public void endDrag(int x, int y) { 
	// dragTo depends on beginDrag having set real values here.
	lastX = lastY = Double.NaN;
	dragging = false;
    }
    
    public void dragTo(int x, int y) {
	String xKey = getXMode();
	String yKey = getYMode();
	Coordinates coords = getCoordinates();
	double x2 = coords.toScaledValue(xKey, x);
	double y2 = coords.toPercent(yKey, y);
	// translate also shifts the offsets, so the dragged position persists once drawShape
	// re-applies them.
	translate(x2 - lastX, y2 - lastY);
	lastX = x2;
	lastY = y2;
	
	refresh();
    }

    @Override
    public void draw(Graphics graphics, InteractionMode mode, Color background) {
	Graphics2D g2D = (Graphics2D) graphics;
	PropertyContainer properties = getProperties();
	Composite oldComp = g2D.getComposite();
	// The 0–100 property becomes the alpha, e.g. 20 gives 0.2.
	g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((Integer) (properties.getProperty("Box Transparency")).getValue()) / 100F));
	Stroke oldStr = g2D.getStroke();
	
	if ((Boolean) properties.getProperty("Draw Box").getValue()) {
	    g2D.setStroke(stroke);
	    Color boxColor = (Color) properties.getProperty("Draw Color").getValue();
	    if (boxColor.equals(background)) {
		// Swapped for a contrasting colour so the box stays visible on a same-coloured background.
		boxColor = ColorUtil.contrastingColor(boxColor);
	    }
	    if (mode == InteractionMode.SELECTION) {
		g2D.setColor(ChartColors.FOREGROUND);
	    } else {
		g2D.setColor(boxColor);
	    }
	    
	    //Fill
	    g2D.draw(boxRect);
	    g2D.fill(boxRect);
	    //Text
	    g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));

	    g2D.setPaint((Color) properties.getProperty("Text Color").getValue());
	    g2D.setFont(font);

	    RenderingHintsCache cache = RenderingHintsCache.getInstance();
	    Map map = cache.getHints(g2D);
	    // Text uses desktop hints; the saved hints are restored after the rows.
	    cache.setHints(g2D, cache.getDesktopHints());
	    
	    int i = 0;
	    for (Iterator iter = info.entrySet().iterator(); iter.hasNext();) {
		Map.Entry entry = (Map.Entry) iter.next();
		String key = (String) entry.getKey();
		String value = (String) entry.getValue();
		// Pre-increment places row 1's baseline one line height below the top; keys are indented
		// one font size.
		g2D.drawString(key, boxX + font.getSize(), boxY + ++i * fontMetrics.getHeight());
		g2D.drawString(value, boxX + font.getSize() + valueOffset, boxY + i * fontMetrics.getHeight());
	    }
	    
	    cache.setHints(g2D, map);
	    //Border
	    g2D.setColor(Color.GRAY);
	    g2D.draw(borderRect);
	}
	// Only stroke and composite are restored; colour, paint and font remain changed.
	g2D.setStroke(oldStr);
	g2D.setComposite(oldComp);
    }

    public void addInfo(String key, String value) {
	try {
	    // Null keys or values are ignored; a repeated key replaces its value.
	    if (key == null || value == null) {
		return;
	    }
	    info.put(key, value);
	    updateKeyWidth();
	    if (fontMetrics == null) {
		return;
	    }
	    // Width only grows, e.g. keyWidth 60 and a 40 px value give 100; without metrics nothing
	    // is measured.
	    boxWidth = Math.max(boxWidth, keyWidth + fontMetrics.stringWidth(value));
	} catch (Throwable thr) {
	    ErrorReporter.report(thr, getClass(), "Add item to info box failed");
	}
    }
    
    private void updateKeyWidth() {
	if (fontMetrics == null || info == null) {
	    return;
	}
	keyWidth = 0;
	for (Iterator iter = info.entrySet().iterator(); iter.hasNext();) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    String key = (String) entry.getKey();
	    // Empty keys do not widen the key column.
	    if (key.equals("")) {
		continue;
	    }
	    keyWidth = Math.max(keyWidth, fontMetrics.stringWidth(key));
	}
    }

    public void setFont(Font font) {
	this.font = font;
	// Widths already measured are not recomputed for the new font.
	fontMetrics = FallbackFont.getMetrics(font);
	
	refresh();
    }
    
    public void setBold(boolean bold) {
	if (font != null) {
	    if (bold) {
		// Metrics are refreshed, but no refresh call or width update follows.
		font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
	    } else {
		font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
	    }
	    fontMetrics = FallbackFont.getMetrics(font);
	}
    }

    public boolean isDragging() {
	return dragging;
    }

    public void setAnchorX(double x) {
	anchor.setX(x);
    }

    public void setAnchorY(double y) {
	anchor.setY(y);
    }
    
    public double getAnchorX() {
	return anchor.getX();
    }

    public double getAnchorY() {
	return anchor.getY();
    }

    @Override
    public void translate(double dx, double dy) {
	anchor.setX(anchor.getX() + dx);
	anchor.setY(anchor.getY() + dy);
	
	// Keeping the offsets in step keeps a moved box at its new place relative to the line.
	offsetX += dx;
	offsetY += dy;
    }

    public void applyTheme(ChartSettings2 theme) {
	ChartSettings3 drawingTheme = theme.getDrawing();
	Color textColor = drawingTheme.getColor("Information");
	Color boxColor = drawingTheme.getColor("BoxBg");
	int boxTransparency = drawingTheme.getInt("BoxTrans");
	
	// Writes into the same property names declared in addProperties.
	getProperties().getProperty("Text Color").setValue(textColor);
	getProperties().getProperty("Draw Color").setValue(boxColor);
	getProperties().getProperty("Box Transparency").setValue(Integer.valueOf(boxTransparency));
    }

    @Override
    public void toScreenCoords() {
	Coordinates coords = getCoordinates();
	// Rebuilds value coordinates from the stored ratios, leaving the ratios unchanged.
	double x = coords.pixelToValue(anchor.getXRatio());
	double y = coords.ratioToValue(anchor.getYRatio());
	anchor.setXWithoutRatio(x);
	anchor.setYWithoutRatio(y);
    }

    @Override
    public void toModelCoords() {
	Coordinates coords = getCoordinates();
	// Inverse of toScreenCoords: stores the current values as ratios.
	double xRatio = coords.valueToWidthRatio(anchor.getX());
	double yRatio = coords.valueToRatio(anchor.getY());
	anchor.setXRatio(xRatio);
	anchor.setYRatio(yRatio);
    }
}
