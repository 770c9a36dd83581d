/*
 * A chart drawing tool that draws a trend line from a start point to a stop point, plus two fan
 * lines that leave the same start and end at heights set by percentages of the trend line's
 * vertical rise, with optional flat level lines reaching past the stop. While the mode is 2, the
 * mouse handlers place the start point and then drag the stop point. beginPointDrag moves a point
 * and calls updatePointLayout, which lays out the fan, then ensurePointIndex for the flat levels
 * and updateLabels for the price labels. updatePrimitiveLayout works the other way, copying the
 * trend line back into the points and prices. The updating flag keeps the price properties and the
 * points from feeding changes back into each other.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FallbackFont;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.SpeedResistancePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class SpeedResistanceFan extends MultiPointTool {
	/**
	 * True only while syncPricesFromPoints writes the Up Price and Down Price properties, so
	 * onPropertyChanged ignores those writes instead of moving the points again.
	 */
	private boolean updating = false;
	/**
	 * Set to true when the first mouse press places the start point, and not cleared anywhere in
	 * this class.
	 */
	private boolean startPlaced;
	/**
	 * Set to true once the stop point is placed, by a second press or by a drag end far enough
	 * from the start; nothing in this class clears it.
	 */
	private boolean stopPlaced;

	public SpeedResistanceFan(String text, ChartContainer container) {
		super(text, container);
	}

	@Override
	protected void createPrimitives() {
		// Primitives are found later by these names through getPrimitive, so a name changed here
		// must change at every lookup too.
		addPrimitive(new LineShape(this, "Trend Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Up Price", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Down Price", getStickMode(), getValueMode()));
		// Horizontal Levels
		addPrimitive(new LineShape(this, "Trend Line Horizontal", getStickMode(), getValueMode()));
		// Speed Resistance Levels
		addPrimitive(new LineShape(this, "First Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "First Line Text", getStickMode(), getValueMode()));
		addPrimitive(new LineShape(this, "First Line Horizontal", getStickMode(), getValueMode()));
		addPrimitive(new LineShape(this, "Second Line", getStickMode(), getValueMode()));
		addPrimitive(new TextShape(this, "Second Line Text", getStickMode(), getValueMode()));
		addPrimitive(new LineShape(this, "Second Line Horizontal", getStickMode(), getValueMode()));
	}

	@Override
	protected void createPoints() {
		// The two ends of the trend line are handled points; the third point is the handle that
		// sets how far the horizontal levels reach.
		addPoint((SensitivePoint) new HandledPoint(this, "Start Point", getStickMode(), getValueMode()));
		addPoint((SensitivePoint) new HandledPoint(this, "Stop Point", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this,
				"Stop Point Horizontal Levels", getStickMode(), getValueMode()));
	}

	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new SpeedResistancePropertiesDialog(
			Messages.getMessage("Charts", "Speed Resistance Fan Properties"),
			getProperties());
	}

	/**
	 * Horizontal distance in x units from the trend line's end to where the level lines stop. It
	 * is NaN until a drag of the levels handle or ensurePointIndex sets it.
	 */
	private double levelSpacing = Double.NaN;

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		if (getMode() == 2) {
			// The pixel y is snapped before it is converted, so the start point lies on the grid.
			y = snapToGrid(y);
			String xType = getStickMode(), yType = getValueMode();
			Coordinates c = getScale();
			double vX = c.toScaledValue(xType, x), vY = c.toPercent(yType, y);
			if(!this.startPlaced) {
				SensitivePoint startPoint = getPoint("Start Point");
				SensitivePoint stopPoint = getPoint("Stop Point");
				startPoint.setX(vX);
				startPoint.setY(vY);
				stopPoint.setX(vX);
				stopPoint.setY(vY);
				// Start and stop sit on the same spot here, so the bounds begin as a zero-size box
				// at the press.
				setBoundsFromCorners(x, y, x, y);
				setCursorType(Cursor.CROSSHAIR_CURSOR);
				startPlaced = true;
			} else if(!this.stopPlaced) {
				// A second press while the stop is still unplaced fixes the stop at the press and
				// leaves mode 2 by switching to mode 1.
				beginPointDrag(getPoint("Stop Point"), x, y);
				invalidateBounds();
				setMode((byte) 1);
				setCursorType(Cursor.DEFAULT_CURSOR);
				stopPlaced = true;
			}
			return true;
		}
		return super.handleMouseDragStart(x, y);
	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() == 2) {
			String xType = getStickMode(), yType = getValueMode();
			Coordinates c = getScale();
			double vX = c.toScaledValue(xType, x), vY = c.toPercent(yType, y);
			SensitivePoint startPoint = getPoint("Start Point");
			SensitivePoint stopPoint = getPoint("Stop Point");
			// The 5 is compared in scaled x and percent y units, not pixels. A release that close
			// to the start is ignored and leaves the stop unplaced, so later moves keep dragging
			// it.
			if(Math.abs(startPoint.getX() - vX) < 5 &&
					Math.abs(startPoint.getY() - vY) < 5) {
				return true;
			}
			if(!this.stopPlaced) {
				beginPointDrag(stopPoint, x, y);
				invalidateBounds();
				setMode((byte) 1);
				setCursorType(Cursor.DEFAULT_CURSOR);
				stopPlaced = true;
			}
			return true;
		}
		return super.handleMouseDragEnd(x, y);
	}

	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() == 2) {
			// Between the first press and the stop being placed, moves and drags carry the stop
			// point along with the cursor.
			if(this.startPlaced && !this.stopPlaced) {
				beginPointDrag(getPoint("Stop Point"), x, y);
				invalidateBounds();
			}
			return true;
		}
		return super.handleMouseDragMove(x, y);
	}

	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() == 2) {
			if(this.startPlaced && !this.stopPlaced) {
				beginPointDrag(getPoint("Stop Point"), x, y);
				invalidateBounds();
			}
			return true;
		}
		return super.handleMouseMoved(x, y);
	}

	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		String xType = getStickMode(), yType = getValueMode();
		Coordinates c = getScale();
		double vX = c.toScaledValue(xType, x), vY = c.toPercent(yType, y);
		// The levels handle only changes x, and cannot cross back over the trend line's end. By
		// operator precedence the test is (start<end and vX<end) or (start>end and vX>end).
		// Example: start 10, end 50, vX 40 clamps to 50, giving spacing 0; vX 70 gives spacing 20.
		if(point.getIdStr().equals("Stop Point Horizontal Levels")) {
			LineShape trendLine = (LineShape)getPrimitive("Trend Line");
			if((trendLine.getStartX() < trendLine.getEndX()) &&
					(vX < trendLine.getEndX()) || (trendLine.getStartX() > trendLine.getEndX()) &&
					(vX > trendLine.getEndX())) {
				vX = trendLine.getEndX();
			}
			this.levelSpacing = Math.abs(trendLine.getEndX() - vX);
			point.setX(vX);
		}
		else {
			// Every other point has its y rounded to the nearest multiple of the unit size.
			// Example: unit 0.25 and vY 10.37 give round(41.48)=41, so vY becomes 10.25.
			vY = Math.round(vY / getScale().getUnitSize()) *
					getScale().getUnitSize();
			point.setX(vX);
			point.setY(vY);
		}
		updatePointLayout();
	}

	@Override
	protected void beginPrimitiveDrag(ChartElement primitive, int x, int y) {
		// Dragging whole primitives snaps y the same way as placing points does.
		super.beginPrimitiveDrag(primitive, x, snapToGrid(y));
	}

	@Override
	protected void clearDragOrigin(ChartElement primitive, int x, int y) {
		super.clearDragOrigin(primitive, x, snapToGrid(y));
	}

	@Override
	protected void dragPrimitive(ChartElement primitive, int x, int y) {
		super.dragPrimitive(primitive, x, snapToGrid(y));
	}

	@Override
	public void resetHover() {
	}

	@Override
	public void dragTo(int mode, double x, double y) {
	}

	@Override
	public void render(TooltipSettings settings, CharMapper dataSource) {
	}

	@Override
	public void setSelected(boolean selected) {
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public void onPointAdded(HandledPoint point) {
		// A new point changes the layout, so the lines are rebuilt and the bounds dropped for
		// recomputation.
		updatePointLayout();
		invalidateBounds();
	}

	@Override
	public void onPointRemoved(HandledPoint point) {
	}

	@Override
	public void updatePointLayout() {
		LineShape trendLine = (LineShape)getPrimitive("Trend Line");
		LineShape line1 = (LineShape)getPrimitive("First Line");
		LineShape line2 = (LineShape)getPrimitive("Second Line");
		SensitivePoint startPoint = getPoint("Start Point");
		SensitivePoint stopPoint = getPoint("Stop Point");
		// Each point's coordinates pass through toRatioX/toRatioY with that point's own ratio
		// before being used as line ends.
		double startX = toRatioX(startPoint.getX(), startPoint.getXRatio());
		double startY = toRatioY(startPoint.getY(), startPoint.getYRatio());
		double stopX = toRatioX(stopPoint.getX(), stopPoint.getXRatio());
		double stopY = toRatioY(stopPoint.getY(), stopPoint.getYRatio());
		trendLine.setStartX(startX);
		trendLine.setStartY(startY);
		trendLine.setEndX(stopX);
		trendLine.setEndY(stopY);
		// r is the signed vertical rise of the trend line, and each fan line ends that fraction of
		// r back from the stop.
		double r = (stopY - startY);
		Double line1Percentage= (Double)this.getProperties().getProperty("First Line Percentage").getValue();
		line1.setStartX(startX);
		line1.setStartY(startY);
		line1.setEndX(stopX);
		// Example: startY 10, stopY 40, r 30, 66.66 percent gives 40 - 19.998 = 20.002. The 33.33
		// default for the second line gives 30.001.
		line1.setEndY(stopY - ((line1Percentage.doubleValue() / 100.) * r));
		Double line2Percentage = (Double)this.getProperties().getProperty("Second Line Percentage").getValue();
		line2.setStartX(startX);
		line2.setStartY(startY);
		line2.setEndX(stopX);
		line2.setEndY(stopY - ((line2Percentage.doubleValue() / 100.) * r));
		// The level lines start at the fan line ends set above and the labels read those ends, so
		// these two calls must come after the fan is laid out.
		ensurePointIndex();
		updateLabels();
	}

	@Override
	protected void applyColor(PropertyContainer container, Color color) {
		Color c1 = Color.WHITE;
		Color c2 = Color.WHITE;
		// On a bright colour both lines become white; otherwise the fan lines turn red and the
		// trend line an adjusted blue.
		if(!ColorUtil.isBright(color)) {
			c1 = Color.red;
			c2 = ColorUtil.chooseAdjustedColor(Color.BLUE);
		}
		container.getProperty("Speed Resistance Line Color").setValue(c1);
		container.getProperty("Trend Line Color").setValue(c2);
	}

	@Override
	public void updatePrimitiveLayout() {
		LineShape trendLine = (LineShape)getPrimitive("Trend Line");
		SensitivePoint p1 = getPoint("Start Point");
		SensitivePoint p2 = getPoint("Stop Point");
		// This goes in the reverse direction from updatePointLayout: the trend line's ends, after
		// being moved as a primitive, become the point positions.
		p1.setX(trendLine.getStartX());
		p1.setY(trendLine.getStartY());
		p2.setX(trendLine.getEndX());
		p2.setY(trendLine.getEndY());
		// The levels handle is placed again and the new point heights are written into the price
		// properties.
		updateStopLevel();
		syncPricesFromPoints();
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);
		// Every property below gets the same handler as change listener, so each change reaches
		// onPropertyChanged.
		PropertyListener listener = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();
		Property p = factory.colorProperty("Trend Line Color", Color.WHITE);
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		p = factory.intProperty("Trend Line Weight", 1, 1, 5);
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		// Both style properties share these choices. elements() is called for each one because an
		// Enumeration can be read only once.
		Vector values = new Vector(2);
		values.addElement(Messages.getMessage("Charts", "Continuous"));
		values.addElement(Messages.getMessage("Charts", "Interrupted"));
		p = factory.stringProperty("Trend Line Style", "Continuous", values.elements());
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		p = factory.colorProperty("Speed Resistance Line Color", Color.WHITE);
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		p = factory.intProperty("Speed Resistance Line Weight", 1, 1, 5);
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		p = factory.stringProperty("Speed Resistance Line Style", "Interrupted", values.elements());
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		// Values above 100 move a fan line's end past the start's height. Example: 200 percent
		// gives stopY - 2r = startY - r.
		p = factory.doubleProperty("First Line Percentage", 66.66,  0, 1000);
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		p = factory.doubleProperty("Second Line Percentage", 33.33,  0, 1000);
		p.addChangeListener(getPropertyHandler());
		visitor.visit(p);
		factory = PropertyFactory.getInstance();
		// The prices start at 0 with the scale's unit and unit size, and syncPricesFromPoints
		// fills them from the points.
		p = factory.priceProperty("Up Price",
				getScale().getUnit(), getScale().getUnitSize(), 0.);
		p.addChangeListener(listener);
		visitor.visit(p);
		p = factory.priceProperty("Down Price",
				getScale().getUnit(), getScale().getUnitSize(), 0.);
		p.addChangeListener(listener);
		visitor.visit(p);
		// Horizontal Levels
		p = factory.radioProperty("Horizontal Levels", "OFF");
		p.addChangeListener(listener);
		visitor.visit(p);
	}

	@Override
	protected void onPropertyChanged(Property property) {
		String name = property.getName();
		// A percentage change moves the fan line ends, so the whole layout is rebuilt.
		if(name.equals("First Line Percentage") ||
				name.equals("Second Line Percentage")) {
			updatePointLayout();
			invalidateBounds();
		}
		else if(!updating && name.equals("Up Price")) {
			// The price value is written straight into the point's y, then the lines and labels
			// follow from the points.
			getPoint("Start Point").setY(((Double)getProperties().getProperty("Up Price").getValue()).doubleValue());
			updatePointLayout();
			invalidateBounds();
		}
		else if(!updating && name.equals("Down Price")) {
			getPoint("Stop Point").setY(((Double)getProperties().getProperty("Down Price").getValue()).doubleValue());
			updatePointLayout();
			invalidateBounds();
		}
		else if(name.equals("Trend Line Color") ||
				name.equals("Trend Line Weight") ||
				name.equals("Trend Line Style")) {
			LineShape trendLine = (LineShape)getPrimitive("Trend Line");
			LineShape trendLineH = (LineShape)getPrimitive("Trend Line Horizontal");
			// mapLineProperty turns the family name into the generic name LineShape uses, so the
			// diagonal and horizontal trend lines always share one style.
			trendLine.getProperties().setProperty(mapLineProperty(name), property);
			trendLineH.getProperties().setProperty(mapLineProperty(name), property);
			// The Up Price and Down Price labels take the trend line's colour and boldness.
			updateLabel(property, "Up Price", "Trend Line Color", "Trend Line Weight", "Trend Line Style");
			updateLabel(property, "Down Price", "Trend Line Color", "Trend Line Weight", "Trend Line Style");
			syncPricesFromPoints();
		}
		else if(name.equals("Speed Resistance Line Color") ||
				name.equals("Speed Resistance Line Weight") ||
				name.equals("Speed Resistance Line Style")) {
			LineShape line1 = (LineShape)getPrimitive("First Line");
			// The fan line style applies to both fan lines, their horizontal levels and their
			// labels.
			LineShape line1H = (LineShape)getPrimitive("First Line Horizontal");
			line1.getProperties().setProperty(mapLineProperty(name), property);
			line1H.getProperties().setProperty(mapLineProperty(name), property);
			updateLabel(property, "First Line Text", "Speed Resistance Line Color", "Speed Resistance Line Weight", "Speed Resistance Line Style");
			LineShape line2 = (LineShape)getPrimitive("Second Line");
			LineShape line2H = (LineShape)getPrimitive("Second Line Horizontal");
			line2.getProperties().setProperty(mapLineProperty(name), property);
			line2H.getProperties().setProperty(mapLineProperty(name), property);
			updateLabel(property, "Second Line Text", "Speed Resistance Line Color", "Speed Resistance Line Weight", "Speed Resistance Line Style");
		}
		else if(name.equals("Horizontal Levels")) {
			// Showing or hiding the levels also places them again, so they match the current trend
			// line.
			setHorizontalLevelsVisible(property.getValue().equals("ON"));
			ensurePointIndex();
		}
		else {
			super.onPropertyChanged(property);
		}
	}

	private void setHorizontalLevelsVisible(boolean visible) {
		LineShape trendLine = (LineShape)getPrimitive("Trend Line");
		LineShape line1H = (LineShape)getPrimitive("First Line Horizontal");
		LineShape line2H = (LineShape)getPrimitive("Second Line Horizontal");
		LineShape trendLineH = (LineShape)getPrimitive("Trend Line Horizontal");
		SensitivePoint stopPointHL = this.getPoint(
				"Stop Point Horizontal Levels");
		line1H.setVisible(visible);
		line2H.setVisible(visible);
		trendLineH.setVisible(visible);
		// A locked handle while hidden keeps the levels from being dragged when they are not
		// shown.
		stopPointHL.setLocked(!visible);
		// If no spacing exists yet, the handle starts at the trend line's end, so ensurePointIndex
		// takes its spacing from there.
		if(Double.isNaN(this.levelSpacing)) {
			stopPointHL.setX(trendLine.getEndX());
		}
	}

	/**
	 * Each level line runs flat from the end of its diagonal to a shared levelStopX, which lies
	 * levelSpacing beyond the trend end, away from the start.
	 */
	private void ensurePointIndex() {
		LineShape trendLine = (LineShape)getPrimitive("Trend Line");
		LineShape line1 = (LineShape)getPrimitive("First Line");
		LineShape line2 = (LineShape)getPrimitive("Second Line");
		double trendStartX = toRatioX(trendLine.getStartX(), trendLine.getStartXRatio());
		double trendEndX = toRatioX(trendLine.getEndX(), trendLine.getEndXRatio());
		double trendEndY = toRatioY(trendLine.getEndY(), trendLine.getEndYRatio());
		double line1EndX = toRatioX(line1.getEndX(), line1.getEndXRatio());
		double line1EndY = toRatioY(line1.getEndY(), line1.getEndYRatio());
		double line2EndX = toRatioX(line2.getEndX(), line2.getEndXRatio());
		double line2EndY = toRatioY(line2.getEndY(), line2.getEndYRatio());
		LineShape trendLineHLevels = (LineShape)getPrimitive(
				"Trend Line Horizontal");
		LineShape line1HLevels = (LineShape)getPrimitive(
				"First Line Horizontal");
		LineShape line2HLevels = (LineShape)getPrimitive(
				"Second Line Horizontal");
		double levelStopX = 0;
		// The first layout with no spacing takes it from the handle's current x.
		if(Double.isNaN(this.levelSpacing)) {
			SensitivePoint stopPointHL = getPoint(
					"Stop Point Horizontal Levels");
			this.levelSpacing = Math.abs(
					trendEndX - toRatioX(stopPointHL.getX(), stopPointHL.getXRatio()));
		}
		// Example: start 10, end 50, spacing 20 gives 70; a line drawn right to left, start 60 and
		// end 50, gives 30.
		if(trendStartX > trendEndX) {
			levelStopX = trendEndX - this.levelSpacing;
		}
		else {
			levelStopX = trendEndX + this.levelSpacing;
		}
		trendLineHLevels.setStartX(trendEndX);
		trendLineHLevels.setStartY(trendEndY);
		trendLineHLevels.setEndX(levelStopX);
		trendLineHLevels.setEndY(trendEndY);
		line1HLevels.setStartX(line1EndX);
		line1HLevels.setStartY(line1EndY);
		line1HLevels.setEndX(levelStopX);
		line1HLevels.setEndY(line1EndY);
		line2HLevels.setStartX(line2EndX);
		line2HLevels.setStartY(line2EndY);
		line2HLevels.setEndX(levelStopX);
		line2HLevels.setEndY(line2EndY);
		updateStopLevel();
	}

	/**
	 * Places the stop point for Horizontal Levels at the end of the
	 * horizontal trend line, 20 pixels lower when it overlaps the stop point.
	 */
	private void updateStopLevel() {
		LineShape trendLine = (LineShape)getPrimitive("Trend Line");
		LineShape lineH = (LineShape)getPrimitive("Trend Line Horizontal");
		SensitivePoint stopPoint = getPoint("Stop Point");
		SensitivePoint stopPointHL = getPoint(
				"Stop Point Horizontal Levels");
		Coordinates layout = getScale();
		String yType = getValueMode();
		double pY = trendLine.getEndY();
		// The offset is worked out in pixels and converted back, so it is the same on screen at
		// any price scale. When the two handles do not overlap, y stays at the trend line's end.
		if(stopPoint.getHitBounds().intersects(stopPointHL.getHitBounds())) {
			pY = layout.toPercent(yType, layout.toPixelY(yType, pY) + 20.0);
		}
		// The x comes from the horizontal trend line's end, which ensurePointIndex set to
		// levelStopX.
		stopPointHL.setX(lineH.getEndX());
		stopPointHL.setY(pY);
	}

	private void updateLabel(Property property, String text,
			String cProperty, String wProperty, String sProperty) {
		String name = property.getName();
		// Only a colour or weight change alters the label; any other property name leaves it as it
		// is.
		if(name.equals(cProperty)) {
			((TextLabel)getPrimitive(text)).getProperties().getProperty(
					"Text Color").setValue(property.getValue());
		}
		else if(name.equals(wProperty)) {
			boolean bold = false;
			// Weights 2 to 5 make the label bold; weight 1 leaves it plain.
			if(((Integer)property.getValue()).intValue() > 1) {
				bold = true;
			}
			((TextLabel)getPrimitive(text)).setBold(bold);
		}
	}

	private String mapLineProperty(String property) {
		String name = property;
		// Both line families map to the same generic names; any other name is returned unchanged.
		if(property.equals("Trend Line Color") ||
				property.equals("Speed Resistance Line Color")) {
			name = "Line Color";
		}
		else if(property.equals("Trend Line Weight") ||
				property.equals("Speed Resistance Line Weight")) {
			name = "Line Weight";
		}
		else if(property.equals("Trend Line Style") ||
				property.equals("Speed Resistance Line Style")) {
			name = "Line Style";
		}
		return name;
	}

	@Override
	public void applyProperties(PropertyContainer properties) {
		// The prices and levels toggle belong to this drawing. They are saved before the incoming
		// properties are applied and restored afterwards, so those values never take the incoming
		// container's values.
		Object oldDown = getProperties().getProperty("Down Price").getValue();
		Object oldUp = getProperties().getProperty("Up Price").getValue();
		Object oldLevels = getProperties().getProperty("Horizontal Levels").getValue();
		super.applyProperties(properties);
		getProperties().getProperty("Down Price").setValue(oldDown);
		getProperties().getProperty("Up Price").setValue(oldUp);
		getProperties().getProperty("Horizontal Levels").setValue(oldLevels);
	}

	private void updateLabels() {
		// Up Price is labelled at the trend line's end and Down Price, as the reversed case, at
		// its start.
		updateLabelPosition("Trend Line", "Up Price", false);
		updateLabelPosition("Trend Line", "Down Price", true);
		updateLabelPosition("First Line", "First Line Text", false);
		updateLabelPosition("Second Line", "Second Line Text", false);
	}

	private void updateLabelPosition(String line, String label,
			boolean reversed) {
		try {
			LineShape l = (LineShape)getPrimitive(line);
			TextLabel labelShape = (TextLabel)getPrimitive(label);
			String xType = getStickMode(), yType = getValueMode();
			Coordinates c = getScale();
			Font font = this.getFont();
			// Without a font the label is treated as 3 by 3 pixels. Otherwise it is measured on
			// the formatted end price.
			int width = 3, height = 3;
			if(font != null) {
				FontMetrics fm = FallbackFont.getMetrics(getFont());
				width = fm.stringWidth(c.format(l.getEndY()));
				height = fm.getHeight();
			}
			double y = 0, x = 0, lX = 0, rY = 0, price = 0;
			// In the reversed case the text is 5 pixels above the start when the start value is
			// higher than the end, and a full text height below it otherwise.
			if(reversed) {
				x = l.getStartX();
				price = l.getStartY();
				x = c.toPixelX(xType, x);
				if(l.getStartY() > l.getEndY()) {
					y = c.toPixelY(yType, l.getStartY()) - 5;
				}
				else {
					y = c.toPixelY(yType, l.getStartY()) + height;
				}
			} else {
				x = l.getEndX();
				price = l.getEndY();
				y = c.toPixelY(yType, price) - 3;
				// For a line drawn right to left, the text is moved left by its own width so it
				// sits outside the line's end.
				if(l.getStartX() > l.getEndX()) {
					x = c.toPixelX(xType, x) - width;
				} else {
					x = c.toPixelX(xType, x);
				}
			}
			// The pixel position is turned back into scaled and percent values because the label
			// is stored in chart coordinates.
			rY = c.toPercent(yType, y);
			lX = c.toScaledValue(xType, x);
			labelShape.setText(c.format(price));
			labelShape.setX(lX);
			labelShape.setY(rY);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(),
			"Update text position");
		}
	}

	private void syncPricesFromPoints() {
		this.updating = true;
		SensitivePoint startPoint = getPoint("Start Point");
		SensitivePoint stopPoint = getPoint("Stop Point");
		Property startP = getProperties().getProperty("Up Price");
		Property stopP = getProperties().getProperty("Down Price");
		Double startPValue = (Double)startP.getValue();
		Double stopPValue = (Double)stopP.getValue();
		double startPY = startPoint.getY();
		double stopPY = stopPoint.getY();
		// Double.compare writes only real changes. It also treats NaN as equal to itself, so a NaN
		// price is not rewritten.
		if(Double.compare(startPValue.doubleValue(), startPY) != 0) {
			startP.setValue(new Double(startPY));
		}
		if(Double.compare(stopPValue.doubleValue(), stopPY) != 0) {
			stopP.setValue(new Double(stopPY));
		}
		this.updating = false;
	}

	@Override
	public void updateBounds(Graphics graphic) {
		// Prices are synced first and labels placed before the levels handle. The superclass then
		// computes bounds from the updated shapes.
		syncPricesFromPoints();
		updateLabels();
		updateStopLevel();
		super.updateBounds(graphic);
	}

	@Override
	public void refreshLayout() {
	}
}
