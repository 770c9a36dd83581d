/*
 * Pushes a changed time range into the owner's selector. A zero bound is skipped, and a nonzero
 * start also sets the owner's date field.
 */
package CVS.timesales;

import java.util.Objects;

class RangeListenerImpl implements RangeListener {

	final TimeSalesPane owner;
	
	RangeListenerImpl(TimeSalesPane owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void onRangeChanged(long from, long to) {
		if (from != 0) {
			owner.timeRangeSelector.setFromMillis(from);
			 // set from date
			
			owner.dateField.setMillis(from);
		}
		if (to != 0) {
			owner.timeRangeSelector.setToMillis(to);
		}
	}
}
