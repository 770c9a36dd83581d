package CVS.A.subscription;

import CVS.contract.CfdContract;

/**
 * Supplies the contract a dispatch targets. Null means deliver to every registered contract.
 */
public interface ContractProvider {

    //
    // #region Public API
    //

    CfdContract getContract();

    //
    // Public API
    // #endregion
    //
}
