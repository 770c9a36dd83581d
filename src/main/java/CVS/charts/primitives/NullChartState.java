/*
 * Implements Coordinates and ChartContainer with inert behaviour for its owner. Keyed conversions
 * return their default and direct value conversions return their input, while ratio and pixel
 * conversions return 0. Mutators and notifications do nothing, and most lookups return null.
 * getCoordinates returns this object itself. Only getFormatter depends on other state, reading the
 * owner's changeListener and resourceManager fields.
 */
package CVS.charts.primitives;

import CVS.chart.PriceBar;
import CVS.chart.gann.AbstractPrimitive;
import CVS.chart.drawing.HandledPoint;
import CVS.contract.Money;
import CVS.contract.PriceCodec;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Objects;

class NullChartState
		implements Coordinates, ChartContainer {

	final DrawingPrimitives owner;

	NullChartState(final DrawingPrimitives owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public Component getComponent() {
		// No component exists, so callers get null.
		return null;
	}

	@Override
	public Coordinates getCoordinates() {
		return this;
	}

	@Override
	public void addPrimitive(AbstractPrimitive prim) {
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public void addHandledPoint(final HandledPoint handledObject) {
	}

	@Override
	public void removeHandledPoint(final HandledPoint handledObject) {
	}

	@Override
	public double toScaledValue(final String key,
	                        final double defVal) {
		// Keyed conversions ignore the key and return the supplied default, e.g. toPixelX("x",
		// 12.0) gives 12.0.
		return defVal;
	}

	@Override
	public double toPercent(final String key,
	                     final double defVal) {
		return defVal;
	}

	@Override
	public double toPixelX(final String key,
	                     final double defVal) {
		return defVal;
	}

	@Override
	public double toPixelY(final String key,
	                      final double defVal) {
		return defVal;
	}

	@Override
	public double absoluteToRelative(final double x) {
		return x;
	}

	@Override
	public double valueToPercent(final double y) {
		return y;
	}

	@Override
	public double relativeToAbsolute(final double x) {
		return x;
	}

	@Override
	public double percentToValue(final double y) {
		return y;
	}

	@Override
	public String format(final double price) {
		// e.g. 1.5 formats as "1.5", with no price or decimal rules applied.
		return String.valueOf(price);
	}

	@Override
	public char getUnit() {
		// The price unit is fixed, and getUnitSize derives its unit from it through PriceCodec.
		return 32;
	}

	@Override
	public double getUnitSize() {
		return PriceCodec.getUnit(getUnit());
	}

	@Override
	public Rectangle getBounds() {
		// A fresh empty rectangle is created on each call, so callers may change it without
		// affecting later calls.
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public PriceBar getBar(final int over) {
		// No bars are available; any index gives null.
		return null;
	}

	@Override
	public CoordinatesOffset getCoordinatesOffset() {
		return null;
	}

	@Override
	public double toRatio(final double x) {
		// Ratio and pixel conversions all report 0 rather than echoing their input.
		return 0;
	}

	@Override
	public double valueToWidthRatio(final double y) {
		return 0;
	}

	@Override
	public double pixelToValue(final double x) {
		return 0;
	}

	@Override
	public double ratioToPixels(final double y) {
		return 0;
	}

	@Override
	public double valueToRatio(final double x) {
		return 0;
	}

	@Override
	public double ratioToValue(final double x) {
		return 0;
	}

	@Override
	public double ratioToPixel(final double y) {
		return 0;
	}

	@Override
	public void report(final byte type,
	                    final String arg) {
	}

	@Override
	public Money getFormatter() {
		// Money comes from the owner's change listener when another one is set, otherwise from the
		// owner's resource manager (asking this state itself would never return).
		if (owner.changeListener == null || owner.changeListener == this)
			return owner.resourceManager;
		return owner.changeListener.getFormatter();
	}

	@Override
	public void removePrimitive(AbstractPrimitive prim) {
	}

	@Override
	public boolean hasRange() {
		return false;
	}

	@Override
	public long convertTime(final long timestamp) {
		// Timestamps pass through unconverted.
		return timestamp;
	}

	@Override
	public boolean hasLabelProvider() {
		return false;
	}

	@Override
	public String formatWithScaleUnit(final double x) {
		// Both unit-formatting methods return null, unlike format.
		return null;
	}

	@Override
	public String formatWithUnit(final double limit,
	                       final char p2) {
		return null;
	}

	@Override
	public void modeChanged(final byte mode,
	                        final String name) {
	}

	@Override
	public void attach(final AbstractPrimitive prim) {
	}
}
