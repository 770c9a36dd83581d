/*
 * Orders OptionKey objects for sorting. In BY_DTE mode, keys are first compared by days to expiry.
 * Ties, and every key in any other mode, fall back to OptionKey's own compareTo ordering.
 */
package CVS.ui.options;

import CVS.util.ObjectComparator;

class OptionKeyComparator implements ObjectComparator{

    	private ExpiryOrder sortMode;


	public OptionKeyComparator(ExpiryOrder sortMode){
		this.sortMode = sortMode;
	}


        public int compareOptions(OptionKey o1, OptionKey o2){
		if(sortMode.equals(ExpiryOrder.BY_DTE)){
			int day1, day2;

			day1 = o1.getDte();
			day2 = o2.getDte();

			if(day1 < day2)
				return -1;
			if(day1 > day2)
				return 1;
		}

		return o1.compareTo(o2); 
	}

	// implements: ObjectComparator
		
        public int compare(Object o1, Object o2){
            return compareOptions(
                (OptionKey) o1, (OptionKey) o2
            );
        }

    } // end of class: OptionKey comparator
