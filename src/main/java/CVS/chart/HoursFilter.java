package CVS.chart;

import CVS.LifecycleObject;
import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * Applies the chart's hours rule to bar times.
 */
class HoursFilter extends LifecycleObject {
	private AllHoursFilter hoursRule; //Active hours rule object
	final IntradayChart owner; //This reference
	
	public HoursFilter(final IntradayChart owner, TimeBasedFilterDescriptor descriptor) {
		this.owner = Objects.requireNonNull(owner);
		TimeBasedFilters filters = (descriptor == null ? null : descriptor.getIntradayFilter()); //reference time filters
		// Regular and custom hours are used only for configured filters.
		if((filters != null) && filters.isConfigured()) {
			if(filters.getHours() == HoursType.ALL_HOURS) //if all hours
				hoursRule = new AllHoursFilter(this); //instantiate all hours filter rule
			else if(filters.getHours() == HoursType.REGULAR_HOURS)    //if regular hours 
			    hoursRule = new RangeFilter(this);
			else if(filters.getHours() == HoursType.CUSTOM_HOURS) //if custom hours
			    hoursRule = new CustomHoursFilter(this, filters.getFilter()); //instantiate custom hours filter rule
		}
		// A null descriptor, unconfigured filters or any other hours type falls back to accepting
		// all hours.
		if(hoursRule == null) { //default
			hoursRule = new AllHoursFilter(this); //instantiate all hours filter rule
		}
	}
	
	public void update(QuoteModel quote) { //delegate the call
		hoursRule.update(quote);
	}
	
	@Override
	public void release() {
		// Repeated calls do nothing after the first.
		if(isReleased2()) { //ensure not released
			return;
		}
		hoursRule.release(); //release filter object
		super.release(); //delegate the call to super
	}
	
	public boolean accepts(long time) {
		return hoursRule.accepts(time);
	}
}
