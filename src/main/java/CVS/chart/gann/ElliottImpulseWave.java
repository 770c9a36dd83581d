/*
 * Draws a labeled multi-point path, numbering its first six points 0 to 5 with oval labels and
 * styling those labels by a chosen wave degree. createPrimitives adds the hidden labels.
 * updatePointLayout averages the point positions and pushes each label away from that centre.
 * Edits to the text colour, the line styles, the degree and the line visibility come in through
 * onPropertyChanged and are copied onto the matching primitives. In mode 2, clicks are swallowed,
 * and a drag end with six or more points is passed on as a click to the parent.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LabeledOval;
import CVS.chart.drawing.PathLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.WaveSettingsPanel;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Alignment;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Iterator;

public class ElliottImpulseWave extends PathTool {
	public ElliottImpulseWave(String name, ChartContainer currentChart) {
		super(name, currentChart);
	}

	@Override
	protected void createPrimitives() {
		super.createPrimitives();

		// 1. Elliott Points Primitives
		for (int i = 0; i <= 5; i++) {
			String name = "Text_Point_" + i;
			LabeledOval textPrimitive = new LabeledOval(this, name, getStickMode(), getValueMode());
			textPrimitive.setText(String.valueOf(i));
			// Labels start hidden and are shown only by updatePointLayout once a point exists for
			// their index.
			textPrimitive.setVisible(false);
			addPrimitive(textPrimitive);
		}
	}

	@Override
	protected void visitProperties(PropertyVisitor visitor) {
		super.visitProperties(visitor);

		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyContainer propertyContainer = getProperties();

		// Arrows at both ends are switched off on every visit, and only where the parent has
		// defined those properties.
		if (propertyContainer.getProperty("id_show_arrow_at_start") != null) {
			propertyContainer.getProperty("id_show_arrow_at_start").setValue(false);
		}

		if (propertyContainer.getProperty("id_show_arrow_at_end") != null) {
			propertyContainer.getProperty("id_show_arrow_at_end").setValue(false);
		}

		// 1. Text Color
		Property textColor = factory.colorProperty("Text Color", Color.ORANGE);
		textColor.addChangeListener(getPropertyHandler());
		visitor.visit(textColor);

		// 1.1. Degree
		Property degree = factory.stringProperty("Degree", WaveDegree.Subminuette.name());
		degree.addChangeListener(getPropertyHandler());
		visitor.visit(degree);

		// 2. Show Lines
		Property showLines = factory.boolProperty("Show Lines", true);
		showLines.addChangeListener(getPropertyHandler());
		visitor.visit(showLines);
	}

	@Override
	public void updatePointLayout() {
		super.updatePointLayout();

		// Line visibility is reapplied on every layout pass, so the Show Lines setting keeps
		// holding after the path is laid out again.
		updateLineVisibility();

		int pointCount = getPointCount();
		// With no points there is nothing to average, and the return also keeps the divisions
		// below from dividing by zero.
		if (pointCount <= 0) {
			return;
		}

		// The centre is summed in ratio units, not pixels; positionLabel converts it to pixels
		// later.
		double sumX = 0, sumY = 0;

		for (int i = 0; i < pointCount; i++) {
			SensitivePoint point = getPoint(i);
			if (point != null) {
				sumX += toRatioX(point.getX(), point.getXRatio());
				sumY += toRatioY(point.getY(), point.getYRatio());
			}
		}

		// The divisor is pointCount, including any index whose point came back null.
		double avgRatioX = sumX / pointCount;
		double avgRatioY = sumY / pointCount;

		// Only six labels exist, so points past index 5 get none. A label whose index is not below
		// pointCount keeps its previous visibility.
		int labelsToShow = Math.min(pointCount, 6);
		for (int i = 0; i < labelsToShow; i++) {
			SensitivePoint point = getPoint(i);
			TextLabel textPrimitive = (TextLabel) getPrimitive("Text_Point_" + i);

			if (point != null && textPrimitive != null) {
				positionLabel(textPrimitive, point, avgRatioX, avgRatioY);
				textPrimitive.setVisible(true);
			}
		}
	}

	/**
	 * Moves the label to the side of its point that faces away from the centre. The point and the
	 * centre are turned into pixels, the label is shifted by half its width and by a height-based
	 * amount, and the result is turned back into chart units.
	 */
	public void positionLabel(TextLabel textPrimitive, SensitivePoint point, double avgRatioX, double avgRatioY) {
		Rectangle bounds = textPrimitive.getBounds();
		int labelWidth  = bounds.width;
		int labelHeight = bounds.height;

		Coordinates scale = getScale();
		int pX     = (int) toAxisX(point.getX(), point.getXRatio());
		int pY     = (int) toAxisY(point.getY(), point.getYRatio());
		int avgX   = (int) scale.toPixelX(getStickMode(), avgRatioX);
		int avgY   = (int) scale.toPixelY(getValueMode(), avgRatioY);

		// Example: with a 20x12 label, a point at pixel (100, 50) and a centre at (80, 60), deltaX
		// is 20 and deltaY is -10. That gives shiftX +10, shiftY -6 and LEFT alignment, so the
		// label is placed at pixel (110, 44).
		int deltaX = pX - avgX;
		int deltaY = pY - avgY;

		int shiftX = deltaX >= 0 ? labelWidth / 2 : -labelWidth / 2;

		// The vertical shift is uneven: a full label height when deltaY is zero or positive, and
		// half a height when it is negative.
		int shiftY = deltaY >= 0 ? labelHeight : -labelHeight / 2;

		Alignment txtAlignment =
				(deltaX >= 0) ?
				Alignment.LEFT : Alignment.RIGHT;

		int finalPixelX = pX + shiftX;
		int finalPixelY = pY + shiftY;

		// Labels store chart coordinates, so the pixel position is converted back through the same
		// stick and value modes.
		double finalRatioX = scale.toScaledValue(getStickMode(), finalPixelX);
		double finalRatioY = scale.toPercent(getValueMode(), finalPixelY);

		textPrimitive.setX(finalRatioX);
		textPrimitive.setY(finalRatioY);
		textPrimitive.setAlignment(txtAlignment);
	}

	@Override
	protected void onPropertyChanged(Property property) {
		String propName = property.getName();

		// 1. Зміна кольору тексту
		if ("Text Color".equals(propName)) {
			Object value = property.getValue();

			// The colour is written into each label's own property of the same name, "Text Color".
			for (int i = 0; i <= 5; i++) {
				TextLabel textPrimitive = (TextLabel) getPrimitive("Text_Point_" + i);
				if (textPrimitive != null) {
					textPrimitive.getProperties().getProperty(propName).setValue(value);
				}
			}
			invalidateBounds();
		}

		// 2. Зміна стилів ліній
		if ("Line Color".equals(propName) || "Line Style".equals(propName) || "Line Weight".equals(propName)) {
			Object value = property.getValue();
			// Every PathLine primitive gets the new style, whatever its name. A line that lacks
			// the property is skipped.
			Iterator<ChartElement> iterator = primitiveIterator();

			while (iterator.hasNext()) {
				ChartElement element = iterator.next();

				if (element instanceof PathLine) {
					PathLine line = (PathLine) element;
					Property targetProp = line.getProperties().getProperty(propName);
					if (targetProp != null) {
						targetProp.setValue(value);
					}
				}
			}
			invalidateBounds();
		}

		// 3. WaveDegree
		if ("Degree".equals(propName)) {
			// The value is the constant name that was stored by visitProperties.
			String selected = (String) property.getValue();
			applyDegree(selected);
		}

		// 3. Показ/Приховування ліній
		if ("Show Lines".equals(propName)) {
			// updateLineVisibility reads the stored "Show Lines" property, not this event's value.
			updateLineVisibility();
			invalidateBounds();
		}
	}

	private void applyDegree(String degreeName) {
		// An unknown or null name falls back to Subminuette.
		WaveDegree wd = WaveDegree.fromName(degreeName);
		// The font of label 0 is the base, so its family is kept while its size and style come
		// from the degree.
		Font newFont = FontFactory.deriveFontBySizeAndStyle(
				labelFont(),
				wd.fontSize,
				wd.bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
		for (int i = 0; i <= 5; i++) {
			LabeledOval labelPrimitive =
					(LabeledOval) getPrimitive("Text_Point_" + i);
			if (labelPrimitive != null) {
				labelPrimitive.setText(wd.formatLabel(i));
				labelPrimitive.setFont(newFont);
				// Only degrees whose visible flag is true draw the circular outline around the
				// label text.
				labelPrimitive.setCircular(wd.visible);
			}
		}
		invalidateBounds();
	}

	/**
	 * This relies on Text_Point_0, which createPrimitives adds.
	 */
	private java.awt.Font labelFont() {
		return ((TextLabel) getPrimitive("Text_Point_0")).getFont();
	}

	@Override
	protected PrimitivePropertiesDialog createEditor() {
		return new WaveSettingsPanel(
			Messages.getMessage("Charts", "id_elliot_impulse_wave_properties"),
			getProperties());
	}

	@Override
	public boolean handleMouseDragEnd(int x, int y) {
		boolean result = super.handleMouseDragEnd(x, y);
		// In mode 2 with at least six points, the drag end goes straight to the parent's click
		// handler. That skips the override below, which would otherwise return false.
		if (getMode() == 2 && getPointCount() >= 6) {
			super.handleMouseClicked(x, y);
		}
		return result;
	}

	@Override
	public boolean handleMouseClicked(int x, int y) {
		// Outside mode 2, clicks behave as in the parent. In mode 2 they do nothing and report
		// false.
		if (getMode() != 2) {
			return super.handleMouseClicked(x, y);
		}
		return false;
	}

	@Override
	protected int getLineCount() {
		// Counts only the PathLine primitives, so the labels and any other primitives are not
		// counted.
		int count = 0;
		Iterator<ChartElement> iterator = primitiveIterator();

		while (iterator.hasNext()) {
			ChartElement element = iterator.next();
			if (element instanceof PathLine) {
				count++;
			}
		}
		return count;
	}

	private void updateLineVisibility() {
		Property prop = getProperties().getProperty("Show Lines");
		if (prop != null) {
			boolean visible = (boolean) prop.getValue();
			// Lines are looked up by name for indices 0 to 4; a name with no primitive is skipped.
			// The cast above expects the property to hold a Boolean.
			for (int i = 0; i < 5; i++) {
				PathLine line = (PathLine) getPrimitive("Path_Line_" + i);
				if (line != null) {
					line.setVisible(visible);
				}
			}
		}
	}

	@Override
	public void applyFont() {
		// The degree is applied after the parent's font, so the size and bold style from the
		// degree win.
		super.applyFont();
		Property p = getProperties().getProperty("Degree");
		if (p != null) {
			applyDegree((String) p.getValue());
		}
	}
}
