/*
 * Listens for price growth changes on the owner's underlying contract and asks the owner to
 * recompute growth from either the ls or the st key.
 */
package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.quotes.PriceGrowthListener;

import java.util.Objects;

class SettlementModeUpdater implements PriceGrowthListener {
   final QuoteModel owner;

   SettlementModeUpdater(QuoteModel owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void onGrowthChanged() {
      boolean mode = this.owner.isTrading();
      // While trading, ls is always used. Otherwise st is used, unless st has no value (NaN) or
      // the owner's ls flag is enabled.
      String override = mode ? "ls" : "st";
      // fall back to the last price when no settlement value is available
      if (!mode && (Double.isNaN(this.owner.getValueFor("st")) || this.owner.isFlagEnabled("ls"))) {
         override = "ls";
      }

      this.owner.updateGrowth(override);
   }

   @Override
   public Contract getContract() {
      return this.owner.getUnderlying();
   }
}
