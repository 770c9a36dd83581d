/*
 * Orders option details by ascending timestamp, the value the option view uses as the strike; the
 * owner passed to the constructor is not kept.
 */
package CVS.contractview;

import CVS.contract.ContractDetails;
import CVS.util.ObjectComparator;

class StrikeComparator
    implements ObjectComparator
{

    StrikeComparator(OptionsView owner){
    }

    public int compareStrikes(ContractDetails lhs, ContractDetails rhs){
        // The same object compares as equal without reading timestamps; equal timestamps also give
        // 0.
        if (lhs == rhs) return 0;
        if (lhs.getTimestamp() < rhs.getTimestamp()){
            return -1;
        }
        else if (lhs.getTimestamp() > rhs.getTimestamp()){
            return 1;
        }
        return 0;
    }
    
    @Override
    public int compare(Object lhs, Object rhs){
        return compareStrikes(((ContractDetails)lhs), ((ContractDetails)rhs));
    }

}
