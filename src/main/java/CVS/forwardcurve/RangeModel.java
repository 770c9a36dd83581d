package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
	Model for range information on a plot.
	Both value range and time range are managed.
*/
class RangeModel extends LifecycleObject implements ViewRange {
	private double absMin;
	private double absMax;
	private double selMin;
	private double selMax;
	private long absMinTime;
	private long absMaxTime;
	private long selMinTime;
	private long selMaxTime;
	private ObjectList listeners;

	//===========================================================================

	/**
		Constructor.
	*/
	public RangeModel() {
		// A NaN value selection and a zero time selection mean nothing has been selected yet.
		this.selMin = Double.NaN;
		this.selMax = Double.NaN;
		this.selMinTime = 0;
		this.selMaxTime = 0;
		this.listeners = new ObjectList(2);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		this.listeners.release();
		super.release();
	}

	//===========================================================================
	// ViewRange getters

	/**
		Returns selected minimum for this range.
	*/
	@Override
	public double getMinValue() {
		return this.selMin;
	}

	/**
		Returns selected maximum for this range.
	*/
	@Override
	public double getMaxValue() {
		return this.selMax;
	}

	/**
		Sets the range.
		Constrain range to within absMin/Max.
	*/
	public void setRange(double min, double max) {
		// Double.compare orders NaN above every number, so a NaN min with a numeric max is
		// rejected here.
		if (Double.compare(min, max) > 0)
			return;

		double min0 = this.selMin;
		double max0 = this.selMax;
		min = Math.max(min, this.absMin);
		max = Math.min(max, this.absMax);

		// Compares with Double.compare so that a NaN to NaN change counts as unchanged and no
		// event fires.
		if (Double.compare(min, min0) != 0
			|| Double.compare(max, max0) != 0) {

			this.selMin = min;
			this.selMax = max;
			fireRange(min0, max0, min, max);
		}
	}

	//===========================================================================
	//Time Range getters

	/**
		Returns minimum date.
	*/
	@Override
	public long getMinTime() {
		return this.selMinTime;
	}

	/**
		Returns maximum date.
	*/
	@Override
	public long getMaxTime() {
		return this.selMaxTime;
	}

	/**
		Sets the range of time values.
		Constrains the range to within absMinTime and absMaxTime.
	*/
	public void setTimeRange(long minTime, long maxTime) {
		if (minTime > maxTime)
			return;

		long min0 = this.selMinTime;
		long max0 = this.selMaxTime;
		minTime = Math.max(minTime, this.absMinTime);
		maxTime = Math.min(maxTime, this.absMaxTime);

		if (minTime != min0 || maxTime != max0) {
			this.selMinTime = minTime;
			this.selMaxTime = maxTime;
			fireTimeRange(min0, max0, minTime, maxTime);
		}
	}

	//===========================================================================

	public double getAbsMin() {
		return this.absMin;
	}

	public double getAbsMax() {
		return this.absMax;
	}

	/**
		Sets absMin and absMax.
		Will reset the selected range to fit this new,
		possibly smaller, range.
	*/
	public void setAbsRange(double absMin, double absMax) {
		if (Double.compare(this.absMin, absMin) == 0
			&& Double.compare(this.absMax, absMax) == 0) {
			return;
		}

		double prevLo = this.absMin;
		double prevHi = this.absMax;
		double selMin0 = this.selMin;
		double selMax0 = this.selMax;

		this.absMin = absMin;
		this.absMax = absMax;

		double selMin1, selMax1;
		// A selection edge that sat on the old limit follows the new limit. Any other edge is
		// clipped into the new limits.
		if (Double.compare(selMin0, prevLo) == 0)
			selMin1 = this.absMin;
		else
			selMin1 = DoubleUtils.maxIgnoreNaN(this.absMin, this.selMin);

		if (Double.compare(selMax0, prevHi) == 0)
			selMax1 = this.absMax;
		else
			selMax1 = DoubleUtils.minIgnoreNaN(this.absMax, this.selMax);

		// An empty or inverted value selection falls back to the full range. A zero-width one does
		// too, whereas setAbsTimeRange keeps a zero-width time selection.
		if (Double.compare(selMin1, selMax1) >= 0) {
			selMin1 = this.absMin;
			selMax1 = this.absMax;
		}

		setRange(selMin1, selMax1);
	}

	public long getAbsMinTime() {
		return this.absMinTime;
	}

	public long getAbsMaxTime() {
		return this.absMaxTime;
	}

	/**
		Sets absMinTime and absMaxTime.
		Will reset the selected time range to fit this new,
		possibly smaller, range.
	*/
	public void setAbsTimeRange(long absMinDate, long absMaxDate) {
		if (this.absMinTime == absMinDate && this.absMaxTime == absMaxDate)
			return;

		long prevLo = this.absMinTime;
		long prevHi = this.absMaxTime;

		long selMin0 = this.selMinTime;
		long selMax0 = this.selMaxTime;

		this.absMinTime = absMinDate;
		this.absMaxTime = absMaxDate;

		long selMin1;
		if (selMin0 == prevLo)
			selMin1 = this.absMinTime;
		else
			selMin1 = LongBounds.max(this.absMinTime, this.selMinTime);

		long selMax1;
		if (selMax0 == prevHi)
			selMax1 = this.absMaxTime;
		else
			selMax1 = LongBounds.min(this.absMaxTime, this.selMaxTime);

		// Strict comparison: a time selection whose min equals its max is kept.
		if (selMin1 > selMax1) {
			selMin1 = this.absMinTime;
			selMax1 = this.absMaxTime;
		}

		setTimeRange(selMin1, selMax1);
	}

	//===========================================================================

	public void addListener(BoundsListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(BoundsListener listener) {
		this.listeners.removeIdentity(listener);
	}

	//===========================================================================

	/**
		Zoom in or out in time domain.
		@param direction +/-, zoom in or out.
	*/
	public void zoomTime(int direction) {
		// The step is 1/20 of the full time span: for a span of 2000 it is 100. Only the lower
		// edge moves. A positive direction moves it earlier and widens the view.
		long step = (this.absMaxTime - this.absMinTime) / 20L;
		long selMinTime1 = this.selMinTime - step * direction;
		long selMaxTime1 = this.selMaxTime;

		// Whatever the lower edge overshoots the absolute minimum is added to the upper edge, so
		// the span still grows as far as the limits allow.
		if (selMinTime1 < this.absMinTime) {
			long overflow = this.absMinTime - selMinTime1;
			selMinTime1 = this.absMinTime;
			selMaxTime1 += overflow;
			if (selMaxTime1 > this.absMaxTime)
				selMaxTime1 = this.absMaxTime;
		}
		setTimeRange(selMinTime1, selMaxTime1);
	}

	/**
		Zoom in or out in value domain.
	*/
	public void zoomValue(int direction) {
		double range = this.absMax - this.absMin;
		// The step is 1/40 of the full value range on each side. A positive direction widens the
		// selection, and setRange then clips it to the limits.
		double step = range / 40.0;
		double
			selMin = this.selMin - step * direction,
			selMax = this.selMax + step * direction;

		setRange(selMin, selMax);
	}

	//===========================================================================

	private void fireRange(double prevLo, double prevHi, double selLo1, double selHi1) {
		for (int i = 0; i < this.listeners.size(); i++)
			((BoundsListener)this.listeners.get(i)).setValueBounds(
					prevLo, prevHi, selLo1, selHi1);
	}

	private void fireTimeRange(long prevLo, long prevHi, long selLo1, long selHi1) {
		for (int i = 0; i < this.listeners.size(); i++)
			((BoundsListener)this.listeners.get(i)).setTimeBounds(
				prevLo, prevHi, selLo1, selHi1);
	}
}
