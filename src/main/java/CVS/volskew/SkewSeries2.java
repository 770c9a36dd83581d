package CVS.volskew;

import CVS.LifecycleObject;
import CVS.collections.LongList;
import CVS.collections.LongListView;
import CVS.collections.NullSafeHashtable;

/**
 * One skew series. strikeIndex records strikes as they are put, and points maps each strike to its
 * SkewPoint.
 */
class SkewSeries2 extends LifecycleObject {

	private long id;
	private int precision;
	private LongList strikeIndex;
	private NullSafeHashtable points; // map<long, SkewPoint>

	public SkewSeries2(long aId, int aPrecision) {
		super();

		id = aId;
		precision = aPrecision;
		strikeIndex = new LongList();
		points = new NullSafeHashtable();

	}

	@Override
	public void release() {

		// A second release does nothing.
		if(isReleased2() == true)
			return;

		strikeIndex.close();
		points.clear();

		super.release();

	}

	/**
	 * Add point to this series
	 */
	public void put(long aStrike, double aImpCall, double aDefCall, double aImpPut,
			double aDefPut) {
		// The index is appended on every put, with no duplicate check here.
		strikeIndex.add(aStrike);
		// The long strike is boxed to a Long key. The getters box their long argument the same
		// way, so lookups match.
		points.put(
				aStrike, new SkewPoint(
						this, aImpCall, aDefCall, aImpPut, aDefPut));
	}

	public long getId() {
		return id;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Returns the strike index
	 */
	public LongListView getStrikeIndex() {
		// Returns a view rather than the list itself.
		return strikeIndex.getView();
	}

	/**
	 * Returns the implied call vol at the given strike or Double.NaN if no vol is found
	 */
	public double getImpliedCallVol(long aStrike) {
		// A missing strike gives NaN. Callers must test with Double.isNaN, because NaN never
		// equals itself.
		double iVal = Double.NaN;
		SkewPoint iPoint = (SkewPoint) points.get(aStrike);
		if(iPoint != null) {
			iVal = iPoint.impliedCall;
		}

		return iVal;
	}

	/**
	 * Returns the defined call vol at the given strike or Double.NaN if no vol is found
	 */
	public double getDefinedCallVol(long aStrike) {
		double iVal = Double.NaN;
		SkewPoint iPoint = (SkewPoint) points.get(aStrike);
		if(iPoint != null) {
			iVal = iPoint.definedCall;
		}

		return iVal;
	}

	/**
	 * Returns the implied put vol at the given strike or Double.NaN if no vol is found
	 */
	public double getImpliedPutVol(long aStrike) {
		double iVal = Double.NaN;
		SkewPoint iPoint = (SkewPoint) points.get(aStrike);
		if(iPoint != null) {
			iVal = iPoint.impliedPut;
		}

		return iVal;
	}

	/**
	 * Returns the defined put vol at the given strike or Double.NaN if no vol is found
	 */
	public double getDefinedPutVol(long aStrike) {
		double iVal = Double.NaN;
		SkewPoint iPoint = (SkewPoint) points.get(aStrike);
		if(iPoint != null) {
			iVal = iPoint.definedPut;
		}

		return iVal;
	}
}
