/*
 * Holds one chart slice's data (an amount with its currency, a scale, a category, a name, a
 * sentiment, a color and a pie arc) and tells its registered ChartTheme listeners when that data
 * changes. The value-changing update(Money, FeedSource), update() and clearValue call resetColors
 * on each listener, while setColor pushes the new color to each listener through setAccentColor.
 * The fraction behind the percent texts comes from a ValueProvider set with setFractionSource, and
 * is 0 without one. The arc's angles are set by setArcAngles and then placed with arcAt or copied
 * at another radius with arcWithRadius, and contains hit-tests the arc as it was last placed.
 */
package CVS.ComponentsV2.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.accountsummary.model.BalanceRule;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.Objects;

public class ColorRule extends LifecycleObject {

	/**
	 * Keeps the angles from setArcAngles; arcAt repositions this same object and returns it, so
	 * callers share it, and equals and hashCode include it.
	 */
	private volatile Arc2D arc;

	// Data
	private String name;
	private AccountField category;
	private Money value;
	/**
	 * Compared by identity in update, and passed with the category to build a name when none is
	 * set.
	 */
	private FeedSource scale;
	private BalanceRule sentiment;

	private Color color;

	private boolean selected;
	/**
	 * Supplies getFraction; it is given this slice and returns a fraction where 1.0 means 100%.
	 */
	private ValueProvider fractionSource;

	/**
	 * Null after release, which makes addListener and removeListener do nothing.
	 */
	private ObjectList listeners;

	public ColorRule() {
		initFields();
	}

	@Override
	protected void release() {
		if (isReleased()) {
			return;
		}

		super.release();

		if (this.listeners != null) {
			this.listeners.release();
			this.listeners = null;
		}

		this.name = null;
		this.category = null;
		this.value = null;
		this.scale = null;
		this.color = null;
		this.selected = false;
		this.fractionSource = null;
		this.arc = null;
	}

	private void initFields() {
		// A zero-size pie arc, so angles can be stored before any center or radius is known.
		this.arc = new Arc2D.Double(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Arc2D.PIE);

		// Gives update a held value to compare against on its first call.
		this.value = new Money();

		this.listeners = new ObjectList();
	}

	/**
	 * Returns true and notifies listeners only when the amount, currency (compared by identity) or
	 * scale differs. Double.compare treats NaN as equal to NaN. A copy of the new value is held,
	 * and the held value must not be null.
	 */
	public boolean update(Money value, FeedSource scale) {
		boolean changed = false;

		// Example: held 5.0 in the same currency object and with the same scale as the new 5.0
		// gives no change, so false is returned and no listener is called.
		boolean sameAmt = Double.compare(this.value.getAmount(), value
				.getAmount()) == 0;
		boolean sameCurrency = this.value.getCurrency() == value.getCurrency();
		boolean sameScale = this.scale == scale;

		changed = !sameAmt || !sameCurrency || !sameScale;

		if (changed == false) {
			return false;
		}

		this.value = new Money(value.getCurrency(), value.getAmount());  // a copy: the account's balances change theirs in place
		this.scale = scale;

		notifyChanged();

		return true;
	}

	/**
	 * Tells the listeners again, so that they redraw with the current value.
	 */
	public void update() {
		notifyChanged();
	}

	public void clearValue() {
		// The scale is cleared even when there is no value, but listeners are told only when a
		// value exists; its amount is zeroed in place and the currency kept.
		this.scale = null;

		if (this.value != null) {
			this.value.setAmount(0.0);

			notifyChanged();
		}
	}

	protected void setFractionSource(ValueProvider source) {
		this.fractionSource = source;
	}

	public String getName() {
		// A null or empty name falls back to text built from the category and scale.
		if (name == null || name.isEmpty()) {
			return OrderTextFormatter.describeAccountValueForAdapter(category,
					scale);
		}

		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		if (this.value == null) {
			return 0.0;
		}

		double value = this.value.getAmount();

		// NaN is reported as 0, so hasValue, getAbsoluteValue and the formatted text all treat it
		// as zero.
		if (Double.isNaN(value)) {
			return 0.0;
		}

		return value;
	}

	public double getAbsoluteValue() {
		return Math.abs(getValue());
	}

	/**
	 * Returns the currency of the held value, not the scale field.
	 */
	public CurrencyCode getScale() {
		if (this.value == null) {
			return null;
		}

		return this.value.getCurrency();
	}

	public String getFormattedValue() {
		if (this.value == null) {
			return "";
		}

		double val = getValue();

		String text = value.format(val);

		// If the text for a negative amount has no leading "-", one is added, so -12.5 always
		// shows with a minus in front.
		if (Double.compare(val, 0.0) < 0) {
			if (text.startsWith("-") == false) {
				text = "-" + text;
			}
		}

		return text;
	}

	public void setCategory(AccountField category) {
		this.category = category;
	}

	public AccountField getCategory() {
		return category;
	}

	public BalanceRule getSentiment() {
		return sentiment;
	}

	public void setSentiment(BalanceRule sentiment) {
		this.sentiment = sentiment;
	}

	public boolean isNeutral() {
		return BalanceRule.NEUTRAL.equals(this.sentiment);
	}

	public double getFraction() {
		if (this.fractionSource == null) {
			return 0.0;
		}

		return fractionSource.getValue(this);
	}

	public String getPercentText() {
		double fraction = getFraction() * 100.0;

		// Uses the default locale; example: a fraction of 0.1234 becomes 12.34 and the text
		// "12.34%".
		String percentText = String.format("%.2f", fraction);

		return percentText + "%";
	}

	public String getPercentLabel() {
		double whol = getFraction() * 100.0;

		// The cast truncates toward zero: 0.129 gives 12.9, then 12 and "12%"; -0.129 gives
		// "-12%".
		int val = (int) whol;

		String percentText = String.format("%d", Integer.valueOf(val));

		return percentText + "%";
	}

	public Color getColor() {
		return color;
	}

	public Color getContrastColor() {
		return ColorUtil.adjustBrightness(this.color);
	}

	public void setColor(Color color) {
		this.color = color;

		applyColor(color);
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Read by SliceBarView when painting, to decide whether this slice is dimmed.
	 */
	void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void addListener(ChartTheme listener) {
		if (this.listeners == null) {
			return;
		}

		this.listeners.add(listener);
	}

	public void removeListener(ChartTheme listener) {
		if (this.listeners == null) {
			return;
		}

		// Removes the listener by identity, not by equals.
		this.listeners.removeIdentity(listener);
	}

	public void applyColor(Color color) {
		for (ChartTheme l : (Iterable<ChartTheme>) this.listeners) {
			l.setAccentColor(color);
		}
	}

	private void notifyChanged() {
		for (ChartTheme l : (Iterable<ChartTheme>) this.listeners) {
			l.resetColors();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Covers the same fields as equals, sentiment and selected left out of both; the arc is
		// included, so the hash changes whenever its angles or frame change.
		result = prime * result + Objects.hashCode(this.arc);
		result = prime * result + Objects.hashCode(this.category);
		result = prime * result + Objects.hashCode(this.color);
		result = prime * result + Objects.hashCode(this.value);
		result = prime * result + Objects.hashCode(this.name);
		result = prime * result + Objects.hashCode(this.fractionSource);
		result = prime * result + Objects.hashCode(this.scale);

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ColorRule)) {
			return false;
		}

		// The identity check comes only after the type checks, which already reject null and other
		// types.
		if (obj == this) {
			return true;
		}

		ColorRule s = (ColorRule) obj;

		if (!safeEquals(this.arc, s.arc)) {
			return false;
		}

		if (!safeEquals(this.category, s.category)) {
			return false;
		}

		if (!safeEquals(this.color, s.color)) {
			return false;
		}

		if (!safeEquals(this.name, s.name)) {
			return false;
		}

		if (!safeEquals(this.scale, s.scale)) {
			return false;
		}

		if (!safeEquals(this.value, s.value)) {
			return false;
		}

		if (!safeEquals(this.fractionSource, s.fractionSource)) {
			return false;
		}

		return true;
	}

	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	private boolean safeEquals(Object a, Object b) {
		if (a == null) {
			if (b == null) {
				return true;
			}

			return false;
		}

		return a.equals(b);
	}

	public boolean hasValue() {
		// False for a zero amount, for NaN and for a missing value, since getValue maps all three
		// to 0.
		return Double.compare(getValue(), 0.0) != 0;
	}

	/**
	 * Only the angles change here; the arc's frame stays until arcAt places it.
	 */
	void setArcAngles(double startAngle, double sweepAngle) {
		this.arc.setAngleStart(startAngle);
		this.arc.setAngleExtent(sweepAngle);
	}

	Arc2D arcAt(Point2D center, double rad) {
		if (center == null || this.arc == null) {
			return null;
		}

		double s = this.arc.getAngleStart();
		double e = this.arc.getAngleExtent();

		double cx = center.getX();
		double cy = center.getY();

		// Moves the shared arc, so later contains calls test this center and radius.
		this.arc.setArcByCenter(cx, cy, rad, s, e, Arc2D.PIE);

		return this.arc;
	}

	Arc2D arcWithRadius(double rad) {
		if (this.arc == null) {
			return null;
		}

		// A fresh arc, leaving the shared one as it is; example: a stored center (50, 50) and rad
		// 45 give a radius-45 arc at (50, 50) with the same angles.
		Arc2D local = new Arc2D.Double(0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				Arc2D.PIE);

		double s = this.arc.getAngleStart();
		double e = this.arc.getAngleExtent();

		local.setArcByCenter(this.arc.getCenterX(), this.arc.getCenterY(), rad,
				s, e, Arc2D.PIE);

		return local;
	}

	public boolean contains(Point p) {
		// Tests the frame last set by arcAt; before that the frame has zero size and no point is
		// inside.
		return this.arc.contains(p);
	}
}
