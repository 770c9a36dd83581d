/*
 * Adds two labeled rays to a trend line that run from the ends of the main "Line" primitive out to
 * the edge of the drawing area. Style properties of the main line are mirrored onto both rays.
 * updateBounds works out the ray ends from the clip rectangle between two bounds passes of the
 * parent. Every override catches Throwable and sends it to ErrorReporter, so a failure is reported
 * and the call goes on or returns.
 */
package CVS.chart.gann;

import CVS.chart.InteractionMode;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * This class provide and extended line drawing.
 */
public class ExtendedLineTool extends TrendLinePrimitive {
	public ExtendedLineTool(String name, ChartContainer currentChart) {
		super(name, currentChart);
	}

	@Override
	protected void createPrimitives() {
		try {
			super.createPrimitives();

			// These names are looked up again by paint, visitProperties, onPropertyChanged and
			// updateExtensions.
			addPrimitive(new LabeledLine(this, "Extension right", getStickMode(), getValueMode()));
			addPrimitive(new LabeledLine(this, "Extension left", getStickMode(), getValueMode()));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Build Components Set");
		}
	}

	@Override
	public void paint(Graphics graphics, InteractionMode paintMode, Color color) {
		try {
			// The parent draws first, then both extension labels are drawn on top.
			super.paint(graphics, paintMode, color);
			((LabeledLine) getPrimitive("Extension right")).drawLabel(graphics);
			((LabeledLine) getPrimitive("Extension left")).drawLabel(graphics);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Paint event");
		}
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		try {
			super.visitProperties(visitor);

			PropertyFactory factory = PropertyFactory.getInstance();
			PropertyContainer left = getPrimitive("Extension left").getProperties();
			PropertyContainer right = getPrimitive("Extension right").getProperties();
			PropertyContainer main = getPrimitive("Line").getProperties();

			Enumeration propertyIterator = main.propertyNames();
			while (propertyIterator.hasMoreElements()) {
				String propertyName = (String) propertyIterator.nextElement();
				Property property = main.getProperty(propertyName);

				// One copy is made per property, and that same copy is handed to both extensions.
				property = factory.copyProperty(property);
				left.setProperty(property.getName(), property);
				right.setProperty(property.getName(), property);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Create Properties Set");
		}
	}

	@Override
	public PrimitivePropertiesDialog createEditor() {
		return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "id_extended_properties"), getProperties());
	}

	@Override
	protected void onPropertyChanged(Property property) {
		try {
			super.onPropertyChanged(property);
			String name = property.getName();
			// Only properties the main line has are mirrored, after the parent has handled the
			// change.
			if (getPrimitive("Line").getProperties().getProperty(name) != null) {
				getPrimitive("Extension left").getProperties().setProperty(property.getName(), property);
				getPrimitive("Extension right").getProperties().setProperty(property.getName(), property);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Primitive property changed");
		}
	}

	@Override
	public boolean handleMouseMoved(int x, int y) {
		try {
			boolean value = super.handleMouseMoved(x, y);
			// Bounds are invalidated after every move so the rays get new end points.
			invalidateBounds();	
			return value;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Mouse moved event");
		}
		
		// Reached only when an exception was reported; the event still counts as handled.
		return true;
	}

	/**
	 * Updates extension primitives state
	 * @param originBounds
	 */
	private void updateExtensions(Rectangle originBounds) {
		try {
			LineShape extensionRight = (LineShape) getPrimitive("Extension right");
			LineShape extensionLeft = (LineShape) getPrimitive("Extension left");
			LineShape line = (LineShape) getPrimitive("Line");

			// The right ray runs on past the line's end point and the left ray past its start
			// point.
			updateExtensionPosition(originBounds, extensionRight, line, false);
			updateExtensionPosition(originBounds, extensionLeft, line, true);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Update extensions");
		}
	}

	/**
	 * Updates extension primitives state
	 * @param originBounds by axis scale
	 */
	private void updateExtensionPosition(Rectangle originBounds, LineShape extension, LineShape line, boolean flag) {
		try {
			// A null clip falls back to the scale bounds, reshaped to start at 0,0 and reach down
			// to the old bottom edge. Example: y 30 and height 200 become (0, 0, width, 230).
			if (originBounds == null) {
				originBounds = getScale().getBounds();
				if (originBounds == null) {
					return;
				}

				originBounds.setBounds(0, 0, originBounds.width, originBounds.height + originBounds.y);
			}

			Coordinates scale = getScale();
			String valueMode = getValueMode();
			String stickMode = getStickMode();
			double L = 0.0;
			double M = 0.0;
			double X1 = 0.0;
			double Y1 = 0.0;
			double X2, Y2;
			// Point 1 is the end the ray leaves from: the start when flag is true, the end
			// otherwise. Each branch below picks the edge that lies beyond point 1.
			if (flag) {
				X1 = toAxisX(line.getStartX(), line.getStartXRatio());
				Y1 = toAxisY(line.getStartY(), line.getStartYRatio());
				X2 = toAxisX(line.getEndX(), line.getEndXRatio());
				Y2 = toAxisY(line.getEndY(), line.getEndYRatio());
			} else {
				X1 = toAxisX(line.getEndX(), line.getEndXRatio());
				Y1 = toAxisY(line.getEndY(), line.getEndYRatio());
				X2 = toAxisX(line.getStartX(), line.getStartXRatio());
				Y2 = toAxisY(line.getStartY(), line.getStartYRatio());
			}

			// Both start as NaN, and every branch below sets them.
			double X = Double.NaN;
			double Y = Double.NaN;
			if (Double.compare(X1, X2) == 0) {
				X = X1;
				if (Double.compare(Y1, Y2) > 0) {
					Y = originBounds.y + originBounds.height;
				} else {
					Y = originBounds.y;
				}
			} else if (Double.compare(Y1, Y2) == 0) {
				Y = Y1;
				if (Double.compare(X1, X2) > 0) {
					X = originBounds.x + originBounds.width;
				} else {
					X = originBounds.x;
				}
			} else {
				// The line is solved as x = L*y + M, so a sloped ray always ends on the top or
				// bottom edge. Example: P1 (100, 200), P2 (150, 100) give L -0.5 and M 200; with
				// bounds y 0 and height 300, the ray ends at (50, 300).
				L = (X2 - X1) / (Y2 - Y1);
				M = X2 - L * Y2;
				if (Double.compare(Y1, Y2) > 0) {
					Y = originBounds.y + originBounds.height;
					X = L * Y + M;
				} else {
					Y = originBounds.y;
					X = L * Y + M;
				}
			}

			double x0 = toAxisX(extension.getEndX(), extension.getEndXRatio());
			double y0 = toAxisY(extension.getEndY(), extension.getEndYRatio());

			// The ray is rewritten only when its pixel end has changed, and then its start is
			// re-anchored to the matching line end.
			if (Double.compare(X, x0) != 0 || Double.compare(Y, y0) != 0) {
				// The pixel end is turned back into chart units with the same modes that the line
				// uses.
				double a = scale.toScaledValue(stickMode, X);
				double b = scale.toPercent(valueMode, Y);

				extension.setEndX(a);
				extension.setEndY(b);

				if (flag) {
					extension.setStartX(line.getStartX());
					extension.setStartY(line.getStartY());
				} else {
					extension.setStartX(line.getEndX());
					extension.setStartY(line.getEndY());
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Update extension position");
		}
	}

	@Override
	public void updateBounds(Graphics graphics) {
		try {
			super.updateBounds(graphics);
			// Together with the check below, the rays are recomputed in every mode. getClipBounds
			// may return null, which updateExtensionPosition handles.
			if (getMode() != 2) {
				updateExtensions(graphics.getClipBounds());
			}

			if (getMode() == 2) {
				updateExtensions(graphics.getClipBounds());
			}
			// The parent bounds are computed again so they cover the newly placed ray ends.
			super.updateBounds(graphics);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Update primitives bounds");
		}
	}
}
