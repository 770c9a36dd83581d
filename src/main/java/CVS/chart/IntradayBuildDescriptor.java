package CVS.chart;

import CVS.util.ErrorReporter;

/**
 * Alignment settings for intraday bars; fields never change after construction.
 */
public class IntradayBuildDescriptor {
	private boolean alignResume; //Align with open and resume session flag
	private boolean alignOpen; //Align with open session flag
	private int hours; //Align with hh: value
	private int hash; //hash code
	private boolean hashComputed; //Hash code computed flag
	
	public IntradayBuildDescriptor() {
		// Both flags true with hours 0; resume alignment takes precedence when read.
		this(true, true, 0); //align with open and open resume delegate
	}
	
	public IntradayBuildDescriptor(boolean alignResume, boolean alignOpen, int hours) {
		this.alignResume = alignResume;
		this.alignOpen = alignOpen;
		this.hours = hours;
	}
	
	public boolean isAlignResume() {
		return alignResume;
	}
	
	public boolean isAlignOpen() {
		return alignOpen;
	}
	
	public int getHours() {
		return hours;
	}
	
	@Override
	public boolean equals(Object object2) {
		// Descriptors are equal if the same alignment applies, resume before open before hours, and
		// for hours when they match, e.g. two resume descriptors with hours 3 and 7 are equal.
		try {
			IntradayBuildDescriptor descriptor = (IntradayBuildDescriptor)object2; //cast other object
			if(alignResume || descriptor.alignResume) //if align resume active on either object
				return alignResume == descriptor.alignResume; //objects equal if active on both
			else if(alignOpen || descriptor.alignOpen) //if align open active on either object
				return alignOpen == descriptor.alignOpen; //objects equal if active on both
			else //hh symbol
				return hours == descriptor.hours; //check for hours equality
		}
		catch(Throwable t) {
			// Null or another type lands here, is reported and compares unequal.
			ErrorReporter.report(t, getClass(), "intraday build descriptor - equals");
			return false; //Default
		}
	}
	
	@Override
	public int hashCode() {
		// The fields never change after construction, so the hash is computed once and cached.
		if(!hashComputed) { //if hash code not computed
			int h = 1;
			h = 31 * h + Integer.hashCode(alignResume || alignOpen ? 0 : hours); //hours count for hh: only
			h = 31 * h + Boolean.hashCode(alignResume);
			h = 31 * h + Boolean.hashCode(alignOpen && !alignResume); //open counts without resume only
            hash = h; //assign hash
            hashComputed = true; //set hash computed flag
        }
        return hash;
	}
}
