/*
 * A spread leg that also records which half-year, S1 or S2, it covers; the instrument and year
 * code are handed to SpreadLeg.
 */
package CVS.contracts;

import CVS.contract.Security;
import CVS.contract.YearCode;

class SemesterContract extends SpreadLeg {
    private SemesterCode semesterCode;

    public SemesterContract(Security contract, SemesterCode semester, YearCode month) {
        super(contract, month);
        this.semesterCode = semester;
    }

    public SemesterCode getSemesterCode() {
        return semesterCode;
    }
}
