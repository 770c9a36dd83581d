/*
 * Draws a crosshair on a chart: a horizontal line at one price and a vertical line at one bar
 * index, with a price label and a date label pushed to the plot edges. One handled point marks the
 * crossing. Dragging the point, either line or either label writes the new position into the
 * tool's "Price" and "Bars" properties, and updateBounds reads those properties back to place the
 * lines and labels. The adjustingBars flag is raised around each internal write of "Bars" so that
 * onPropertyChanged does not push the value back onto the point. When the positioning settings fix
 * the position, the point's ratios drive the properties instead, and ensurePointIndex re-anchors
 * both lines to the point.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.properties.Alignment;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.chart.PriceBar;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;

public class CrossLine extends MultiPointTool {

	/**
	 * Kept as fields because updateBounds and onPropertyChanged use the labels directly, while the
	 * two lines are looked up by name.
	 */
	private TextShape priceText;
	private TextLabel dateText;
	/**
	 * When false, updateBounds clears the price label's text instead of formatting the price; the
	 * label object stays in place.
	 */
	private boolean showPrice = true;
	/**
	 * When false, updateBounds clears the date label's text instead of looking up the bar's time.
	 */
	private boolean showDate = true;
	// set while the bars value is changed from the point, so the point is not moved back
	private boolean adjustingBars = false;

	//**********************************************************
	// Constructors
	//**********************************************************

	public CrossLine(String name, ChartContainer cont) {
		super(name, cont);
	}

	//**********************************************************
	// Overriden methods
	//**********************************************************

	@Override
	protected void createPrimitives() {
		// The names given here are the keys used later by getPrimitive, so renaming one breaks
		// every lookup of it.
		try {
			LineShape horizontalLine = new LineShape(this, "Horizontal Line", 
					getStickMode(), getValueMode());
			// Infinite ends make the line span the whole plot along X; only its Y is set later,
			// from the "Price" property.
			horizontalLine.setStartX(Double.POSITIVE_INFINITY);
			horizontalLine.setEndX(Double.NEGATIVE_INFINITY);
			addPrimitive(horizontalLine);

			LineShape verticalLine = new LineShape(this, "Vertical Line", 
					getStickMode(), getValueMode());
			// Infinite ends make the vertical line span the whole plot along Y; its X comes later
			// from "Bars" or from the point.
			verticalLine.setStartY(Double.POSITIVE_INFINITY);
			verticalLine.setEndY(Double.NEGATIVE_INFINITY);
			addPrimitive(verticalLine);

			priceText = new TextShape(this, "Price Text", getStickMode(), getValueMode());
			// The price label is pinned to the X edge; updateBounds sets only its Y, next to the
			// horizontal line.
			priceText.setX(Double.NEGATIVE_INFINITY);
			addPrimitive(priceText);

			dateText = new TextLabel(this, "Date Text", getStickMode(), getValueMode());
			// The date label is pinned to the Y edge; updateBounds sets only its X, next to the
			// vertical line.
			dateText.setY(Double.POSITIVE_INFINITY);
			dateText.setAlignment(Alignment.LEFT);
			addPrimitive(dateText);

		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Build components set");
		}
	}

	@Override
	protected void visitProperties(PropertyVisitor group) {
		super.visitProperties(group);
		try {
			PropertyListener pCh = getPropertyHandler();
			PropertyFactory pFact = PropertyFactory.getInstance();

			// Each horizontal line property is offered as a copy. The editor therefore shows one
			// set of line settings, and onPropertyChanged forwards each edit to both lines.
			PropertyContainer props = getPrimitive("Horizontal Line").getProperties();
			for (Enumeration en = props.propertyNames(); en.hasMoreElements();) {
				Property prop = pFact.copyProperty(props.getProperty((String)en.nextElement()));
				prop.addChangeListener(pCh);
				group.visit(prop);
			}

			// The price property takes its unit and unit size from the current scale and starts at
			// 0.0 until the tool is placed.
			Property priceProp = pFact.priceProperty("Price", 
					getScale().getUnit(),
					getScale().getUnitSize(), 0.0);
			priceProp.addChangeListener(pCh);
			group.visit(priceProp);

			// "Bars" is limited to 0..Integer.MAX_VALUE in the editor; internal calls to setBars
			// write it without that check.
			Property barProp = pFact.intProperty("Bars", 0, 0, Integer.MAX_VALUE);
			barProp.addChangeListener(pCh);
			group.visit(barProp);

			Property showP = pFact.boolProperty("Show Price", true);
			showP.addChangeListener(pCh);
			group.visit(showP);

			Property showD = pFact.boolProperty("Show Date", true);
			showD.addChangeListener(pCh);
			group.visit(showD);

		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Create properties set");
		}
	}

	@Override
	protected void onPropertyChanged(Property prop) {
		try {
			boolean handled = false;
			PropertyContainer hProps = getPrimitive("Horizontal Line").getProperties();
			PropertyContainer vProps = getPrimitive("Vertical Line").getProperties();
			PropertyContainer pProps = priceText.getProperties();
			PropertyContainer dProps = dateText.getProperties();

			// An edit of "Bars" in the editor moves the point's X to that bar. The adjustingBars
			// test skips this when the change came from the point itself, which would otherwise
			// fight the drag.
			if (prop.getName().equals("Bars") && !adjustingBars) {
				int nOpeninterest = ((Integer)prop.getValue()).intValue();
				((HandledPoint)getPoint("Sensitive point")).setX(nOpeninterest);
				invalidateBounds();
			} else if (prop.getName().equals("Price")) {
				invalidateBounds();
			} else if (prop.getName().equals("Show Date")) {
				showDate = (prop.getValue() == Boolean.TRUE);
			} else if (prop.getName().equals("Show Price")) {
				showPrice = (prop.getValue() == Boolean.TRUE);
			} else if (hProps.getProperty(prop.getName()) != null) {
				hProps.setProperty(prop.getName(), prop);
				vProps.setProperty(prop.getName(), prop);
				handled = true;
				// The line colour also recolours both labels, so the text always matches the
				// lines.
				if (prop.getName().equals("Line Color")) {
					pProps.getProperty("Text Color").setValue(prop.getValue());
					dProps.getProperty("Text Color").setValue(prop.getValue());
				}
				// The labels are shown only for a weight above 1. For example, weight 2 shows them
				// and weight 1 hides them.
				if (prop.getName().equals("Line Weight")) {
					int lWdt = ((Integer)prop.getValue()).intValue();
					if (lWdt > 1) {
						priceText.setVisible(true);
						dateText.setVisible(true);
					} else {
						priceText.setVisible(false);
						dateText.setVisible(false);
					}
				}
			}
			// A property whose name also exists on the price label is copied there too,
			// independent of the branches above.
			if (pProps.getProperty(prop.getName()) != null) {
				pProps.setProperty(prop.getName(), prop);
				handled = true;
			}
			// "Price", "Bars" and the two show flags reach the superclass as well, unless the
			// price label holds a property with the same name.
			if (!handled) super.onPropertyChanged(prop);

		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Primitive property changed");
		}
	}

	@Override
	public void applyProperties(PropertyContainer props) {
		// Price and Bars are saved and restored around the superclass call, so applying another
		// property set changes the styling but not the crosshair's position.
		Object priceValue = getProperties().getProperty("Price").getValue();
		Object barValue = getProperties().getProperty("Bars").getValue();
		super.applyProperties(props);
		getProperties().getProperty("Price").setValue(priceValue);
		getProperties().getProperty("Bars").setValue(barValue);
	}

	@Override
	public boolean handleMouseDragStart(int x, int y) {
		try {
			// mode 2: the primitive is being placed; afterwards switch to mode 1
			if (getMode() == 2) {
				Coordinates info = getScale();
				// The pixel position is converted to a price and a bar index; the cast truncates
				// the index, so 41.7 becomes bar 41.
				double priceValue = info.toPercent(getValueMode(), y);
				double indexValue = info.toScaledValue(getStickMode(), x);
				setPrice(priceValue);
				// adjustingBars stays false here, so the "Bars" handler may also move the point to
				// the new bar.
				setBars((int)indexValue);
				if (getPositioningSettings().isFixedPosition())
					ensurePointIndex();
				setMode((byte) 1);
				return true;
			} else {
				return super.handleMouseDragStart(x, y);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Mouse pressed event");
		}
		return false;
	}

	//**********************************************************
	// Points support
	//**********************************************************

	@Override
	protected void createPoints() {
		// This is the tool's single point; every method here looks it up by this exact name.
		addPoint(new HandledPoint(this, "Sensitive point", 
				getStickMode(), getValueMode()));
	}

	@Override
	public void updatePrimitiveLayout() {
		SensitivePoint sPoint = getPoint("Sensitive point");
		LineShape hLine = (LineShape)getPrimitive("Horizontal Line");
		LineShape vLine = (LineShape)getPrimitive("Vertical Line");
		// The point follows the lines: it takes its Y from the horizontal line and its X from the
		// vertical line, converted through that line's ratio.
		sPoint.setY(hLine.getStartY());
		sPoint.setX(toRatioX(vLine.getStartX(), vLine.getStartXRatio()));
	}

	@Override
	protected void dragPrimitive(ChartElement comp, 
			int x, int y) {
		try {
			HandledPoint sPoint = (HandledPoint)getPoint("Sensitive point");
			// A drag of the lines or labels is ignored while the point's handles are active.
			if (!sPoint.isHandlesActive()) {
				Coordinates info = getScale();
				double priceValue = info.toPercent(getValueMode(), y);
				double indexValue = info.toScaledValue(getStickMode(), x);
				// Each part moves only its own axis: dragging the horizontal line or the price
				// label changes only the price, and dragging the vertical line or the date label
				// changes only the bar.
				if (comp.getKey().equals("Horizontal Line") ||
						comp.getKey().equals("Price Text")) {
					setPrice(priceValue);
				} else if (comp.getKey().equals("Vertical Line") ||
						comp.getKey().equals("Date Text")) {
					adjustingBars = true;
					setBars((int)indexValue);
					adjustingBars = false;
				}
				if (getPositioningSettings().isFixedPosition())
					ensurePointIndex();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Component dragged");
		}
	}

	/**
	 * Snaps the horizontal line to the point's Y and the vertical line to the "Bars" index,
	 * restoring the vertical line's full-height span.
	 */
	private void ensurePointIndex() {
		int barIndex = ((Integer)getProperties().getProperty("Bars").getValue()).intValue();

		LineShape hLine = (LineShape)getPrimitive("Horizontal Line");
		LineShape vLine = (LineShape)getPrimitive("Vertical Line");
		SensitivePoint sPoint = getPoint("Sensitive point");
		hLine.setEndY(toRatioY(sPoint.getY(), sPoint.getYRatio()));
		hLine.setStartY(toRatioY(sPoint.getY(), sPoint.getYRatio()));
		vLine.setStartX(barIndex);
		vLine.setEndX(barIndex);
		vLine.setStartY(Double.NEGATIVE_INFINITY);
		vLine.setEndY(Double.POSITIVE_INFINITY);
	}

	@Override
	protected void beginPointDrag(SensitivePoint point, 
			int x, int y) {
		try {
			if (point instanceof HandledPoint) {
				HandledPoint sPoint = (HandledPoint)point;
				// A new drag puts the point under the cursor and writes both properties from the
				// same pixel position, so the point and the lines start in agreement.
				if (!sPoint.isHandlesActive()) {
					Coordinates info = getScale();
					double valuePrice = info.toPercent(getValueMode(), y);
					double indexValue = info.toScaledValue(getStickMode(), x);
					sPoint.setY(valuePrice);
					sPoint.setX(indexValue);
					setPrice(valuePrice);
					adjustingBars = true;
					setBars((int)indexValue);
					adjustingBars = false;
					if (getPositioningSettings().isFixedPosition())
						ensurePointIndex();
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Sensitive point dragged");
		}
	}

	//**********************************************************
	// Properties editor
	//**********************************************************

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(
				Messages.getMessage("Charts", "id_cross_line_properties"), 
				getProperties());
	}

	//**********************************************************
	// PrimitiveLine bounds support
	//**********************************************************

	@Override
	public void updateBounds(Graphics g) {
		try {
			LineShape hLine = (LineShape)getPrimitive("Horizontal Line");
			LineShape vLine = (LineShape)getPrimitive("Vertical Line");
			Coordinates info = getScale();

			// With a fixed position, price and bars are recomputed from the point's ratios, and
			// the vertical line is set from the point's X before the properties are read below.
			if (getPositioningSettings().isFixedPosition()) {
				SensitivePoint sPoint = getPoint("Sensitive point");
				setPrice(info.ratioToValue(sPoint.getYRatio()));
				double indexValue = sPoint.getXRatio();
				adjustingBars = true;
				setBars((int)info.pixelToValue(indexValue));
				adjustingBars = false;
				vLine.setStartX(toRatioX(sPoint.getX(), sPoint.getXRatio()));
				vLine.setEndX(toRatioX(sPoint.getX(), sPoint.getXRatio()));
			}
			Property barsProp = getProperties().getProperty("Bars");
			double priceValue = ((Double)getProperties().getProperty("Price").getValue()).doubleValue();
			int barValue = ((Integer)barsProp.getValue()).intValue();

			// A NaN price leaves the horizontal line and the price label where they were.
			if (!Double.isNaN(priceValue)) {
				hLine.setStartY(priceValue);
				hLine.setEndY(priceValue);
				// The label sits 3 pixels from the line in axis units; that pixel position is then
				// converted back to a price for setY.
				double valueY = toAxisY(priceValue, hLine.getStartYRatio()) - 3;
				double realPrice = info.toPercent(getValueMode(), valueY);
				priceText.setY(realPrice);
				priceText.setX(Double.NEGATIVE_INFINITY);
				if (showPrice) {
					setPriceText(priceValue);
				} else {
					priceText.setText("");
				}
			}
			// When the tool moves with the chart, the vertical line is tied to the bar index
			// rather than a pixel ratio.
			if (getPositioningSettings().isMoveWithChart()) {
				vLine.setStartX(barValue);
				vLine.setEndX(barValue);
			}

			// The date label is offset 3 pixels from the vertical line along X, then converted
			// back to a scaled index.
			double valueX = toAxisX(barValue, vLine.getEndXRatio()) + 3;
			double realIndex = info.toScaledValue(getStickMode(), valueX);
			dateText.setX(realIndex);
			dateText.setY(Double.POSITIVE_INFINITY);

			vLine.setStartY(Double.POSITIVE_INFINITY);
			vLine.setEndY(Double.NEGATIVE_INFINITY);
			if (showDate) {
				PriceBar bar = info.getBar(barValue);
				// A bar index with no bar yields -1; setDateText shows "N/A" when it receives -1.
				long openInterest = (bar == null) ? -1 : bar.openInterest;
				setDateText(info.convertTime(openInterest));
			} else {
				dateText.setText("");
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Update primitive bounds");
		}
		// This runs even after a caught error, so the point is resynchronised with the lines
		// before the superclass computes bounds.
		updatePrimitiveLayout();
		super.updateBounds(g);
	}

	//**********************************************************
	// Points callback
	//**********************************************************

	@Override
	public void onPointAdded(HandledPoint point) {
		try {
			// A snapped point sets both properties; the truncating cast turns an X of 12.9 into
			// bar 12.
			setPrice(point.getY());
			adjustingBars = true;
			setBars((int)point.getX());
			adjustingBars = false;
			invalidateBounds();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Sensitive point snapped");
		}
	}

	@Override
	public void onPointRemoved(HandledPoint point) {
	}

	//**********************************************************
	// Helper functions
	//**********************************************************

	private void setPrice(double price) {
		// A NaN price is dropped, so the last valid price is kept.
		if (Double.isNaN(price)) return;
		try {
			getProperties().getProperty("Price").setValue(Double.valueOf(price));
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Set price value");
		}
	}

	private void setPriceText(double price) {
		try {
			Coordinates info = getScale();
			String valueStr = info.format(price);
			priceText.setText(valueStr);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Set price value text");
		}
	}

	private void setBars(int index) {
		try {
			getProperties().getProperty("Bars").setValue(Integer.valueOf(index));
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Set bars value");
		}
	}

	protected void setDateText(long date) {
		try {
			// -1 is the no-bar value from updateBounds; every other value is formatted as a date.
			if (date == -1) {
				dateText.setText("N/A");
				return;
			}
			PatternDateFormat fmt = PatternDateFormat.getDateFormat();
			String valueStr = fmt.format(date);
			dateText.setText(valueStr);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Set date text");
		}
	}

	@Override
	public void updatePointLayout() {
		SensitivePoint sPoint = getPoint("Sensitive point");
		boolean pricesAnchored = getPositioningSettings().isFixedPosition();
		// With a fixed position, the bar and price come from the point's ratios; otherwise from
		// its stored values. The bar is truncated to an int either way.
		int xPos = (int)((pricesAnchored) ? 
				getScale().pixelToValue(sPoint.getXRatio()) : sPoint.getX());
		double yPos = (pricesAnchored) ? 
				getScale().ratioToValue(sPoint.getYRatio()) : sPoint.getY();
		adjustingBars = true;
		setBars(xPos);
		adjustingBars = false;
		setPrice(yPos);
		if (pricesAnchored) {
			ensurePointIndex();
		}
	}

	/**
	 * The tooltip, hover, selection, layout, drag and colour callbacks below do nothing for this
	 * tool, and it reports itself as not interactive.
	 */
	@Override
	public boolean isInteractive() { return false; }
	@Override
	public void render(TooltipSettings s, CharMapper src) {}
	@Override
	public void resetHover() {}
	@Override
	public void setSelected(boolean selected) {}
	@Override
	public void refreshLayout() {}
	@Override
	public void dragTo(int x, double dx, double dy) {}
	@Override
	protected void applyColor(PropertyContainer col, Color color) {} 

}
