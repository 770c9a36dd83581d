package CVS.charts.primitives;

import CVS.quotes.Bar;
import CVS.chart.gann.AbstractPrimitive;
import CVS.chart.drawing.HandledPoint;
import CVS.contract.Money;
import CVS.contract.PriceCodec;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Inert chart state with no component. Conversions return their input, while scale, snap, clamp
 * and offset return 0. Lookups return the given default, and add, remove and event calls do
 * nothing.
 */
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
		return null;
	}

	@Override
	public Coordinates getAxisCoords() {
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
	public void onHandlesActive(final HandledPoint handledObject) {
	}

	@Override
	public void onHandlesInactive(final HandledPoint handledObject) {
	}

	@Override
	public double getDouble(final String key,
	                        final double defVal) {
		return defVal;
	}

	@Override
	public double getMin(final String key,
	                     final double defVal) {
		return defVal;
	}

	@Override
	public double getMax(final String key,
	                     final double defVal) {
		return defVal;
	}

	@Override
	public double getStep(final String key,
	                      final double defVal) {
		return defVal;
	}

	@Override
	public double toRatioX(final double x) {
		return x;
	}

	@Override
	public double toRatioY(final double y) {
		return y;
	}

	@Override
	public double toAxisX(final double x) {
		return x;
	}

	@Override
	public double toAxisY(final double y) {
		return y;
	}

	@Override
	public String formatValue(final double price) {
		return String.valueOf(price);
	}

	@Override
	public char getPriceUnit() {
		// The price unit is fixed, and getUnit derives its unit from it through PriceCodec.
		return 32;
	}

	@Override
	public double getUnit() {
		return PriceCodec.getUnit(getPriceUnit());
	}

	@Override
	public Rectangle getBounds() {
		// A new empty rectangle at the origin on every call.
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Bar getBar(final int over) {
		// Returns null, so callers must handle a missing bar and a missing offset.
		return null;
	}

	@Override
	public CoordinatesOffset getOffset() {
		return null;
	}

	@Override
	public double scaleX(final double x) {
		return 0;
	}

	@Override
	public double scaleY(final double y) {
		return 0;
	}

	@Override
	public double snapX(final double x) {
		return 0;
	}

	@Override
	public double snapY(final double y) {
		return 0;
	}

	@Override
	public double clampX(final double x) {
		return 0;
	}

	@Override
	public double offsetX(final double x) {
		return 0;
	}

	@Override
	public double offsetY(final double y) {
		return 0;
	}

	@Override
	public void onEvent(final byte type,
	                    final String arg) {
	}

	@Override
	public Money getMoney() {
		// Money comes from the owner's change listener when one is set, otherwise from the owner's
		// resource manager.
		if (owner.changeListener == null)
			return owner.resourceManager;
		return owner.changeListener.getMoney();
	}

	@Override
	public void removePrimitive(AbstractPrimitive prim) {
	}

	@Override
	public boolean isInvestment() {
		return false;
	}

	@Override
	public long adjustTimestamp(final long timestamp) {
		return timestamp;
	}

	@Override
	public boolean isSnapping() {
		return false;
	}

	@Override
	public String getLabel(final double x) {
		return null;
	}

	@Override
	public String getLabel(final double limit,
	                       final char p2) {
		return null;
	}
}
