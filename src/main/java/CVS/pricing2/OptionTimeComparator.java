/*
 * Orders option contracts by ascending timestamp, so Sorter puts older contracts first; the same
 * reference or equal timestamps compare as 0, and arguments that are not ContractDetails make
 * compare throw ClassCastException.
 */
package CVS.pricing2;

import CVS.util.ObjectComparator;
import CVS.contract.ContractDetails;

class OptionTimeComparator implements ObjectComparator
{
    /*
     * Contract List is sorted by this order.
     * 
     * The newer the later.
     */
    public int compareByTime(ContractDetails option1, ContractDetails option2)
    {
        if (option1 == option2) return 0;
        
        if (option1.getTimestamp() < option2.getTimestamp()) return -1;
        if (option1.getTimestamp() > option2.getTimestamp()) return 1;
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareByTime((ContractDetails) o1, (ContractDetails) o2);
    }
}
