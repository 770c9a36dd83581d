package CVS.chart2;

import CVS.cache.ContractCode;

/**
 * The class <code>StrikeMark</code> holds an entry for strike display.
 */
class StrikeMark {
	/** strike */
	public ContractCode strike;
	/** horizontal position */
	public int xPos;
	/** vertical offset */
	public int yOffset;

	/**
	 * The scale is not stored; the strike starts null and the positions start at 0.
	 */
	StrikeMark(StrikeScale scale) {
	}
}
