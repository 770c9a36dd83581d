/*
 * Provides a Resolution2 value that pairs a resolution type with a count, as passed to the
 * constructor. The calendar argument must not be null but is not kept.
 */
package CVS.indicators;

import CVS.quotes.Resolution2;
import CVS.quotes.ResolutionType;

import java.util.Objects;

class SourceSlot implements Resolution2 {

	private ResolutionType source;
	private int index;

	/**
	 * Constructor of SourceSlot.
	 * 
	 * @param calendar
	 * @param resType
	 * @param resIndex
	 */
	public SourceSlot(AllMonthsVolumeOpenInterest calendar, ResolutionType resType, int resIndex) {
		super();
		Objects.requireNonNull(calendar);
		source = resType;
		index = resIndex;
	}

	/**
	 * @see CVS.quotes.Resolution2#getType()
	 */
	@Override
	public ResolutionType getType() {
		return source;
	}

	/**
	 * @see CVS.quotes.Resolution2#getCount()
	 */
	@Override
	public int getCount() {

		// The resIndex given to the constructor is what is reported as the count.
		return index;
	}
}
