/*
 * Holds one account's risk figures as mutable MonetaryValue, IntegerValue and Percentage holders
 * that the constructor creates once and no method ever replaces. The getters hand out those live
 * holders rather than copies, so readers such as AccountDataExtractor and AccountValueTracker see
 * every later change. Values are refreshed in place by copyFrom, which copies everything including
 * the currency, or by copyMarginValuesFrom, which copies only the margin subset. clearValues
 * resets them to empty markers. Only the two copy methods take this object's lock; the getters and
 * clearValues do not.
 */
package CVS.account.risk.monitor;

/**
 * Simple class containing the Account Risk Monitor data.
 */
class AccountRiskData extends CVS.LifecycleObject {
   /**
    * Set only by the constructor. It names the account in the error reports from both copy
    * methods, and AccountValueTracker uses it as its Hashtable key, so a null account makes that
    * tracker's put throw.
    */
   private CVS.orderentry2.AccountDescription account;

   /**
    * Starts as USD, and setCurrency refuses null. copyFrom only takes the currency of another
    * instance that keeps the same rule, so this field is never null. copyFrom stamps this currency
    * on every monetary value it copies. copyMarginValuesFrom leaves this field unchanged.
    */
   private CVS.contract.CurrencyCode currency;
   /**
    * Every holder from here to cashAdjustment is created non-null in the constructor and never
    * reassigned. That is why clearValues and the copy methods call them without null checks.
    */
   private MonetaryValue initialMargin, initialMarginInclOrders;
   private MonetaryValue startOfDayAccountBalance;
   private MonetaryValue startOfDayTotalOpenTradeEquity;
   private MonetaryValue intradayCommissionsApplied, intradayFeesApplied, intradayCashInOut;
   private MonetaryValue grossFuturesProfitLoss, currentAccountBalance;
   private MonetaryValue maintenanceMargin, maintenanceMarginInclOrders;
   private MonetaryValue openTradeEquity, totalAccountEquity;
   private MonetaryValue longOptionValue, shortOptionValue, netOptionValue;
   private MonetaryValue longOptionPremium, shortOptionPremium, netOptionPremium;
   private MonetaryValue mtmEndingAccountBalance, mtmTotalAccountEquity, mtmTotalOpenTradeEquity;
   private MonetaryValue securitiesOnDeposit;
   private MonetaryValue netLiquidationValue, purchasingPower;
   private MonetaryValue startOfDayNetLiquidation;
   private MonetaryValue marginCredit;
   /**
    * clearValues sets both integer holders to Integer.MIN_VALUE as their empty marker, not to
    * zero.
    */
   private IntegerValue noOfFills;
   /**
    * clearValues sets these percentage holders to Double.NaN as their empty marker.
    */
   private Percentage eligibilityLevel, eligibilityLevelInclOrders, eligibilityLevelNominal;
   private MonetaryValue initialMarginNominal, maintenanceMarginNominal, marginCallValue;
   private IntegerValue marginCallAging;
   private MonetaryValue equitiesMarketValue, equitiesPurchase, equitiesSale, equitiesPurchaseSale;
   private MonetaryValue startOfDayInitialMargin, startOfDayMaintenanceMargin;
   private MonetaryValue potentialOptionPremiumPurchase, potentialEquityPurchase;
   private MonetaryValue equitiesPurchasingPower;
   private MonetaryValue pendingCash;
   /**
    * Copied and cleared like the others, but AccountDataExtractor's getMonetaryValue has no column
    * name that returns it. It is reachable only through getCashAdjustment.
    */
   private MonetaryValue cashAdjustment;

   protected GroupRow groupRow; // reference to the group row

   /**
    * Creates a new instance of AccountRiskData
    * @param account the associated account.
    */
   public AccountRiskData(CVS.orderentry2.AccountDescription account) {
      // Stored without a null check; see the account field for what a null value does later.
      this.account = account;
      // Stays USD until copyFrom takes another instance's currency or setCurrency is given a
      // non-null code.
      currency = CVS.contract.CurrencyCode.USD;

      // initialize the monetary values
      initialMargin = new MonetaryValue();
      initialMarginInclOrders = new MonetaryValue();
      startOfDayAccountBalance = new MonetaryValue();
      intradayCommissionsApplied = new MonetaryValue();
      intradayFeesApplied = new MonetaryValue();
      intradayCashInOut = new MonetaryValue();
      grossFuturesProfitLoss = new MonetaryValue();
      currentAccountBalance = new MonetaryValue();
      maintenanceMargin = new MonetaryValue();
      maintenanceMarginInclOrders = new MonetaryValue();
      openTradeEquity = new MonetaryValue();
      totalAccountEquity = new MonetaryValue();
      longOptionValue = new MonetaryValue();
      shortOptionValue = new MonetaryValue();
      netOptionValue = new MonetaryValue();
      longOptionPremium = new MonetaryValue();
      shortOptionPremium = new MonetaryValue();
      netOptionPremium = new MonetaryValue();
      securitiesOnDeposit = new MonetaryValue();
      netLiquidationValue = new MonetaryValue();
      purchasingPower = new MonetaryValue();
      mtmEndingAccountBalance = new MonetaryValue();
      mtmTotalAccountEquity = new MonetaryValue();
      mtmTotalOpenTradeEquity = new MonetaryValue();
      startOfDayTotalOpenTradeEquity = new MonetaryValue();
      startOfDayNetLiquidation = new MonetaryValue();
      marginCredit = new MonetaryValue();

      // initialize the numerical values
      noOfFills = new IntegerValue();
      // From here on the holders are a mix of percentages, monetary values and integers despite
      // the comment above. Each is still created exactly once.
      eligibilityLevel = new Percentage();
      eligibilityLevelInclOrders = new Percentage();
      eligibilityLevelNominal = new Percentage();
      initialMarginNominal = new MonetaryValue();
      maintenanceMarginNominal = new MonetaryValue();
      marginCallValue = new MonetaryValue();
      marginCallAging = new IntegerValue();
      equitiesMarketValue = new MonetaryValue();
      equitiesPurchase = new MonetaryValue();
      equitiesSale = new MonetaryValue();
      equitiesPurchaseSale = new MonetaryValue();
      startOfDayInitialMargin = new MonetaryValue();
      startOfDayMaintenanceMargin = new MonetaryValue();
      potentialOptionPremiumPurchase = new MonetaryValue();
      potentialEquityPurchase = new MonetaryValue();
      equitiesPurchasingPower = new MonetaryValue();
      pendingCash = new MonetaryValue();
      cashAdjustment = new MonetaryValue();
   }

   /**
    * Releases this object.
    * @see #isReleased2
    */
   @Override
   public void release() {
      // Because of this guard, calling release again is a no-op, and the inherited release runs at
      // most once through this override.
      if (isReleased2())
         return;
      super.release();
   }

   /**
    * Returns the same description object given to the constructor.
    */
   public CVS.orderentry2.AccountDescription getAccount() {
      return account;
   }

   /**
    * This getter and all the ones below return the stored holder itself. Code that keeps the
    * reference sees later copies and clears, and calling set or clear on it changes this object.
    */
   public MonetaryValue getInitialMargin() {
      return initialMargin;
   }

   public MonetaryValue getInitialMarginInclOrders() {
      return initialMarginInclOrders;
   }

   public MonetaryValue getStartOfDayAccountBalance() {
      return startOfDayAccountBalance;
   }

   public MonetaryValue getStartOfDayTotalOpenTradeEquity() {
      return startOfDayTotalOpenTradeEquity;
   }

   public MonetaryValue getIntradayCommissionsApplied() {
      return intradayCommissionsApplied;
   }

   public MonetaryValue getIntradayFeesApplied() {
      return intradayFeesApplied;
   }

   public MonetaryValue getIntradayCashInOut() {
      return intradayCashInOut;
   }

   public MonetaryValue getGrossFuturesProfitLoss() {
      return grossFuturesProfitLoss;
   }

   public MonetaryValue getCurrentAccountBalance() {
      return currentAccountBalance;
   }

   public MonetaryValue getMaintenanceMargin() {
      return maintenanceMargin;
   }

   public MonetaryValue getMaintenanceMarginInclOrders() {
      return maintenanceMarginInclOrders;
   }

   public MonetaryValue getOpenTradeEquity() {
      return openTradeEquity;
   }

   public MonetaryValue getTotalAccountEquity() {
      return totalAccountEquity;
   }

   public MonetaryValue getLongOptionValue() {
      return longOptionValue;
   }

   public MonetaryValue getShortOptionValue() {
      return shortOptionValue;
   }

   public MonetaryValue getNetOptionValue() {
      return netOptionValue;
   }

   public MonetaryValue getLongOptionPremium() {
      return longOptionPremium;
   }

   public MonetaryValue getShortOptionPremium() {
      return shortOptionPremium;
   }

   public MonetaryValue getNetOptionPremium() {
      return netOptionPremium;
   }

   public MonetaryValue getMTMEndingAccountBalance() {
      return mtmEndingAccountBalance;
   }

   public MonetaryValue getMTMTotalAccountEquity() {
      return mtmTotalAccountEquity;
   }

   public MonetaryValue getMTMTotalOpenTradeEquity() {
      return mtmTotalOpenTradeEquity;
   }

   public MonetaryValue getSecuritiesOnDeposit() {
      return securitiesOnDeposit;
   }

   public MonetaryValue getNetLiquidationValue() {
      return netLiquidationValue;
   }

   public MonetaryValue getPurchasingPower() {
      return purchasingPower;
   }

   public MonetaryValue getStartOfDayNetLiquidation() {
      return startOfDayNetLiquidation;
   }

   public MonetaryValue getMarginCredit() {
      return marginCredit;
   }

   public IntegerValue getNoOfFills() {
      return noOfFills;
   }

   public Percentage getEligibilityLevel() {
      return eligibilityLevel;
   }

   public Percentage getEligibilityLevelInclOrders() {
      return eligibilityLevelInclOrders;
   }

   public MonetaryValue getInitialMarginNominal() {
      return initialMarginNominal;
   }

   public MonetaryValue getMaintenanceMarginNominal() {
      return maintenanceMarginNominal;
   }

   public Percentage getEligibilityLevelNominal() {
      return eligibilityLevelNominal;
   }

   public MonetaryValue getMarginCallValue() {
      return marginCallValue;
   }

   public IntegerValue getMarginCallAging() {
      return marginCallAging;
   }

   public MonetaryValue getEquitiesMarketValue() {
      return equitiesMarketValue;
   }

   public MonetaryValue getEquitiesPurchase() {
      return equitiesPurchase;
   }

   public MonetaryValue getEquitiesSale() {
      return equitiesSale;
   }

   public MonetaryValue getEquitiesPurchaseSale() {
      return equitiesPurchaseSale;
   }

   public MonetaryValue getStartOfDayInitialMargin() {
      return startOfDayInitialMargin;
   }

   public MonetaryValue getStartOfDayMaintenanceMargin() {
      return startOfDayMaintenanceMargin;
   }

   public MonetaryValue getPotentialOptionPremiumPurchase() {
      return potentialOptionPremiumPurchase;
   }

   public MonetaryValue getPotentialEquityPurchase() {
      return potentialEquityPurchase;
   }

   public MonetaryValue getEquitiesPurchasingPower() {
      return equitiesPurchasingPower;
   }

   public MonetaryValue getPendingCash() {
      return pendingCash;
   }

   public MonetaryValue getCashAdjustment() {
      return cashAdjustment;
   }

   /**
    * Clears the contents of this object.
    */
   protected void clearValues() {
      // Resets each holder in place instead of creating new ones, so references already handed out
      // by the getters stay valid and show the cleared state. The currency field is left as it
      // was.
      initialMargin.clear();
      initialMarginInclOrders.clear();
      startOfDayAccountBalance.clear();
      startOfDayTotalOpenTradeEquity.clear();
      intradayCommissionsApplied.clear();
      intradayFeesApplied.clear();
      intradayCashInOut.clear();
      grossFuturesProfitLoss.clear();
      currentAccountBalance.clear();
      maintenanceMargin.clear();
      maintenanceMarginInclOrders.clear();
      openTradeEquity.clear();
      totalAccountEquity.clear();
      longOptionValue.clear();
      shortOptionValue.clear();
      netOptionValue.clear();
      longOptionPremium.clear();
      shortOptionPremium.clear();
      netOptionPremium.clear();
      mtmEndingAccountBalance.clear();
      mtmTotalAccountEquity.clear();
      mtmTotalOpenTradeEquity.clear();
      securitiesOnDeposit.clear();
      netLiquidationValue.clear();
      purchasingPower.clear();
      startOfDayNetLiquidation.clear();
      marginCredit.clear();
      // Integer.MIN_VALUE marks an absent count; copyFrom copies it like any other int.
      noOfFills.setValue(Integer.MIN_VALUE);
      // NaN marks an absent percentage; copyFrom passes NaN through unchanged.
      eligibilityLevel.setValue(Double.NaN);
      eligibilityLevelInclOrders.setValue(Double.NaN);
      eligibilityLevelNominal.setValue(Double.NaN);
      initialMarginNominal.clear();
      maintenanceMarginNominal.clear();
      marginCallValue.clear();
      marginCallAging.setValue(Integer.MIN_VALUE);
      equitiesMarketValue.clear();
      equitiesPurchase.clear();
      equitiesSale.clear();
      equitiesPurchaseSale.clear();
      startOfDayInitialMargin.clear();
      startOfDayMaintenanceMargin.clear();
      potentialOptionPremiumPurchase.clear();
      potentialEquityPurchase.clear();
      equitiesPurchasingPower.clear();
      pendingCash.clear();
      cashAdjustment.clear();
   }


   /**
    * Copies the currency and all the values of the specified object into this object.
    * @param other the account risk data object where values will be copied from.
    */
   protected synchronized void copyFrom(AccountRiskData other) {
      // Locks only this instance, not other, so a concurrent change to other can be copied
      // half-way. Each monetary target receives this object's newly copied currency together with
      // other's amount.
      try {
         // The currency must be assigned first because every set call below reads it. If other is
         // null, the NullPointerException is thrown here, before any value changes.
         currency = other.currency;
         // For example, if other holds initialMargin 1250.0 in its currency, this initialMargin
         // becomes 1250.0 in that same currency, and the same pattern applies to each monetary
         // line below.
         initialMargin.set(currency, other.initialMargin.getAmount());
         initialMarginInclOrders.set(currency, other.initialMarginInclOrders.getAmount());
         startOfDayAccountBalance.set(currency, other.startOfDayAccountBalance.getAmount());
         startOfDayTotalOpenTradeEquity.set(currency, other.startOfDayTotalOpenTradeEquity.getAmount());
         intradayCommissionsApplied.set(currency, other.intradayCommissionsApplied.getAmount());
         intradayFeesApplied.set(currency, other.intradayFeesApplied.getAmount());
         intradayCashInOut.set(currency, other.intradayCashInOut.getAmount());
         grossFuturesProfitLoss.set(currency, other.grossFuturesProfitLoss.getAmount());
         currentAccountBalance.set(currency, other.currentAccountBalance.getAmount());
         maintenanceMargin.set(currency, other.maintenanceMargin.getAmount());
         maintenanceMarginInclOrders.set(currency, other.maintenanceMarginInclOrders.getAmount());
         openTradeEquity.set(currency, other.openTradeEquity.getAmount());
         totalAccountEquity.set(currency, other.totalAccountEquity.getAmount());
         longOptionValue.set(currency, other.longOptionValue.getAmount());
         shortOptionValue.set(currency, other.shortOptionValue.getAmount());
         netOptionValue.set(currency, other.netOptionValue.getAmount());
         longOptionPremium.set(currency, other.longOptionPremium.getAmount());
         shortOptionPremium.set(currency, other.shortOptionPremium.getAmount());
         netOptionPremium.set(currency, other.netOptionPremium.getAmount());
         mtmEndingAccountBalance.set(currency, other.mtmEndingAccountBalance.getAmount());
         mtmTotalAccountEquity.set(currency, other.mtmTotalAccountEquity.getAmount());
         mtmTotalOpenTradeEquity.set(currency, other.mtmTotalOpenTradeEquity.getAmount());
         securitiesOnDeposit.set(currency, other.securitiesOnDeposit.getAmount());
         netLiquidationValue.set(currency, other.netLiquidationValue.getAmount());
         purchasingPower.set(currency, other.purchasingPower.getAmount());
         startOfDayNetLiquidation.set(currency, other.startOfDayNetLiquidation.getAmount());
         marginCredit.set(currency, other.marginCredit.getAmount());
         // Integer and percentage holders carry no currency, so only their plain value is copied.
         noOfFills.setValue(other.noOfFills.getValue());
         eligibilityLevel.setValue(other.getEligibilityLevel().getValue());
         eligibilityLevelInclOrders.setValue(other.getEligibilityLevelInclOrders().getValue());
         eligibilityLevelNominal.setValue(other.getEligibilityLevelNominal().getValue());
         initialMarginNominal.set(currency, other.getInitialMarginNominal().getAmount());
         maintenanceMarginNominal.set(currency, other.getMaintenanceMarginNominal().getAmount());
         marginCallValue.set(currency, other.getMarginCallValue().getAmount());
         marginCallAging.setValue(other.getMarginCallAging().getValue());
         equitiesMarketValue.set(currency, other.getEquitiesMarketValue().getAmount());
         equitiesPurchase.set(currency, other.getEquitiesPurchase().getAmount());
         equitiesSale.set(currency, other.getEquitiesSale().getAmount());
         equitiesPurchaseSale.set(currency, other.getEquitiesPurchaseSale().getAmount());
         startOfDayInitialMargin.set(currency, other.startOfDayInitialMargin.getAmount());
         startOfDayMaintenanceMargin.set(currency, other.startOfDayMaintenanceMargin.getAmount());
         potentialOptionPremiumPurchase.set(currency, other.potentialOptionPremiumPurchase.getAmount());
         potentialEquityPurchase.set(currency, other.potentialEquityPurchase.getAmount());
         equitiesPurchasingPower.set(currency, other.equitiesPurchasingPower.getAmount());
         pendingCash.set(currency, other.pendingCash.getAmount());
         cashAdjustment.set(currency, other.cashAdjustment.getAmount());
      } catch (Throwable ex) {
         // Catching Throwable means no failure escapes. A failure part-way through leaves the
         // earlier fields updated and the later ones holding their old values, and the only trace
         // is this report.
         CVS.util.ErrorReporter.report(ex, this.getClass(),
            "ARM - update risk data values for " + account);
      }
   }

   /**
    * Copies the margin values of the specified object into this object.
    * @param other the account risk data object where values will be copied from.
    */
   protected synchronized void copyMarginValuesFrom(AccountRiskData other) {
      // Copies only nine items: the initial and maintenance margins with their orders and nominal
      // variants, the margin credit, the call value and the call aging. All other values, and
      // this.currency, keep their current state.
      try {
         // Uses other.currency directly for each value. After this call these margin holders can
         // carry a different currency from the one getCurrency returns.
         initialMargin.set(other.currency, other.initialMargin.getAmount());
         initialMarginInclOrders.set(other.currency, other.initialMarginInclOrders.getAmount());
         maintenanceMargin.set(other.currency, other.maintenanceMargin.getAmount());
         maintenanceMarginInclOrders.set(other.currency, other.maintenanceMarginInclOrders.getAmount());
         initialMarginNominal.set(other.currency, other.initialMarginNominal.getAmount());
         maintenanceMarginNominal.set(other.currency, other.maintenanceMarginNominal.getAmount());
         marginCredit.set(other.currency, other.marginCredit.getAmount());
         marginCallValue.set(other.currency, other.marginCallValue.getAmount());
         // Aging is a plain integer, so no currency is passed for it.
         marginCallAging.setValue(other.marginCallAging.getValue());
      } catch (Throwable ex) {
         // As in copyFrom, a failure part-way through is only reported, and the margin values
         // before the failing line stay updated.
         CVS.util.ErrorReporter.report(ex, this.getClass(),
            "ARM - update margins risk data values for " + account);
      }
   }

   /**
    * Never null, because the constructor, setCurrency and copyFrom all preserve a non-null value.
    */
   public CVS.contract.CurrencyCode getCurrency() {
      return currency;
   }

   /**
    * Changes only the field. Monetary holders that already hold a value keep their own currency
    * until the next copyFrom restamps them.
    */
   public void setCurrency(CVS.contract.CurrencyCode currency) {
      // A null argument is silently ignored, which keeps the non-null rule that copyFrom relies on
      // when it stamps values.
      if (currency != null) {
         this.currency = currency;
      }
   }
}
