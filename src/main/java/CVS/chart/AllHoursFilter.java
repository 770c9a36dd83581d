package CVS.chart;

import CVS.LifecycleObject;
import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * Base hours rule that accepts every time; subclasses narrow it.
 */
class AllHoursFilter extends LifecycleObject {
	public AllHoursFilter(final HoursFilter owner) {
		Objects.requireNonNull(owner);
	}
	
	@Override
	public void release() {
		if(isReleased2()) { //ensure not released
			return;
		}
		super.release(); //delegate the call to super
	}
	
	/**
	 * No quote state is needed to accept every time.
	 */
	public void update(QuoteModel quote) {
	}
	
	public boolean accepts(long time) {
		return true; //accept every time
	}
}
