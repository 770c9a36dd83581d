package CVS.timesales;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Prepares a Time and Sales query: prepareFor records the contract to query, prepare puts it in
 * the owner's contract field and sets the time range from the contract's session.
 */
class QueryExecutor {

   private TimeSalesPane owner;
   private Contract pending;
   private boolean hasPending;

   QueryExecutor(TimeSalesPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   /**
    * Records the contract for the next prepare. checkForReset is the load's own (loadTrades checks
    * the frame's changes), not a static load: that is only asked by settings saved while not
    * streaming.
    */
   void prepareFor(Contract contract, boolean checkForReset) {
      pending = contract;
      hasPending = true;
   }

   /**
    * Applies the recorded contract, if any; without one the field's contract is used.
    */
   void prepare() {
      if (owner == null) {
         return;
      }
      Contract contract = hasPending ? pending : owner.getContract();
      hasPending = false;
      pending = null;
      if (contract == null) {
         return;
      }
      if (owner.contractField.getContract() != contract) {
         owner.contractField.setContract(contract);
      }
      owner.updateTimestampRange(contract);
   }

   void release() {
      pending = null;
      hasPending = false;
      owner = null;
   }
}
