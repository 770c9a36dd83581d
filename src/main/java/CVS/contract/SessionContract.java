/*
 * Wraps a Strategy as a Contract. Instrument, pricing and settings go to the superclass once at
 * construction, while the exchange is read from the strategy on each call.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class SessionContract extends Contract implements ContractSource {
   private Strategy contract;

   SessionContract(Strategy contract) {
      super(contract.getInstrument(), contract.getPricing(), contract.getSettings());
      this.contract = contract;
   }

   @Override
   public AssetClass getExchange() {
      AssetClass assetClass = this.contract.getExchange();
      return assetClass;
   }

   public Strategy getContract() {
      return this.contract;
   }

   @Override
   public ObjectListView getContracts() {
      // A new one-element list holding the strategy is built on each call.
      ObjectList contracts = new ObjectList(1);
      contracts.add(this.getContract());
      return contracts.getView();
   }
}
