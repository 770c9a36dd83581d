/*
 * Holds an hours type and a list of intraday custom-hour filters for one
 * TimeBasedFilterDescriptor. setFilters replaces the list with the given entries and marks the
 * object configured, and getFilter exposes a view of that list. equals compares the hours type and
 * the filters pairwise in order. createFilter builds IntradayCustomHours bound to the same
 * descriptor.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Objects;

public class TimeBasedFilters extends LifecycleObject {
	
	/**
	 * Becomes true on the first setFilters call with non-null arguments and is never reset; equals
	 * does not compare it.
	 */
	private boolean configured = false;
	private HoursType hours = HoursType.ALL_HOURS;
	private ObjectList intradayFilters = new ObjectList(0); //time based filter for intraday
	final TimeBasedFilterDescriptor descriptor;
	
    public TimeBasedFilters(TimeBasedFilterDescriptor descriptor){
		Objects.requireNonNull(descriptor);
		this.descriptor = descriptor;
	}
	
	/**
	 * A null argument leaves everything unchanged, including configured. Existing entries are
	 * cleared before the new ones are added.
	 */
	public void setFilters(HoursType hours,ObjectListView intradayFilters){
	    if(hours == null || intradayFilters == null)
	        return;
		this.hours = hours;
		this.intradayFilters.clear();
		this.intradayFilters.ensureCapacity(intradayFilters.size());
		this.intradayFilters.addAll(intradayFilters);
		configured = true;
	}
	
	public boolean isConfigured(){
		return configured;
	}
	
	@Override
	public void release() {
		// A second release returns at once, so the list is released only once.
		if(isReleased2()) return;
		intradayFilters.release();
		super.release();
	}
	
	public HoursType getHours(){
		return hours;
	}
	
	public ObjectListView getFilter(){
		return intradayFilters.getView();
	}
	
	@Override
	public boolean equals(Object obj) {
		try{
			final TimeBasedFilters other = (TimeBasedFilters) obj;

			if (hours != other.hours)
				return false;
			
			if(intradayFilters.size() != other.intradayFilters.size()) 
				return false;
			
			for (int i=0; i<intradayFilters.size(); i++){
				IntradayCustomHours my = (IntradayCustomHours) intradayFilters.get(i); 
			    IntradayCustomHours his = (IntradayCustomHours) other.intradayFilters.get(i);
				if (!my.equals(his))
					return false;
			}
			return true;
		}catch(final Throwable e){
			ErrorReporter.report(e, getClass(), "compare IntradayFilter for TimeBasedFiltersDescriptor");
		}
		return false;
	}
	
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + Objects.hashCode(intradayFilters);
	    result = prime * result + Objects.hashCode(hours);
	    return result;
	}

    public IntradayCustomHours createFilter(int startHour,int startMin,int endHour,int endMin,DaysType daysType) {
        return new IntradayCustomHours(descriptor,startHour,startMin,endHour,endMin,daysType);
    }

}
