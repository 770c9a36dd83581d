/*
 * Draws a Gann box: a rectangle set by four corner points A to D, with seven horizontal and seven
 * vertical level lines at configurable percentages of its height and width, optional translucent
 * bands between levels, and percentage labels on its edges. Placement runs through the mouse
 * handlers while getMode() returns 2. The first press fixes A, then C follows the cursor or a drag
 * until a second click, or a release after dragging, completes the box; B and D are derived as the
 * remaining corners. computeBounds turns the corners into a pixel rectangle that the line, label
 * and fill code all share, and each level's settings are read from per-index properties whose keys
 * come from the static name helpers. Labels need a Graphics for font metrics, so they are
 * positioned only from updateBounds and are hidden by updatePointLayout.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.InteractionMode;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.BackgroundLevelsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Gann Box drawing tool.
 */
public class GannBox extends AbstractPrimitive {
	private int stage = 0; // 0 = waiting for first point, 1 = first point placed, 2 = committed
	private boolean moved = false; // Track if user actually dragged the mouse
	private boolean dragging = false; // True while mouse is pressed during drag
	/**
	 * Pixel position of the latest press during placement; handleMouseDragMove measures movement
	 * from it, so a jitter of three pixels or less still counts as a click rather than a drag.
	 */
	private int startX = 0;
	private int startY = 0;
	/**
	 * Default percentages for the level lines. Its length of seven sets how many horizontal and
	 * vertical lines, labels and property groups exist, and entry i seeds the percentage property
	 * of line i in both directions.
	 */
	private static final double[] PERCENT_LEVELS = {0.0, 25.0, 38.2, 50.0, 61.8, 75.0, 100.0};

	public GannBox(String name, ChartContainer host) {
		super(name, host);
	}

	/**
	 * Registers, per level index, one horizontal line with its left and right labels, then one
	 * vertical line with its top and bottom labels. The names come from the static helpers, so
	 * every later getPrimitive lookup depends on these same names.
	 */
	@Override
	protected void createPrimitives() {
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			addPrimitive(new LineShape(this, hLineName(i), getStickMode(), getValueMode()));
			TextLabel leftLabel = new TextLabel(this, hLabelLeftName(i), getStickMode(), getValueMode());
			TextLabel rightLabel = new TextLabel(this, hLabelRightName(i), getStickMode(), getValueMode());
			addPrimitive((ChartElement)leftLabel);
			addPrimitive((ChartElement)rightLabel);
		}
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			addPrimitive(new LineShape(this, vLineName(i), getStickMode(), getValueMode()));
			TextLabel topLabel = new TextLabel(this, vLabelTopName(i), getStickMode(), getValueMode());
			TextLabel bottomLabel = new TextLabel(this, vLabelBottomName(i), getStickMode(), getValueMode());
			addPrimitive((ChartElement)topLabel);
			addPrimitive((ChartElement)bottomLabel);
		}
	}

	/**
	 * The four corners are looked up by these exact names throughout the class; A and C are the
	 * diagonal corners the user places, and B and D are computed from them.
	 */
	@Override
	protected void createPoints() {
		addPoint(new SensitivePoint(this, "Point A", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Point B", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Point C", getStickMode(), getValueMode()));
		addPoint(new SensitivePoint(this, "Point D", getStickMode(), getValueMode()));
	}

	/**
	 * Outside mode 2, presses go to the superclass. In mode 2 a first press (stage 0) stores point
	 * A and waits; a later press while still in stage 1 with no drag recorded finishes the box at
	 * that point. Any other press is consumed without effect.
	 */
	@Override
	public boolean handleMouseDragStart(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragStart(x, y);
		}

		// Remembered so that handleMouseDragMove can tell a drag from a click.
		dragging = true;
		startX = x;
		startY = y;

		Coordinates coords = getScale();
		String xAxis = getStickMode();
		String yAxis = getValueMode();
		double mouseX = coords.toScaledValue(xAxis, x);
		// Horizontal pixels go through toScaledValue and vertical pixels through toPercent; every
		// pixel-to-axis conversion in this class pairs them the same way.
		double mouseY = coords.toPercent(yAxis, y);

		if (stage == 0) {
			// First click: Save Point A
			SensitivePoint a = getPoint("Point A");
			a.setX(mouseX);
			a.setY(mouseY);
			stage = 1;
			setCursorType(Cursor.CROSSHAIR_CURSOR);
			return true;
		} else if (stage == 1 && !moved) {
			// Second click (no drag): Save Point C and complete the box
			SensitivePoint a = getPoint("Point A");
			double aX = a.getX();
			double aY = a.getY();

			SensitivePoint c = getPoint("Point C");
			c.setX(mouseX);
			c.setY(mouseY);

			// B takes C's x and A's y, and D takes A's x and C's y; with A at (10, 50) and C at
			// (20, 80), B becomes (20, 50) and D becomes (10, 80).
			SensitivePoint b = getPoint("Point B");
			b.setX(c.getX());
			b.setY(aY);

			SensitivePoint d = getPoint("Point D");
			d.setX(aX);
			d.setY(c.getY());

			// Lines are recomputed from the new corners, then bounds are invalidated so the next
			// paint uses them.
			updatePointLayout();
			invalidateBounds();

			// Leaving mode 2 ends placement handling in every mouse handler and lets
			// fillBackgrounds draw the bands; stage 2 keeps the placement branches from firing
			// again.
			setMode((byte)1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			stage = 2;

			// The finished box is handed to the chart container only at this point.
			getChartContainer().addPrimitive(this);
			return true;
		}

		// Presses after completion, or while a drag is recorded, are consumed without change.
		return true;
	}

	/**
	 * During stage 1 with the button held, the first move of more than three pixels on either axis
	 * from the press switches to drag placement. After that, C follows the pointer and B and D are
	 * rebuilt on each move. Movement of three pixels or less leaves moved false, so the release is
	 * treated as a click.
	 */
	@Override
	public boolean handleMouseDragMove(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragMove(x, y);
		}

		if (stage == 1 && dragging) {
			int deltaX = Math.abs(x - startX);
			int deltaY = Math.abs(y - startY);

			// Pressing at (100, 100) and moving to (103, 104) sets moved because deltaY is 4;
			// moving only to (103, 103) does not.
			if (!moved && (deltaX > 3 || deltaY > 3)) {
				moved = true;
			}

			if (moved) {
				Coordinates coords = getScale();
				String xAxis = getStickMode();
				String yAxis = getValueMode();
				double mouseX = coords.toScaledValue(xAxis, x);
				double mouseY = coords.toPercent(yAxis, y);

				SensitivePoint a = getPoint("Point A");
				double aX = a.getX();
				double aY = a.getY();

				SensitivePoint c = getPoint("Point C");
				c.setX(mouseX);
				c.setY(mouseY);

				SensitivePoint b = getPoint("Point B");
				b.setX(c.getX());
				b.setY(aY);

				SensitivePoint d = getPoint("Point D");
				d.setX(aX);
				d.setY(c.getY());

				updatePointLayout();
				invalidateBounds();
			}

			return true;
		}

		return super.handleMouseDragMove(x, y);
	}

	/**
	 * In mode 2 the release clears dragging. If a drag was recorded in stage 1, the release point
	 * becomes C and the box is completed as in the second-click path, with moved reset. A release
	 * without a drag keeps stage 1 so that the next press can finish the box.
	 */
	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseDragEnd(x, y);
		}

		dragging = false;

		if (stage == 1 && moved) {
			Coordinates coords = getScale();
			String xAxis = getStickMode();
			String yAxis = getValueMode();
			double mouseX = coords.toScaledValue(xAxis, x);
			double mouseY = coords.toPercent(yAxis, y);

			SensitivePoint a = getPoint("Point A");
			double aX = a.getX();
			double aY = a.getY();

			SensitivePoint c = getPoint("Point C");
			c.setX(mouseX);
			c.setY(mouseY);

			SensitivePoint b = getPoint("Point B");
			b.setX(c.getX());
			b.setY(aY);

			SensitivePoint d = getPoint("Point D");
			d.setX(aX);
			d.setY(c.getY());

			updatePointLayout();
			invalidateBounds();

			setMode((byte)1);
			setCursorType(Cursor.DEFAULT_CURSOR);
			stage = 2;
			moved = false;

			getChartContainer().addPrimitive(this);
			return true;
		} else if (stage == 1 && !moved) {
			// Click without drag - ignore, stay in stage 1 waiting for second click
			return true;
		}

		return super.handleMouseDragEnd(x, y);
	}

	/**
	 * Before any drag in stage 1, C tracks the bare pointer so the box previews from A to the
	 * cursor. In mode 2 every move is consumed, even in stages where nothing changes.
	 */
	@Override
	public boolean handleMouseMoved(int x, int y) {
		if (getMode() != 2) {
			return super.handleMouseMoved(x, y);
		}

		if (stage == 1 && !moved) {
			Coordinates coords = getScale();
			String xAxis = getStickMode();
			String yAxis = getValueMode();
			double mouseX = coords.toScaledValue(xAxis, x);
			double mouseY = coords.toPercent(yAxis, y);

			SensitivePoint a = getPoint("Point A");
			double aX = a.getX();
			double aY = a.getY();

			SensitivePoint c = getPoint("Point C");
			c.setX(mouseX);
			c.setY(mouseY);

			SensitivePoint b = getPoint("Point B");
			b.setX(c.getX());
			b.setY(aY);

			SensitivePoint d = getPoint("Point D");
			d.setX(aX);
			d.setY(c.getY());

			updatePointLayout();
			invalidateBounds();

			return true;
		}

		return true;
	}

	/**
	 * Moves the grabbed corner to the pointer, then realigns the other corners so the four points
	 * stay a rectangle before the lines are recomputed.
	 */
	@Override
	protected void beginPointDrag(SensitivePoint point, int x, int y) {
		String xAxis = getStickMode();
		String yAxis = getValueMode();
		Coordinates coords = getScale();
		double targetX = coords.toScaledValue(xAxis, x);
		double targetY = coords.toPercent(yAxis, y);
		point.setX(targetX);
		point.setY(targetY);
		updateSymmetricPoints(point.getIdStr());
		updatePointLayout();
		invalidateBounds();
	}

	/**
	 * The properties dialog is built over this primitive's own property container.
	 */
	@Override
	protected PrimitivePropertiesDialog createEditor() {
		return new BackgroundLevelsPanel(Messages.getMessage("Charts", "id_gann_box_properties"), getProperties());
	}

	/**
	 * Intentionally empty: lines are placed in updatePointLayout and labels in updateBounds.
	 */
	@Override
	public void updatePrimitiveLayout() {
	}

	/**
	 * Called without a Graphics, so drawAll repositions the lines but hides every label until
	 * updateBounds runs with a Graphics.
	 */
	@Override
	public void updatePointLayout() {
		drawAll(null);
	}

	/**
	 * Shared layout path. A box of one pixel or less in width or height hides everything and
	 * stops; otherwise the horizontal and vertical lines are placed. Labels are measured and
	 * placed only when a Graphics is given for font metrics.
	 */
	private void drawAll(Graphics graphics) {
		Bounds bounds = computeBounds();
		if (!isPlotValid(bounds)) {
			return;
		}
		updateLines(bounds);
		updateLabels(bounds);
		if (graphics != null) {
			updateLabelVisibility(bounds, graphics);
			drawLabels(bounds, graphics);
		} else {
			hideLabels();
		}
	}

	/**
	 * Runs the superclass update first, then lays out lines and labels with the supplied Graphics.
	 */
	@Override
	public void updateBounds(Graphics graphics) {
		super.updateBounds(graphics);
		drawAll(graphics);
	}

	/**
	 * Places each enabled horizontal line across the full box width at its percentage of the
	 * height, measured up from the bottom; disabled lines are hidden. A null percentage is treated
	 * as 0, which puts the line on the bottom edge.
	 */
	private void updateLines(Bounds bounds) {
		PropertyContainer props = getProperties();
		if (props == null) {
			return;
		}
		Coordinates coords = getScale();
		String xAxis = getStickMode();
		String yAxis = getValueMode();
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			LineShape line = (LineShape)getPrimitive(hLineName(i));
			if (line == null) {
				continue;
			}
			Boolean enabled = (Boolean)props.getProperty(hLineEnabledKey(i)).getValue();
			if (enabled == null || !enabled) {
				line.setVisible(false);
				continue;
			}
			Double percentValue = (Double)props.getProperty(hLinePercentageKey(i)).getValue();
			// With bottom 400, height 200 and a percentage of 38.2, y is 400 minus round(76.4),
			// which is 324.
			int y = percentToY(bounds, (percentValue == null ? 0.0 : percentValue) / 100.0);
			// The pixel row is converted back into an axis value because the line stores axis
			// coordinates, not pixels.
			double lineY = coords.toPercent(yAxis, y);
			double startX = coords.toScaledValue(xAxis, bounds.left);
			double endX = coords.toScaledValue(xAxis, bounds.right);
			line.setVisible(true);
			line.setStartX(startX);
			line.setStartY(lineY);
			line.setEndX(endX);
			line.setEndY(lineY);
		}
	}

	/**
	 * Places the vertical lines. Each enabled line spans the box from bottom to top at its
	 * percentage of the width, measured from the left edge; disabled lines are hidden, and a null
	 * percentage means the left edge.
	 */
	private void updateLabels(Bounds bounds) {
		PropertyContainer props = getProperties();
		if (props == null) {
			return;
		}
		Coordinates coords = getScale();
		String xAxis = getStickMode();
		String yAxis = getValueMode();
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			LineShape line = (LineShape)getPrimitive(vLineName(i));
			if (line == null) {
				continue;
			}
			Boolean enabled = (Boolean)props.getProperty(vLineEnabledKey(i)).getValue();
			if (enabled == null || !enabled) {
				line.setVisible(false);
				continue;
			}
			Double percentValue = (Double)props.getProperty(vLinePercentageKey(i)).getValue();
			// With left 100, width 300 and a percentage of 25.0, x is 100 + 75 = 175.
			int x = percentToX(bounds, (percentValue == null ? 0.0 : percentValue) / 100.0);
			double lineX = coords.toScaledValue(xAxis, x);
			double startY = coords.toPercent(yAxis, bounds.bottom);
			double endY = coords.toPercent(yAxis, bounds.top);
			line.setVisible(true);
			line.setStartX(lineX);
			line.setStartY(startY);
			line.setEndX(lineX);
			line.setEndY(endY);
		}
	}

	/**
	 * Registers this tool's properties after the superclass's: label toggles, fill switches and
	 * transparencies, then, for each level index in each direction, an enabled flag, a color, a
	 * weight from 1 to 5, a style, a percentage from 0 to 100 and per-line fill settings. Each one
	 * goes through addProperty, so it gets the change listener and is visited. Color, weight and
	 * style are also attached to the matching line, and color to its labels.
	 */
	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyListener handler = getPropertyHandler();

		// Seven default colors; i modulo the array length picks one, so with seven levels index i
		// gets entry i.
		Color[] defaultLineColors = new Color[] {
				new Color(0xF5, 0xA6, 0x23),
				new Color(0x7B, 0xC7, 0x96),
				new Color(0x00, 0xB2, 0xCC),
				new Color(0x7D, 0xBD, 0xB2),
				new Color(0x52, 0xC8, 0xDA),
				new Color(0x00, 0x6D, 0xFF),
				new Color(0xA5, 0x6D, 0xB9)
		};

		addProperty(factory.boolProperty("Show Left Labels", true), handler, visitor);
		addProperty(factory.boolProperty("Show Right Labels", true), handler, visitor);
		addProperty(factory.boolProperty("Show Top Labels", true), handler, visitor);
		addProperty(factory.boolProperty("Show Bottom Labels", true), handler, visitor);
		addProperty(factory.boolProperty("Fill Background", true), handler, visitor);
		addProperty(factory.intProperty("Background Transparency", 35, 0, 100), handler, visitor);
		addProperty(factory.boolProperty("H_Fill_Background", true), handler, visitor);
		addProperty(factory.intProperty("H_Background_Transparency", 35, 0, 100), handler, visitor);
		addProperty(factory.boolProperty("V_Fill_Background", true), handler, visitor);
		addProperty(factory.intProperty("V_Background_Transparency", 35, 0, 100), handler, visitor);

		// The style choices are localized strings, and the first one is the default.
		Vector<String> styleValues = new Vector<String>(2);
		styleValues.addElement(Messages.getMessage("Charts", "Continuous"));
		styleValues.addElement(Messages.getMessage("Charts", "Interrupted"));
		String styleDefault = styleValues.elementAt(0);

		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			LineShape line = (LineShape)getPrimitive(hLineName(i));
			addProperty(factory.boolProperty(hLineEnabledKey(i), true), handler, visitor);
			// The same color Property object is passed to the line and to both of its labels, so
			// they start with one color.
			Property color = factory.colorProperty(hLineColorKey(i), defaultLineColors[i % defaultLineColors.length]);
			addProperty(color, handler, visitor);
			attachLineProperty(line, "Line Color", color);
			TextLabel leftLabel = (TextLabel)getPrimitive(hLabelLeftName(i));
			TextLabel rightLabel = (TextLabel)getPrimitive(hLabelRightName(i));
			setLabelProperty(leftLabel, "Text Color", color);
			setLabelProperty(rightLabel, "Text Color", color);
			Property weight = factory.intProperty(hLineWeightKey(i), 1, 1, 5);
			addProperty(weight, handler, visitor);
			attachLineProperty(line, "Line Weight", weight);
			Property style = factory.stringProperty(hLineStyleKey(i), styleDefault, styleValues.elements());
			addProperty(style, handler, visitor);
			attachLineProperty(line, "Line Style", style);
			double percent = (i < PERCENT_LEVELS.length ? PERCENT_LEVELS[i] : 0.0);
			addProperty(factory.doubleProperty(hLinePercentageKey(i), percent, 0.0, 100.0), handler, visitor);
			addProperty(factory.boolProperty(hLineFillEnabledKey(i), true), handler, visitor);
			addProperty(factory.intProperty(hLineFillTransparencyKey(i), 40, 0, 100), handler, visitor);
		}

		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			LineShape line = (LineShape)getPrimitive(vLineName(i));
			addProperty(factory.boolProperty(vLineEnabledKey(i), true), handler, visitor);
			Property color = factory.colorProperty(vLineColorKey(i), defaultLineColors[i % defaultLineColors.length]);
			addProperty(color, handler, visitor);
			attachLineProperty(line, "Line Color", color);
			TextLabel topLabel = (TextLabel)getPrimitive(vLabelTopName(i));
			TextLabel bottomLabel = (TextLabel)getPrimitive(vLabelBottomName(i));
			setLabelProperty(topLabel, "Text Color", color);
			setLabelProperty(bottomLabel, "Text Color", color);
			Property weight = factory.intProperty(vLineWeightKey(i), 1, 1, 5);
			addProperty(weight, handler, visitor);
			attachLineProperty(line, "Line Weight", weight);
			Property style = factory.stringProperty(vLineStyleKey(i), styleDefault, styleValues.elements());
			addProperty(style, handler, visitor);
			attachLineProperty(line, "Line Style", style);
			double percent = (i < PERCENT_LEVELS.length ? PERCENT_LEVELS[i] : 0.0);
			addProperty(factory.doubleProperty(vLinePercentageKey(i), percent, 0.0, 100.0), handler, visitor);
			addProperty(factory.boolProperty(vLineFillEnabledKey(i), true), handler, visitor);
			addProperty(factory.intProperty(vLineFillTransparencyKey(i), 40, 0, 100), handler, visitor);
		}
	}

	/**
	 * A change of Positioning to the fixed value refreshes every label into model coordinates. A
	 * color, weight or style change for a level is copied onto that level's line, and a color
	 * change is also forwarded to that level's labels; the handler stops at the first match. Every
	 * path ends by invalidating bounds so the box is laid out again.
	 */
	@Override
	protected void onPropertyChanged(Property property) {
		super.onPropertyChanged(property);
		if ("Positioning".equals(property.getName())) {
			if ("Remain in fixed position".equals(property.getValue())) {
				resetHover();
			}
			invalidateBounds();
			return;
		}
		String name = property.getName();
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			if (name.equals(hLineColorKey(i)) || name.equals(hLineWeightKey(i)) || name.equals(hLineStyleKey(i))) {
				LineShape line = (LineShape)getPrimitive(hLineName(i));
				if (name.equals(hLineColorKey(i))) {
					setLineProperty(line, "Line Color", property.getValue());
					TextLabel leftLabel = (TextLabel)getPrimitive(hLabelLeftName(i));
					TextLabel rightLabel = (TextLabel)getPrimitive(hLabelRightName(i));
					if (leftLabel != null) {
						leftLabel.onPropertyChanged(property);
					}
					if (rightLabel != null) {
						rightLabel.onPropertyChanged(property);
					}
				} else if (name.equals(hLineWeightKey(i))) {
					setLineProperty(line, "Line Weight", property.getValue());
				} else if (name.equals(hLineStyleKey(i))) {
					setLineProperty(line, "Line Style", property.getValue());
				}
				invalidateBounds();
				return;
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			if (name.equals(vLineColorKey(i)) || name.equals(vLineWeightKey(i)) || name.equals(vLineStyleKey(i))) {
				LineShape line = (LineShape)getPrimitive(vLineName(i));
				if (name.equals(vLineColorKey(i))) {
					setLineProperty(line, "Line Color", property.getValue());
					TextLabel topLabel = (TextLabel)getPrimitive(vLabelTopName(i));
					TextLabel bottomLabel = (TextLabel)getPrimitive(vLabelBottomName(i));
					if (topLabel != null) {
						topLabel.onPropertyChanged(property);
					}
					if (bottomLabel != null) {
						bottomLabel.onPropertyChanged(property);
					}
				} else if (name.equals(vLineWeightKey(i))) {
					setLineProperty(line, "Line Weight", property.getValue());
				} else if (name.equals(vLineStyleKey(i))) {
					setLineProperty(line, "Line Style", property.getValue());
				}
				invalidateBounds();
				return;
			}
		}
		invalidateBounds();
	}

	/**
	 * Copies a value into the line's own property under the given key and notifies the line; a
	 * missing line or property is skipped silently.
	 */
	private void setLineProperty(LineShape line, String key, Object value) {
		if (line == null) {
			return;
		}
		Property property = line.getProperties().getProperty(key);
		if (property == null) {
			return;
		}
		property.setValue(value);
		line.onPropertyChanged(property);
	}

	/**
	 * Converts a label's stored position into model coordinates and refreshes it; null labels are
	 * skipped.
	 */
	private void refreshLabel(TextLabel label) {
		if (label == null) {
			return;
		}
		label.toModelCoords();
		label.refresh();
	}

	/**
	 * Applies refreshLabel to all four label sets; used when positioning switches to fixed.
	 */
	private void resetHover() {
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			refreshLabel((TextLabel)getPrimitive(hLabelLeftName(i)));
			refreshLabel((TextLabel)getPrimitive(hLabelRightName(i)));
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			refreshLabel((TextLabel)getPrimitive(vLabelTopName(i)));
			refreshLabel((TextLabel)getPrimitive( vLabelBottomName(i)));
		}
	}

	/**
	 * Replaces each level color that ColorUtil judges too similar to targetColor with an adjusted
	 * one, checking horizontal and vertical colors separately; null colors are left unchanged.
	 */
	@Override
	protected void applyColor(PropertyContainer props, Color targetColor) {
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			Color current = (Color)props.getProperty(hLineColorKey(i)).getValue();
			if (current != null && ColorUtil.isTooSimilar(current, targetColor)) {
				props.getProperty(hLineColorKey(i)).setValue(ColorUtil.chooseAdjustedColor(current));
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			Color current = (Color)props.getProperty(vLineColorKey(i)).getValue();
			if (current != null && ColorUtil.isTooSimilar(current, targetColor)) {
				props.getProperty(vLineColorKey(i)).setValue(ColorUtil.chooseAdjustedColor(current));
			}
		}
	}

	/**
	 * Bands are filled before the superclass paints, so lines and labels draw over them.
	 */
	@Override
	public void paint(Graphics graphics, InteractionMode mode, Color highlightColor) {
		fillBackgrounds((Graphics2D)graphics);
		super.paint(graphics, mode, highlightColor);
	}

	/**
	 * Collects a pixel position and color for each enabled level whose fill is also enabled and
	 * whose color is set, separately for horizontal and vertical levels, then fills the bands
	 * between neighboring positions. Nothing is drawn in mode 2, when both fill switches are off,
	 * or when the box is one pixel or less in either direction.
	 */
	private void fillBackgrounds(Graphics2D g) {
		if (getMode() == 2) {
			return;
		}
		PropertyContainer props = getProperties();
		if (props == null) {
			return;
		}
		boolean fillH = Boolean.TRUE.equals(props.getProperty("H_Fill_Background").getValue());
		boolean fillV = Boolean.TRUE.equals(props.getProperty("V_Fill_Background").getValue());
		if (!fillH && !fillV) {
			return;
		}
		Bounds bounds = computeBounds();
		if (!isPlotValid(bounds)) {
			return;
		}
		List<ColorSwatch> swatches = new ArrayList<ColorSwatch>();
		List<ColorSwatch> vSwatches = new ArrayList<ColorSwatch>();
		
		if (fillH) {
			for (int i = 0; i < PERCENT_LEVELS.length; i++) {
				if (Boolean.TRUE.equals(props.getProperty(hLineEnabledKey(i)).getValue()) && 
					Boolean.TRUE.equals(props.getProperty(hLineFillEnabledKey(i)).getValue())) {
					Color color = (Color)props.getProperty(hLineColorKey(i)).getValue();
					if (color != null) {
						Double percentageValue = (Double)props.getProperty(hLinePercentageKey(i)).getValue();
						int y = percentToY(bounds, (percentageValue == null ? 0.0 : percentageValue) / 100.0);
						swatches.add(new ColorSwatch(y, color));
					}
				}
			}
		}
		
		if (fillV) {
			for (int i = 0; i < PERCENT_LEVELS.length; i++) {
				if (Boolean.TRUE.equals(props.getProperty(vLineEnabledKey(i)).getValue()) && 
					Boolean.TRUE.equals(props.getProperty(vLineFillEnabledKey(i)).getValue())) {
					Color color = (Color)props.getProperty(vLineColorKey(i)).getValue();
					if (color != null) {
						Double percentageValue = (Double)props.getProperty(vLinePercentageKey(i)).getValue();
						int x = percentToX(bounds, (percentageValue == null ? 0.0 : percentageValue) / 100.0);
						vSwatches.add(new ColorSwatch(x, color));
					}
				}
			}
		}
		
		if (fillH) {
			fillHorizontalBands(g, props, bounds.left, bounds.right, swatches);
		}
		if (fillV) {
			fillVerticalBands(g, props, bounds.top, bounds.bottom, vSwatches);
		}
	}

	/**
	 * Sorts the levels by pixel row and fills each gap between neighbors across the box width in
	 * the color of the upper level, using an alpha from H_Background_Transparency. Fewer than two
	 * levels give no band, and two levels on the same row give a zero-height gap that is skipped.
	 * The composite is restored afterwards so later drawing is not faded.
	 */
	private void fillHorizontalBands(Graphics2D g, PropertyContainer props, int left, int right, List<ColorSwatch> levels) {
		if (levels == null || levels.size() < 2) {
			return;
		}
		java.util.Collections.sort(levels, Comparator.comparingInt(level -> level.position));
		int transparency = clampPercent(getIntProperty(props, "H_Background_Transparency", 35));
		// A transparency of 35 gives alpha 0.65; a transparency of 100 gives 0, which is fully
		// transparent.
		float alpha = (100 - transparency) / 100.0f;
		Composite oldComposite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		
		for (int i = 0; i < levels.size() - 1; i++) {
			int yStart = levels.get(i).position;
			int yEnd = levels.get(i + 1).position;
			int top = Math.min(yStart, yEnd);
			int height = Math.abs(yEnd - yStart);
			if (height > 0) {
				g.setColor(levels.get(i).color);
				g.fillRect(left, top, right - left, height);
			}
		}
		
		g.setComposite(oldComposite);
	}

	/**
	 * Works like the horizontal fill but along x: each gap between sorted columns is filled over
	 * the box height in the color of the left column, using an alpha from
	 * V_Background_Transparency.
	 */
	private void fillVerticalBands(Graphics2D g, PropertyContainer props, int top, int bottom, List<ColorSwatch> swatches) {
		if (swatches == null || swatches.size() < 2) {
			return;
		}
		java.util.Collections.sort(swatches, Comparator.comparingInt(swatch -> swatch.position));
		int transparency = clampPercent(getIntProperty(props, "V_Background_Transparency", 35));
		float alpha = (100 - transparency) / 100.0f;
		Composite oldComposite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		
		for (int i = 0; i < swatches.size() - 1; i++) {
			int xStart = swatches.get(i).position;
			int xEnd = swatches.get(i + 1).position;
			int left = Math.min(xStart, xEnd);
			int width = Math.abs(xEnd - xStart);
			if (width > 0) {
				g.setColor(swatches.get(i).color);
				g.fillRect(left, top, width, bottom - top);
			}
		}
		
		g.setComposite(oldComposite);
	}

	/**
	 * Reads an Integer property and falls back to defaultValue when its value is null; the
	 * property itself must exist.
	 */
	private static int getIntProperty(PropertyContainer props, String key, int defaultValue) {
		Integer value = (Integer)props.getProperty(key).getValue();
		return value != null ? value.intValue() : defaultValue;
	}

	/**
	 * Keeps a percentage within 0 to 100, so 120 becomes 100 and -5 becomes 0.
	 */
	private static int clampPercent(int value) {
		return Math.max(0, Math.min(100, value));
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Only level lines count, and only while their enabled flag is true. Labels, corners and any
	 * other name return false, as does a missing property container.
	 */
	@Override
	protected boolean isPrimitiveIncluded(String name) {
		PropertyContainer props = getProperties();
		if (props == null) {
			return false;
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			if (hLineName(i).equals(name)) {
				Property enabledProp = props.getProperty(hLineEnabledKey(i));
				Boolean enabled = enabledProp != null ? (Boolean)enabledProp.getValue() : null;
				return enabled != null && enabled;
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			if (vLineName(i).equals(name)) {
				Property enabledProp = props.getProperty(vLineEnabledKey(i));
				Boolean enabled = enabledProp != null ? (Boolean)enabledProp.getValue() : null;
				return enabled != null && enabled;
			}
		}
		return false;
	}

	/**
	 * Puts the shared Property into the label under key, then notifies the label with whatever its
	 * container holds for that key; a null label or property is skipped.
	 */
	private void setLabelProperty(TextLabel label, String key, Property color) {
		if (label == null || color == null) {
			return;
		}
		label.getProperties().setProperty(key, color);
		Property labelProp = label.getProperties().getProperty(key);
		if (labelProp != null) {
			label.onPropertyChanged(labelProp);
		}
	}

	/**
	 * Restores the rectangle after one corner moved. Moving A or C keeps A and C and rebuilds B
	 * and D; moving B or D keeps those two and rebuilds A and C; any other key changes nothing.
	 * With B at (20, 50) and D at (10, 80), A becomes (10, 50) and C becomes (20, 80).
	 */
	private void updateSymmetricPoints(String key) {
		SensitivePoint a = getPoint("Point A");
		SensitivePoint b = getPoint("Point B");
		SensitivePoint c = getPoint("Point C");
		SensitivePoint d = getPoint("Point D");
		if ("Point A".equals(key) || "Point C".equals(key)) {
			b.setX(c.getX());
			b.setY(a.getY());
			d.setX(a.getX());
			d.setY(c.getY());
		} else if ("Point B".equals(key) || "Point D".equals(key)) {
			a.setX(d.getX());
			a.setY(b.getY());
			c.setX(b.getX());
			c.setY(d.getY());
		}
	}

	/**
	 * Name builders for primitives and property keys. Every key is the line name plus a suffix, so
	 * hLineColorKey(3) is H_Line_3_Color, and changing a format here changes the keys under which
	 * values are stored.
	 */
	public static String hLineName(int index) {
		return "H_Line_" + index;
	}

	public static String vLineName(int index) {
		return "V_Line_" + index;
	}

	public static String hLabelLeftName(int index) {
		return "H_Label_L" + index;
	}

	public static String hLabelRightName(int index) {
		return "H_Label_R" + index;
	}

	public static String vLabelTopName(int index) {
		return "V_Label_T" + index;
	}

	public static String vLabelBottomName(int index) {
		return "V_Label_B" + index;
	}

	public static String hLineEnabledKey(int index) {
		return hLineName(index) + "_Enabled";
	}

	public static String hLineColorKey(int index) {
		return hLineName(index) + "_Color";
	}

	public static String hLineWeightKey(int index) {
		return hLineName(index) + "_Weight";
	}

	public static String hLineStyleKey(int index) {
		return hLineName(index) + "_Style";
	}

	public static String hLinePercentageKey(int index) {
		return hLineName(index) + "_Percentage";
	}

	public static String hLineFillEnabledKey(int index) {
		return hLineName(index) + "_Fill_Enabled";
	}

	public static String hLineFillTransparencyKey(int index) {
		return hLineName(index) + "_Fill_Transparency";
	}

	public static String vLineEnabledKey(int index) {
		return vLineName(index) + "_Enabled";
	}

	public static String vLineColorKey(int index) {
		return vLineName(index) + "_Color";
	}

	public static String vLineWeightKey(int index) {
		return vLineName(index) + "_Weight";
	}

	public static String vLineStyleKey(int index) {
		return vLineName(index) + "_Style";
	}

	public static String vLinePercentageKey(int index) {
		return vLineName(index) + "_Percentage";
	}

	public static String vLineFillEnabledKey(int index) {
		return vLineName(index) + "_Fill_Enabled";
	}

	public static String vLineFillTransparencyKey(int index) {
		return vLineName(index) + "_Fill_Transparency";
	}

	/**
	 * Measures the text, works out its spot beside the given edge and moves the label there; a
	 * missing label, Graphics or bounds does nothing.
	 */
	private void drawLabel(TextLabel label, Edge edge, String text, int centerX, int centerY, Bounds bounds, Graphics graphics) {
		if (label == null || graphics == null || bounds == null) {
			return;
		}
		LabelPosition position = computeLabelPosition(label, edge, text, centerX, centerY, bounds, graphics);
		positionLabel(label, text, position.x, position.y);
	}

	/**
	 * Converts a pixel position into axis values for the label; when positioning is fixed, the
	 * label is also switched to model coordinates.
	 */
	private void positionLabel(TextLabel label, String text, int axisX, int axisY) {
		Coordinates coords = getScale();
		String xAxis = getStickMode();
		String yAxis = getValueMode();
		double xValue = coords.toScaledValue(xAxis, axisX);
		double yValue = coords.toPercent(yAxis, axisY);
		label.setText(text);
		label.setX(xValue);
		label.setY(yValue);
		if (isPositioningFixed()) {
			label.toModelCoords();
		}
	}

	/**
	 * Places text outside the box. Left labels end five pixels left of the box and right labels
	 * start five pixels right of it, both vertically centered on centerY; top and bottom labels
	 * are centered on centerX and sit three pixels above or below the box. centerX is ignored for
	 * left and right, and centerY for top and bottom.
	 */
	private LabelPosition computeLabelPosition(TextLabel label, Edge edge, String text, int centerX, int centerY, Bounds bounds, Graphics graphics) {
		label.setText(text);
		FontMetrics metrics = graphics.getFontMetrics(label.getFont());
		int width = metrics.stringWidth(text);
		int height = metrics.getHeight();
		int ascent = metrics.getAscent();
		int descent = metrics.getDescent();
		int margin = 3;
		int baseline;
		int x;
		// 0 = left, 1 = right, 2 = top, 3 = bottom
		switch (edge.ordinal()) {
			case 0:
				x = bounds.left - 5 - width;
				// Centers the span from ascent to descent on centerY; with ascent 12 and descent
				// 4, the baseline is centerY plus 4.
				baseline = centerY + (ascent - (ascent + descent) / 2);
				break;
			case 1:
				x = bounds.right + 5;
				baseline = centerY + (ascent - (ascent + descent) / 2);
				break;
			case 2:
				x = centerX - width / 2;
				// Subtracting the descent keeps the lowest part of the text three pixels above the
				// box.
				baseline = bounds.top - margin - descent;
				break;
			case 3:
				x = centerX - width / 2;
				// Adding the ascent puts the top of the text three pixels below the box.
				baseline = bounds.bottom + margin + ascent;
				break;
			default:
				x = 0;
				baseline = 0;
				break;
		}
		int top = baseline - ascent;
		return new LabelPosition(x, baseline, top, width, height);
	}

	/**
	 * Each property gets the change listener before it is visited.
	 */
	private static void addProperty(Property property, PropertyListener handler, PropertyVisitor visitor) {
		property.addChangeListener(handler);
		visitor.visit(property);
	}

	/**
	 * Works like setLabelProperty, but on a line's properties.
	 */
	private void attachLineProperty(LineShape line, String key, Property property) {
		if (line == null || property == null) {
			return;
		}
		line.getProperties().setProperty(key, property);
		Property lineProp = line.getProperties().getProperty(key);
		if (lineProp != null) {
			line.onPropertyChanged(lineProp);
		}
	}

	/**
	 * True only when a Positioning property exists and its value is the fixed-position string.
	 */
	private boolean isPositioningFixed() {
		PropertyContainer props = getProperties();
		if (props == null) {
			return false;
		}
		Property positioning = props.getProperty("Positioning");
		if (positioning == null) {
			return false;
		}
		Object value = positioning.getValue();
		return value instanceof String && "Remain in fixed position".equals(value);
	}

	/**
	 * Shows a label only when the box is larger than one pixel each way, a Graphics is present,
	 * its level is enabled and its side's show flag is set; otherwise the label is hidden.
	 * drawLabels then positions only the labels that pass these checks.
	 */
	private void updateLabelVisibility(Bounds bounds, Graphics graphics) {
		PropertyContainer props = getProperties();
		if (props == null) {
			return;
		}
		boolean canPosition = bounds != null && bounds.width > 1.0 && bounds.height > 1.0 && graphics != null;
		boolean showLeft = Boolean.TRUE.equals(props.getProperty("Show Left Labels").getValue());
		boolean showRight = Boolean.TRUE.equals(props.getProperty("Show Right Labels").getValue());
		boolean showTop = Boolean.TRUE.equals(props.getProperty("Show Top Labels").getValue());
		boolean showBottom = Boolean.TRUE.equals(props.getProperty("Show Bottom Labels").getValue());
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			boolean enabled = Boolean.TRUE.equals(props.getProperty(hLineEnabledKey(i)).getValue());
			TextLabel leftLabel = (TextLabel)getPrimitive(hLabelLeftName(i));
			if (leftLabel != null) {
				leftLabel.setVisible(canPosition && enabled && showLeft);
			}
			TextLabel rightLabel = (TextLabel)getPrimitive(hLabelRightName(i));
			if (rightLabel != null) {
				rightLabel.setVisible(canPosition && enabled && showRight);
			}
		}
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			boolean enabled = Boolean.TRUE.equals(props.getProperty(vLineEnabledKey(i)).getValue());
			TextLabel topLabel = (TextLabel)getPrimitive(vLabelTopName(i));
			if (topLabel != null) {
				topLabel.setVisible(canPosition && enabled && showTop);
			}
			TextLabel bottomLabel = (TextLabel)getPrimitive(vLabelBottomName(i));
			if (bottomLabel != null) {
				bottomLabel.setVisible(canPosition && enabled && showBottom);
			}
		}
	}

	/**
	 * Formats each enabled level's percentage with one decimal and a percent sign, so 38.2 becomes
	 * 38.2%. Left and right labels go on the line's row and top and bottom labels on the line's
	 * column, subject to the show flags.
	 */
	private void drawLabels(Bounds bounds, Graphics graphics) {
		if (graphics == null || bounds == null) {
			return;
		}
		if (bounds.width <= 1.0 || bounds.height <= 1.0) {
			return;
		}
		PropertyContainer props = getProperties();
		if (props == null) {
			return;
		}
		boolean showLeft = Boolean.TRUE.equals(props.getProperty("Show Left Labels").getValue());
		boolean showRight = Boolean.TRUE.equals(props.getProperty("Show Right Labels").getValue());
		boolean showTop = Boolean.TRUE.equals(props.getProperty("Show Top Labels").getValue());
		boolean showBottom = Boolean.TRUE.equals(props.getProperty("Show Bottom Labels").getValue());
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			boolean enabled = Boolean.TRUE.equals(props.getProperty(hLineEnabledKey(i)).getValue());
			Double percentageObj = (Double)props.getProperty(hLinePercentageKey(i)).getValue();
			double percentage = percentageObj == null ? 0.0 : percentageObj.doubleValue();
			int y = percentToY(bounds, percentage / 100.0);
			String percentText = String.format("%.1f%%", percentage);
			
			if (enabled && showLeft) {
				TextLabel leftLabel = (TextLabel)getPrimitive(hLabelLeftName(i));
				if (leftLabel != null) {
					drawLabel(leftLabel, Edge.LEFT, percentText, 0, y, bounds, graphics);
				}
			}
			if (enabled && showRight) {
				TextLabel rightLabel = (TextLabel)getPrimitive(hLabelRightName(i));
				if (rightLabel != null) {
					drawLabel(rightLabel, Edge.RIGHT, percentText, 0, y, bounds, graphics);
				}
			}
		}
		
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			boolean enabled = Boolean.TRUE.equals(props.getProperty(vLineEnabledKey(i)).getValue());
			Double percentageObj = (Double)props.getProperty(vLinePercentageKey(i)).getValue();
			double percentage = percentageObj == null ? 0.0 : percentageObj.doubleValue();
			int x = percentToX(bounds, percentage / 100.0);
			String percentText = String.format("%.1f%%", percentage);
			
			if (enabled && showTop) {
				TextLabel topLabel = (TextLabel)getPrimitive(vLabelTopName(i));
				if (topLabel != null) {
					drawLabel(topLabel, Edge.TOP, percentText, x, 0, bounds, graphics);
				}
			}
			if (enabled && showBottom) {
				TextLabel bottomLabel = (TextLabel)getPrimitive(vLabelBottomName(i));
				if (bottomLabel != null) {
					drawLabel(bottomLabel, Edge.BOTTOM, percentText, x, 0, bounds, graphics);
				}
			}
		}
	}

	/**
	 * The fraction is clamped to 0..1 before scaling, so 1.5 maps to bottom minus height (the top
	 * edge) and -0.2 maps to the bottom edge.
	 */
	private int percentToY(Bounds bounds, double percent) {
		double clamped = Math.max(0.0, Math.min(1.0, percent));
		return bounds.bottom - (int)Math.round(bounds.height * clamped);
	}

	/**
	 * Maps a fraction of the width to a pixel column from the left edge, clamped the same way; 0.5
	 * with left 100 and width 300 gives 250.
	 */
	private int percentToX(Bounds bounds, double percent) {
		double clamped = Math.max(0.0, Math.min(1.0, percent));
		return bounds.left + (int)Math.round(bounds.width * clamped);
	}

	/**
	 * When the box is missing or one pixel or less in either direction, hides all lines and labels
	 * so a collapsed box leaves nothing stale on screen.
	 */
	private boolean isPlotValid(Bounds bounds) {
		if (bounds == null || bounds.width <= 1.0 || bounds.height <= 1.0) {
			hideLines();
			hideLabels();
			return false;
		}
		return true;
	}

	/**
	 * Hides every horizontal and vertical line; missing primitives are skipped.
	 */
	private void hideLines() {
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			LineShape line = (LineShape)getPrimitive(hLineName(i));
			if (line != null) {
				line.setVisible(false);
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			LineShape line = (LineShape)getPrimitive(vLineName(i));
			if (line != null) {
				line.setVisible(false);
			}
		}
	}

	/**
	 * Hides all four label sets; missing primitives are skipped.
	 */
	private void hideLabels() {
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			TextLabel label = (TextLabel)getPrimitive(hLabelLeftName(i));
			if (label != null) {
				label.setVisible(false);
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			TextLabel label = (TextLabel)getPrimitive(hLabelRightName(i));
			if (label != null) {
				label.setVisible(false);
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			TextLabel label = (TextLabel)getPrimitive(vLabelTopName(i));
			if (label != null) {
				label.setVisible(false);
			}
		}
		for (int i = 0; i < PERCENT_LEVELS.length; i++) {
			TextLabel label = (TextLabel)getPrimitive(vLabelBottomName(i));
			if (label != null) {
				label.setVisible(false);
			}
		}
	}

	/**
	 * Projects the four corners to pixels and takes the smallest and largest x and y, so the
	 * bounds do not depend on which corner is which. top is the smallest y, which is the upper
	 * edge because Java2D pixel rows grow downward.
	 */
	private Bounds computeBounds() {
		SensitivePoint a = getPoint("Point A");
		SensitivePoint b = getPoint("Point B");
		SensitivePoint c = getPoint("Point C");
		SensitivePoint d = getPoint("Point D");
		
		int ax = (int)Math.round(toAxisX(a.getX(), a.getXRatio()));
		int ay = (int)Math.round(toAxisY(a.getY(), a.getYRatio()));
		int bx = (int)Math.round(toAxisX(b.getX(), b.getXRatio()));
		int by = (int)Math.round(toAxisY(b.getY(), b.getYRatio()));
		int cx = (int)Math.round(toAxisX(c.getX(), c.getXRatio()));
		int cy = (int)Math.round(toAxisY(c.getY(), c.getYRatio()));
		int dx = (int)Math.round(toAxisX(d.getX(), d.getXRatio()));
		int dy = (int)Math.round(toAxisY(d.getY(), d.getYRatio()));
		
		int left = Math.min(Math.min(ax, bx), Math.min(cx, dx));
		int right = Math.max(Math.max(ax, bx), Math.max(cx, dx));
		int top = Math.min(Math.min(ay, by), Math.min(cy, dy));
		int bottom = Math.max(Math.max(ay, by), Math.max(cy, dy));
		
		return new Bounds(left, right, top, bottom);
	}

}
