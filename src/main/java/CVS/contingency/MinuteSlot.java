/*
 * Mutable one-minute bucket that holds its start time, hour and minute, and a fixed-size array of
 * collected chart bars.
 */
package CVS.contingency;

import CVS.chart.PriceBar;

import java.util.Objects;

//---------------------------------------------------
// Class : MinuteSlot
//---------------------------------------------------

class MinuteSlot {
	public long time;
	public int hour;
	public int minute;
	public PriceBar[] ticks;

	MinuteSlot(VwapSplitter owner) {
		Objects.requireNonNull(owner);
	}
}
