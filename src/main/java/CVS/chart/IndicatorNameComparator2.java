package CVS.chart;

import CVS.util.ObjectComparator;

class IndicatorNameComparator2 implements ObjectComparator {
	//Comparison method, compares two indicators by label
	public int compareNames(Indicator first, Indicator second) {
		try {
			return first.getLabel().compareTo(second.getLabel()); //compare labels
		}
		catch(Throwable e) {
			return 0;
		}
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareNames((Indicator)o1, (Indicator)o2); //redirect the call
	}
}
