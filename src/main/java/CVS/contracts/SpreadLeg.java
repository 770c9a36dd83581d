package CVS.contracts;

import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.contract.YearCode;

/**
 * Generic spread leg that wraps a Contract and optional year code.
 * Superclass for QuarterLeg, SemesterContract, YearContract.
 */
public class SpreadLeg extends Contract {
    /**
     * The contract is passed to Contract with a null second argument and also kept here for
     * getContract.
     */
    private Security contract;
    private YearCode account;
    
    public SpreadLeg(Security contract, YearCode account) {
        super(contract, null, account);
        this.contract = contract;
        this.account = account;
    }
    
    public Security getContract() { return contract; }
    
    public YearCode getAccount() { return account; }
}
