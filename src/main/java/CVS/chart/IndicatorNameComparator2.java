package CVS.chart;

import CVS.util.ObjectComparator;

class IndicatorNameComparator2 implements ObjectComparator {
	//Comparison method, compares two indicators by label
	public int compareNames(AbstractIndicator first, AbstractIndicator second) {
		try {
			return first.getLabel().compareTo(second.getLabel()); //compare labels
		}
		catch(Throwable e) {
			return 0;
		}
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareNames((AbstractIndicator)o1, (AbstractIndicator)o2); //redirect the call
	}
}
