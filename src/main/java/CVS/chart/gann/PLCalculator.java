/*
 * Draws a two-point measuring line on a chart and reports the price distance between its ends in
 * an attached info box, formatted either by the scale itself or as a money amount. In creation
 * mode (mode 2) the first press pins both ends to one snapped spot, mouse moves and drags then
 * carry the stop end, and a second press or a release away from the start fixes it and switches to
 * mode 1. Positions are held twice, in the named points and in the line and box primitives;
 * updatePointLayout copies points to primitives and updatePrimitiveLayout copies them back. In the
 * press, drag and release handlers, dragging the info box is checked before anything else.
 */
package CVS.chart.gann;

import CVS.contract.Money;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.chart.CharMapper;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.InfoBox;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Enumeration;

/**
 * P&L calculator tool - measures the distance between two price levels
 * and shows it in an info box next to the line.
 */
public class PLCalculator extends MultiPointTool {

	/**
	 * Set by the first press in creation mode; it tells the next press to place the stop end and
	 * lets move and drag events stretch the line. This class never sets it back to false.
	 */
	private boolean startPlaced;
	/**
	 * Set once the stop end is fixed; after that, creation-mode moves and drags do nothing, and
	 * further presses or releases in mode 2 just return true.
	 */
	private boolean finished;
	
	/**
	 * Constructs a new P&L calculator measurement tool
	 *
	 * @param name the name for this measurement
	 * @param chart the chart to measure on
	 */
	public PLCalculator(String name, ChartContainer chart) {
		super(name, chart);
	}

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		try{
			// The info box and its anchor point take the press first, so grabbing the box moves it
			// instead of editing the line; the box's own handleDragStart gets the first chance and
			// beginDrag is the fallback.
			InfoBox info =(InfoBox) getPrimitive("Info Box");
			SensitivePoint p = getPoint("Box Start Point");
			if ((info !=null && info.hitTest(x,y)) || p.isHovered()){
				refreshPrimitives();
				if (!info.handleDragStart(x,y)){
					info.beginDrag(x, y);
				}
				setCursorType(Cursor.MOVE_CURSOR);
				return true;
			}
			
			// Mode 2: the tool is still being created
			if (getMode() == 2){
				String stickMode = getStickMode();
				String valueMode = getValueMode();
				Coordinates coordinates = getScale();
				double quantum = coordinates.getUnitSize();
				double px = coordinates.toScaledValue(stickMode, x);
				double mvalue = coordinates.toPercent(valueMode,y);
				// Snaps the value to the nearest multiple of the unit size: with unit 0.25 and a
				// raw value of 101.37, 101.37 / 0.25 = 405.48 rounds to 405, giving 101.25.
				double v = Math.round(mvalue / quantum) * quantum;
				// First press: both points and both line ends start at the same snapped spot, so
				// the line has zero length until the mouse moves.
				if (!startPlaced){
					SensitivePoint start = getPoint("Start Point");
					SensitivePoint stop = getPoint("Stop Point");
					LineShape line = (LineShape) getPrimitive("Line");
					line.setStartX(px);
					line.setStartY(v);
					line.setEndX(px);
					line.setEndY(v);
					start.setX(px);
					start.setY(v);
					stop.setX(px);					
					stop.setY(v);
					// The snapped value is turned back into a pixel row so the initial zero-size
					// bounds sit on the snapped level rather than the raw cursor row.
					int iv = (int)Math.round(coordinates.toPixelY(valueMode, v));
					setBoundsFromCorners(x,iv,x,iv);
					setCursorType(Cursor.CROSSHAIR_CURSOR);
					startPlaced = true;
					return true;
				}
				else {
					// Second press: the stop point moves to the snapped spot, updatePointLayout
					// pushes it into the line and box, and mode 1 ends creation; the finished
					// guard makes a repeated press change nothing.
					if (!finished){
						SensitivePoint stop = getPoint("Stop Point");
						stop.setX(px);
						stop.setY(v);
						updatePointLayout();
						invalidateBounds();
						setMode((byte) 1);
						setCursorType(Cursor.DEFAULT_CURSOR);
						finished = true;
					}
					return true;
				}
			}
			return super.handleMouseDragStart(x, y);
		}catch(Throwable t){
			// Any failure is reported and the press counts as not handled.
			ErrorReporter.report(t, getClass(), "Exception during mouse presse in PLCalculator");
			return false;
		}
	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		try {
			InfoBox info = (InfoBox) getPrimitive("Info Box");
			// A box drag in progress ends here, before any creation logic; endDrag runs only if
			// the box's handleDragEnd declines.
			if (info.isDragging()){
				if (!info.handleDragEnd(x, y)){
					info.endDrag(x, y);
					setCursorType(Cursor.DEFAULT_CURSOR);
				}
				return true;
			}
			if (getMode() == 2){
				String stickMode = getStickMode();
				String valueMode = getValueMode();
				Coordinates coordinates = getScale();
				double px = coordinates.toScaledValue(stickMode, x);
				double mvalue = coordinates.toPercent(valueMode, y);
				SensitivePoint start = getPoint("Start Point");
				SensitivePoint stop = getPoint("Stop Point");
				// A release within 5 units of the start on both axes counts as a click, so
				// creation stays open and the next press places the stop end. The units are those
				// of toScaledValue and toPercent, not pixels, and y is compared unsnapped: start y
				// 100, release at 103.2 is within 5, so nothing changes.
				if ((Math.abs(start.getX() - px) < 5) &&
						(Math.abs(start.getY() - mvalue) < 5)) return true;
				// Releasing after a real drag fixes the stop end exactly as a second press would.
				if (!finished){
					double quantum = coordinates.getUnitSize();
					double v = Math.round(mvalue / quantum) * quantum;
					stop.setX(px);
					stop.setY(v);
					updatePointLayout();
					invalidateBounds();
					setMode((byte) 1);
					setCursorType(Cursor.DEFAULT_CURSOR);
					finished = true;
				}
				return true;
			}
			return super.handleMouseDragEnd(x, y);
		} catch(Throwable t){
			ErrorReporter.report(t, getClass(), "Exception during mouse release in PLCalculator");
			return false;
		}
	}

	@Override
	public boolean handleMouseDragMove(int x, int y) {
		try {
			InfoBox info = (InfoBox) getPrimitive("Info Box");
			if (info.isDragging()){
				if (!info.handleDrag(x, y)){
					info.dragTo(x, y);
				}
				return true;
			}			
			if (getMode() == 2){
				// Before the first press there is nothing to stretch and after finishing the line
				// is fixed, so creation-mode drags are swallowed in both cases.
				if (!startPlaced || finished) return true;
				String stickMode = getStickMode();
				String valueMode = getValueMode();
				Coordinates coordinates = getScale();
				double quantum = coordinates.getUnitSize();
				double px = coordinates.toScaledValue(stickMode, x);
				double mvalue = coordinates.toPercent(valueMode,y);
				double v = Math.round(mvalue / quantum) * quantum;
				int iv = (int)Math.round(coordinates.toPixelY(valueMode, v));
				SensitivePoint stop = getPoint("Stop Point");
				LineShape line = (LineShape) getPrimitive("Line");
				line.setEndX(px);
				line.setEndY(v);
				stop = getPoint("Stop Point");
				stop.setX(px);
				stop.setY(v);
				// beginPointDrag recomputes the stop position from x and the snapped pixel row iv,
				// then updatePointLayout rewrites the line end from the point; invalidateBounds
				// makes bounds and label recompute.
				beginPointDrag(stop, x, iv);
				invalidateBounds();
				return true;
			}
			return super.handleMouseDragMove(x, y);
		}catch(Throwable t){
			ErrorReporter.report(t, getClass(), "Exception during mouse dragg in PLCalculator");
			return false;
		}		
	}
	
	@Override
	public boolean handleMouseMoved(int x, int y) {
		// Same rubber-band update as a creation-mode drag, so the stop end follows the cursor
		// between the two clicks of click-click creation.
		if (getMode() == 2){
			if (!startPlaced || finished) return true;
			String stickMode = getStickMode();
			String valueMode = getValueMode();
			Coordinates coordinates = getScale();
			double quantum = coordinates.getUnitSize();
			double px = coordinates.toScaledValue(stickMode, x);
			double mvalue = coordinates.toPercent(valueMode,y);
			double v = Math.round(mvalue / quantum) * quantum;
			int iv = (int)Math.round(coordinates.toPixelY(valueMode, v));
			SensitivePoint stop = getPoint("Stop Point");
			LineShape line = (LineShape) getPrimitive("Line");
			line.setEndX(px);
			line.setEndY(v);
			stop = getPoint("Stop Point");
			stop.setX(px);
			stop.setY(v);
			beginPointDrag(stop, x, iv);
			invalidateBounds();
			return true;
		}
		return super.handleMouseMoved(x, y);
	}
	
	@Override
	public boolean isInteractive(){
		return true;
	}
	
	@Override
	public void paint(Graphics g, InteractionMode mode, Color timeAreaBg) {
		// The label is drawn after super.paint so it lies over whatever the base class paints.
		super.paint(g, mode, timeAreaBg);
		LabeledLine line = (LabeledLine)getPrimitive("Line");
		line.drawLabel(g);
	}
	
	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		// The y argument is a pixel row; it goes through toPercent and is then snapped to the unit
		// size before being stored on the point.
		String stickMode = getStickMode();
		String valueMode = getValueMode();
		Coordinates coordinates = getScale();
		double quantum = coordinates.getUnitSize();
		double px = coordinates.toScaledValue(stickMode, x);
		double v = Math.round(coordinates.toPercent(valueMode, y) / quantum) * quantum;
		point.setX(px);
		point.setY(v);
		updatePointLayout();
	}
	
	@Override
	public void render(TooltipSettings colors, CharMapper charMapper) {
		// Prepares the line's label with the tooltip colours and character mapper; dragTo,
		// resetHover and refreshLayout later update, hide or dispose that same label.
		LabeledLine line = (LabeledLine)getPrimitive("Line");
		line.initLabel(colors, charMapper);
	}
	
	@Override
	public void dragTo(int mode, double price, double date) {
		// Only the label is updated with the given price and date; no point or line moves here.
		LabeledLine line = (LabeledLine)getPrimitive("Line");
		line.updateLabel(mode, price, date);
	}
	
	@Override
	public void resetHover(){
		LabeledLine line = (LabeledLine)getPrimitive("Line");
		line.hideLabel();
	}
	
	@Override
	public void refreshLayout(){
		LabeledLine line = (LabeledLine)getPrimitive("Line");
		line.disposeLabel();
	}

	@Override
	protected void applyColor(PropertyContainer container, Color color) {
		// The given colour itself is not stored: the line gets white, or, when that colour is not
		// bright, the contrast colour findContrastColor derives from it and white.
		Color clear = Color.WHITE;
		if (!ColorUtil.isBright(color)){
			clear = ColorUtil.findContrastColor(color, clear, false);
		}
		container.getProperty("Line Color").setValue(clear);
	}
	
	@Override
	protected void createPoints(){
		// These names are the keys every getPoint lookup in this class uses: two handled line ends
		// plus a sensitive point anchoring the info box.
		addPoint(new HandledPoint(this,"Start Point", getStickMode(),getValueMode()));
		addPoint(new HandledPoint(this,"Stop Point", getStickMode(),getValueMode()));
		addPoint(new SensitivePoint(this,"Box Start Point", getStickMode(),getValueMode()));
	}
	
	@Override
	public void updatePointLayout() {
		try {
			SensitivePoint start = getPoint("Start Point");
			SensitivePoint stop = getPoint("Stop Point");
			SensitivePoint info = getPoint("Box Start Point");
			LineShape line = (LineShape) getPrimitive("Line");
			line.setStartX(start.getX());
			line.setStartY(start.getY());
			line.setEndX(stop.getX());
			line.setEndY(stop.getY());
			InfoBox box = (InfoBox) getPrimitive("Info Box");			
			box.setAnchorX(info.getX());
			box.setAnchorY(info.getY());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Update components position");
		}
	}

	@Override
	protected void createPrimitives() {
		try {
			// Creates the primitives named "Line" and "Info Box"; the casts elsewhere to both
			// LineShape and LabeledLine are applied to this one line object.
			addPrimitive(new LabeledLine(this,"Line", getStickMode(), getValueMode()));
			addPrimitive(new InfoBox(this,"Info Box", getStickMode(), getValueMode(), true));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Failed to build components set in PLCalculator");
		}
	}
	
	@Override
	public void updatePrimitiveLayout() {
		// Reverse of updatePointLayout: the primitives are the source and the points follow them,
		// as updateBounds needs after super.updateBounds.
		LineShape line = (LineShape) getPrimitive("Line");
		SensitivePoint start = getPoint("Start Point");
		start.setX(line.getStartX());
		start.setY(line.getStartY());
		SensitivePoint stop = getPoint("Stop Point");
		stop.setX(line.getEndX());
		stop.setY(line.getEndY());
		SensitivePoint info = getPoint("Box Start Point");
		InfoBox box = (InfoBox) getPrimitive("Info Box");			
		info.setX(box.getAnchorX());
		info.setY(box.getAnchorY());
	}

	/**
	 * Calculates and formats the distance label for display
	 *
	 * @return the price distance, or the money value of the distance when the scale is not a price scale
	 */
	private String computeLabel(){
		SensitivePoint start = getPoint("Start Point");
		SensitivePoint stop = getPoint("Stop Point");
		// Each end is converted with toRatioY using its own point's ratio before subtracting, and
		// the absolute value makes the result the same whichever end is higher.
		double pivotPrice = toRatioY(start.getY(),start.getYRatio());
		double distance = Math.abs(toRatioY(stop.getY(), stop.getYRatio()) - pivotPrice);
		String span = "";
		Coordinates coords = getScale();
		if (coords.hasLabelProvider()){
			span = coords.format(distance);
		} else {
			// Without a label provider the distance is counted in whole units, each worth unit
			// size times the currency amount: unit 0.25 and amount 12.5 give 3.125 per unit, so a
			// distance of 1.5 is 6 units and 18.75 is formatted.
			double value = getScale().getUnitSize();
			Money currency = getScale().getFormatter();
			double mprf = value * currency.getAmount();
			value = ((int)Math.round(distance/value)) * mprf;
			span = currency.format(value);
		}
		return span;
	}
	
	private void ensurePointIndex() {
		InfoBox box = (InfoBox) getPrimitive("Info Box");
		// Puts the current distance text in the info box under an empty key; it runs before each
		// bounds update and after a point is added.
		box.addInfo("", computeLabel());
	}
	
	@Override
	public boolean acceptsName(String name) {
		// Null or empty names are rejected; otherwise the name must begin with the case-sensitive
		// prefix "chart".
		if (name == null || name.isEmpty()) return false;
		return name.startsWith("chart");
	}

	@Override
	protected void onPropertyChanged(Property property) {
		try{
			// The line's property set is fetched before super runs, and a change is copied onto it
			// only when the line already has a property of that name.
			PropertyContainer mime = getPrimitive("Line").getProperties();
			super.onPropertyChanged(property);
			// Only properties that the line knows are forwarded to it
			Property sprop = mime.getProperty(property.getName());
			if (sprop == null) return;

			mime.setProperty(property.getName(),property);
			// Line Weight also sets the box text weight: weight 2 makes it bold, weight 1 leaves
			// it plain.
			if (property.getName().equals("Line Weight")){
				Integer weight = (Integer) property.getValue();
				InfoBox box = (InfoBox) getPrimitive("Info Box");
				if (weight.intValue()>1) box.setBold(true);
				else box.setBold(false);
				return;
			}
		} catch(Throwable t){
			ErrorReporter.report(t, getClass(), "Failed to change property in PLCalculator");
		}
	}
	
	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);
		// After the tool's own properties, each line property is passed through copyProperty and
		// the result gets the tool's property handler as a change listener before being visited.
		PropertyListener handler = getPropertyHandler();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyContainer primitive = getPrimitive("Line").getProperties();
		for (Enumeration <?> names = primitive.propertyNames(); names.hasMoreElements();){
			String name = (String) names.nextElement();
			Property oprop = primitive.getProperty(name);
			Property nprop = factory.copyProperty(oprop);
			nprop.addChangeListener(handler);
			visitor.visit(nprop);
		}
	}
	
	@Override
	public void updateBounds(Graphics g){
		try {
			// Refresh the info box text
			ensurePointIndex();
			super.updateBounds(g);
			// Sync positions from Line -> points
			updatePrimitiveLayout();
		} catch(Throwable t){
			ErrorReporter.report(t,getClass(),"Failed to update primitive bounds on PLCalculator");
		}
	}

	@Override
	public void setSelected(boolean selected){
		// Selection only toggles the line's label; super.setSelected is not called.
		LabeledLine line = (LabeledLine)getPrimitive("Line");
		line.setLabelEnabled(selected);
	}
	
	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(
				Messages.getMessage("Charts","Currency Line Properties"),
				getProperties()				
		);
	}

	@Override
	public void onPointAdded(HandledPoint point) {
		// Pushes point positions into the primitives, refreshes the distance text from the points,
		// then marks the bounds stale.
		updatePointLayout();
		ensurePointIndex();
		invalidateBounds();
	}
	
	@Override
	public void onPointRemoved(HandledPoint point) {
	}
	
}
