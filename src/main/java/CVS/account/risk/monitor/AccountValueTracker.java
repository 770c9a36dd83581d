package CVS.account.risk.monitor;

import java.util.Hashtable;

/**
 * Sums and compares the elements of an account risk data to detect changes.
 */
class AccountValueTracker extends CVS.LifecycleObject {
   /**
    * Keyed by the account description; Hashtable rejects null keys, so the account must be
    * non-null. Entries are removed only by release().
    */
   private Hashtable entries;

   /**
    * The main constructor of this class.
    */
   public AccountValueTracker() {
      super();

      // creates the hashtable to store the data
      entries = new Hashtable();
   }

   /**
    * Clears and releases the resources of this object.
    */
   @Override
   public void release() {
      if (isReleased2())
         return;

      entries.clear();
      super.release();
   }

   /**
    * Stores the specified value and indicates whether it is different from a stored value.
    * @param accountRisk the account risk data object to process.
    * @return true if there's no object stored for the specified account risk data object or the
    * two element values are different.
    */
   public boolean recordAccountValue(AccountRiskData accountRisk) {
      // The first call for an account always returns true. After that only a change in the summed
      // total counts, so offsetting changes go unnoticed: +100 on one field and -100 on another
      // leave the sum unchanged and return false.
      double totalValue = computeTotalRisk(accountRisk);
      AccountValueEntry valueEntry = (AccountValueEntry) entries.get(accountRisk.getAccount());
      if (valueEntry == null) {
         valueEntry = new AccountValueEntry(this);
         valueEntry.value = totalValue;
         entries.put(accountRisk.getAccount(), valueEntry);
      } else {
         // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
         if (Double.compare(valueEntry.value, totalValue) == 0)
            return false;
         valueEntry.value = totalValue;
      }
      return true;
   }

   /**
    * Calculates the sum of all of the account risk data values that have a numerical value.
    * @param accountRisk the account risk data object to process.
    * @return the sum of the fill numbers, margin call aging, and monetary values.
    */
   private double computeTotalRisk(AccountRiskData accountRisk) {
      // The two integer values are added raw, so their cleared Integer.MIN_VALUE markers enter the
      // sum. Eligibility levels, equities purchasing power, pending cash and cash adjustment are
      // not summed, so a change only there is not reported.
      double value = accountRisk.getNoOfFills().getValue() + accountRisk.getMarginCallAging().getValue();
      value += valueOrZero(accountRisk.getCurrentAccountBalance());
      value += valueOrZero(accountRisk.getEquitiesMarketValue());
      value += valueOrZero(accountRisk.getEquitiesPurchase());
      value += valueOrZero(accountRisk.getEquitiesSale());
      value += valueOrZero(accountRisk.getEquitiesPurchaseSale());
      value += valueOrZero(accountRisk.getGrossFuturesProfitLoss());
      value += valueOrZero(accountRisk.getInitialMargin());
      value += valueOrZero(accountRisk.getInitialMarginInclOrders());
      value += valueOrZero(accountRisk.getInitialMarginNominal());
      value += valueOrZero(accountRisk.getIntradayCashInOut());
      value += valueOrZero(accountRisk.getIntradayCommissionsApplied());
      value += valueOrZero(accountRisk.getIntradayFeesApplied());
      value += valueOrZero(accountRisk.getLongOptionValue());
      value += valueOrZero(accountRisk.getLongOptionPremium());
      value += valueOrZero(accountRisk.getMaintenanceMargin());
      value += valueOrZero(accountRisk.getMaintenanceMarginInclOrders());
      value += valueOrZero(accountRisk.getMaintenanceMarginNominal());
      value += valueOrZero(accountRisk.getMarginCallValue());
      value += valueOrZero(accountRisk.getMarginCredit());
      value += valueOrZero(accountRisk.getMTMEndingAccountBalance());
      value += valueOrZero(accountRisk.getMTMTotalAccountEquity());
      value += valueOrZero(accountRisk.getMTMTotalOpenTradeEquity());
      value += valueOrZero(accountRisk.getNetLiquidationValue());
      value += valueOrZero(accountRisk.getNetOptionValue());
      value += valueOrZero(accountRisk.getNetOptionPremium());
      value += valueOrZero(accountRisk.getOpenTradeEquity());
      value += valueOrZero(accountRisk.getPurchasingPower());
      value += valueOrZero(accountRisk.getSecuritiesOnDeposit());
      value += valueOrZero(accountRisk.getShortOptionValue());
      value += valueOrZero(accountRisk.getShortOptionPremium());
      value += valueOrZero(accountRisk.getStartOfDayAccountBalance());
      value += valueOrZero(accountRisk.getStartOfDayNetLiquidation());
      value += valueOrZero(accountRisk.getStartOfDayTotalOpenTradeEquity());
      value += valueOrZero(accountRisk.getTotalAccountEquity());
      value += valueOrZero(accountRisk.getStartOfDayInitialMargin());
      value += valueOrZero(accountRisk.getStartOfDayMaintenanceMargin());
      value += valueOrZero(accountRisk.getPotentialOptionPremiumPurchase());
      value += valueOrZero(accountRisk.getPotentialEquityPurchase());
      return value;
   }

   /**
    * Returns the numeric value of the specified monetary value or zero if the value is not
    * a number.
    * @param monetary the monetary value to process.
    * @return the numerical value of the monetary value object.
    */
   private double valueOrZero(MonetaryValue monetary) {
      double value = monetary.getAmount();
      // NaN counts as zero, so a value moving between not set and 0.0 leaves the total unchanged.
      if (Double.isNaN(value))
         return 0;
      return value;
   }
}
