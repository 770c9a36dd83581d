/*
 * A spread leg that adds a Quarter to the security and year code that SpreadLeg keeps.
 */
package CVS.contracts;

import CVS.contract.Security;
import CVS.contract.YearCode;

/**
 * Quarter spread leg.
 */
class QuarterLeg extends SpreadLeg {
    private Quarter quarter;
    
    public QuarterLeg(Security security, Quarter quarter, YearCode yearCode) {
        super(security, yearCode);
        this.quarter = quarter;
    }
    
    public Quarter getQuarter() { return quarter; }
}
