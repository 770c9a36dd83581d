package CVS.account.risk.monitor;

/**
 * Column names are matched with ==, so a branch is taken only for the identical String instance,
 * such as the same literal or an interned copy; an equal string built elsewhere falls through to
 * null.
 */
public class AccountDataExtractor implements ArmValueAccessor {
   /**
    * Retrieves a String value from an ARM row for a specific column.
    * <p>
    * This method extracts string values from account risk monitor data rows. It handles
    * several special column types:
    * </p>
    * <ul>
    * <li><b>Account column:</b> Returns either the account number or account alias,
    * depending on the account display mode configured in the column model.</li>
    * <li><b>Account Name column:</b> Returns the account name
    * using {@link #getAccountName(DataRow)}.</li>
    * <li><b>FirmCode column:</b> Returns the firm code
    * using {@link #getFirmCode(DataRow)}.</li>
    * <li><b>OfficeCode column:</b> Returns the office code
    * using {@link #getOfficeCode(DataRow)}.</li>
    * <li><b>SalesCode column:</b> Returns the sales code
    * using {@link #getSalesCode(DataRow)}.</li>
    * </ul>
    * <p>
    * Group rows read the name and the codes from their own values. For all other
    * columns the method returns null.
    * </p>
    *
    * @param row the DataRow containing the account data row; can be
    *            null
    * @param fieldName the name of the column field to retrieve the value from
    * @return the String value of the specified column, or null for any other column
    *         or if an error occurred
    * @see DataRow
    * @see #getAccountNumber(DataRow)
    * @see #getAccountAlias(DataRow)
    * @see #getAccountName(DataRow)
    * @see #getFirmCode(DataRow)
    * @see #getOfficeCode(DataRow)
    * @see #getSalesCode(DataRow)
    */
   @Override
   public String getStringValue(DataRow row, String fieldName) {
      // Stays null unless a branch finishes, so an unknown column, a missing column model or a
      // thrown exception all give null, while the helpers below give "" for a null row.
      String value = null;
      try {
         // With no row or no column model the Account column gives null rather than ""; otherwise
         // the display mode picks number or alias.
         if (fieldName == "Account") {
            AccountColumnModel acm = row == null ? null : row.getDefinitions();
            if (acm != null) {
               if (acm.isAccountNumberMode()) {
                  value = getAccountNumber(row);
               } else {
                  value = getAccountAlias(row);
               }
            }
         } else if (fieldName == "Account Name") {
            value = getAccountName(row);
         } else if (fieldName == "FirmCode") {
            value = getFirmCode(row);
         } else if (fieldName == "OfficeCode") {
            value = getOfficeCode(row);
         } else if (fieldName == "SalesCode") {
            value = getSalesCode(row);
         }
      } catch (Exception ex) {
         // This also catches a ClassCastException from a group value that is not a String.
         CVS.util.ErrorReporter.report(ex, this.getClass(), "Account data extractor");
      }
      return value;
   }

   private String getAccountNumber(DataRow row) {
      if (row != null) {
         return row.getAccount().getAccount().toString();
      }
      return "";
   }

   private String getAccountAlias(DataRow row) {
      if (row != null) {
         return row.getAccount().getAccount().getId();
      }
      return "";
   }

   private String getAccountName(DataRow row) {
      if (row != null) {
         String accountName;
         // Group rows read the name from their own values rather than an account. A null name
         // becomes "" here, unlike the code getters below, which can return null.
         if (row instanceof GroupAttributes || row instanceof AccountGroupRecord) {
            accountName = (String) row.getValue("Account Name");
         } else {
            accountName = row.getAccount().getAccount().getName();
         }
         return accountName == null ? "" : accountName;
      }
      return "";
   }

   private String getFirmCode(DataRow row) {
      if (row != null) {
         // Same group-row rule as the name, but a missing code is returned as null, not "".
         if (row instanceof GroupAttributes || row instanceof AccountGroupRecord) {
            return (String) row.getValue("FirmCode");
         }
         return row.getAccount().getAccount().getFirmCode();
      }
      return "";
   }

   private String getOfficeCode(DataRow row) {
      if (row != null) {
         if (row instanceof GroupAttributes || row instanceof AccountGroupRecord) {
            return (String) row.getValue("OfficeCode");
         }
         return row.getAccount().getAccount().getOfficeCode();
      }
      return "";
   }

   private String getSalesCode(DataRow row) {
      if (row != null) {
         if (row instanceof GroupAttributes || row instanceof AccountGroupRecord) {
            return (String) row.getValue("SalesCode");
         }
         return row.getAccount().getAccount().getSalesCode();
      }
      return "";
   }

   /**
    * Retrieves a numeric value from an ARM row for a specific column.
    * <p>
    * This method looks up the monetary value of the row for the specified column
    * and returns its amount.
    * </p>
    * <p>
    * If the row has no monetary value for the column, the method returns
    * {@link Double#NaN} to indicate a missing numeric value.
    * </p>
    * <p>
    * Usage example:
    * </p>
    *
    * <pre>{@code
    * double balance = adapter.getDoubleValue(row, "InitialMargin");
    * if (!Double.isNaN(balance)) {
    *    // process valid numeric value
    * }
    * }</pre>
    *
    * @param row       the {@link DataRow} containing the account data row
    * @param fieldName the name of the column field to retrieve the value from
    * @return the double value of the specified column, or {@link Double#NaN} if the
    *         row has no monetary value for it
    * @see DataRow
    */
   @Override
   public double getDoubleValue(DataRow row, String fieldName) {
      // The row must be non-null; it is dereferenced before any check.
      MonetaryValue monetaryValue = row.getMonetaryValue(fieldName);
      if (monetaryValue == null)
         return Double.NaN;

      return monetaryValue.getAmount();
   }

   @Override
   public MonetaryValue getMonetaryValue(AccountRiskData accountData, String fieldName) {
      // Either argument null gives null, the same result as an unknown field name.
      if (accountData == null || fieldName == null)
         return null;

      // Each name maps to exactly one getter; a field added to the risk data reads as null here
      // until it gets its own branch.
      if (fieldName == "GrossFuturesProfitLoss") {
         return accountData.getGrossFuturesProfitLoss();
      } else if (fieldName == "InitialMargin") {
         return accountData.getInitialMargin();
      } else if (fieldName == "InitialMarginInclOrders") {
         return accountData.getInitialMarginInclOrders();
      } else if (fieldName == "IntradayCashInOut") {
         return accountData.getIntradayCashInOut();
      } else if (fieldName == "IntradayCommissionsApplied") {
         return accountData.getIntradayCommissionsApplied();
      } else if (fieldName == "IntradayFeesApplied") {
         return accountData.getIntradayFeesApplied();
      } else if (fieldName == "LongOptionValue") {
         return accountData.getLongOptionValue();
      } else if (fieldName == "LongOptionPremium") {
         return accountData.getLongOptionPremium();
      } else if (fieldName == "MaintenanceMargin") {
         return accountData.getMaintenanceMargin();
      } else if (fieldName == "MaintenanceMarginInclOrders") {
         return accountData.getMaintenanceMarginInclOrders();
      } else if (fieldName == "NetLiquidationValue") {
         return accountData.getNetLiquidationValue();
      } else if (fieldName == "NetOptionValue") {
         return accountData.getNetOptionValue();
      } else if (fieldName == "NetOptionPremium") {
         return accountData.getNetOptionPremium();
      } else if (fieldName == "OpenTradeEquity") {
         return accountData.getOpenTradeEquity();
      } else if (fieldName == "PurchasingPower") {
         return accountData.getPurchasingPower();
      } else if (fieldName == "SecuritiesOnDeposit") {
         return accountData.getSecuritiesOnDeposit();
      } else if (fieldName == "ShortOptionValue") {
         return accountData.getShortOptionValue();
      } else if (fieldName == "ShortOptionPremium") {
         return accountData.getShortOptionPremium();
      } else if (fieldName == "StartOfDayAccountBalance") {
         return accountData.getStartOfDayAccountBalance();
      } else if (fieldName == "StartOfDayTotalOpenTradeEquity") {
         return accountData.getStartOfDayTotalOpenTradeEquity();
      } else if (fieldName == "TotalAccountEquity") {
         return accountData.getTotalAccountEquity();
      } else if (fieldName == "MTMEndingAccountBalance") {
         return accountData.getMTMEndingAccountBalance();
      } else if (fieldName == "MTMTotalAccountEquity") {
         return accountData.getMTMTotalAccountEquity();
      } else if (fieldName == "MTMTotalOpenTradeEquity") {
         return accountData.getMTMTotalOpenTradeEquity();
      } else if (fieldName == "StartOfDayNetLiquidation") {
         return accountData.getStartOfDayNetLiquidation();
      } else if (fieldName == "CurrentAccountBalance") {
         return accountData.getCurrentAccountBalance();
      } else if (fieldName == "MarginCredit") {
         return accountData.getMarginCredit();
      } else if (fieldName == "InitialMarginNominal") {
         return accountData.getInitialMarginNominal();
      } else if (fieldName == "MaintenanceMarginNominal") {
         return accountData.getMaintenanceMarginNominal();
      } else if (fieldName == "MarginCallValue") {
         return accountData.getMarginCallValue();
      } else if (fieldName == "EquitiesMarketValue") {
         return accountData.getEquitiesMarketValue();
      } else if (fieldName == "EquitiesPurchase") {
         return accountData.getEquitiesPurchase();
      } else if (fieldName == "EquitiesSale") {
         return accountData.getEquitiesSale();
      } else if (fieldName == "EquitiesPurchaseSale") {
         return accountData.getEquitiesPurchaseSale();
      } else if (fieldName == "StartOfDayInitialMargin") {
         return accountData.getStartOfDayInitialMargin();
      } else if (fieldName == "StartOfDayMaintenanceMargin") {
         return accountData.getStartOfDayMaintenanceMargin();
      } else if (fieldName == "PotentialOptionPremiumPurchase") {
         return accountData.getPotentialOptionPremiumPurchase();
      } else if (fieldName == "PotentialEquityPurchase") {
         return accountData.getPotentialEquityPurchase();
      } else if (fieldName == "EquitiesPurchasingPower") {
         return accountData.getEquitiesPurchasingPower();
      } else if (fieldName == "PendingCash") {
         return accountData.getPendingCash();
      }
      return null;
   }

   @Override
   public Percentage getPercentageValue(AccountRiskData accountData, String fieldName) {
      if (accountData == null || fieldName == null)
         return null;

      // Only these three names are percentages; any other name gives null.
      if (fieldName == "Eligibility Level") {
         return accountData.getEligibilityLevel();
      } else if (fieldName == "Eligibility Level Incl Orders") {
         return accountData.getEligibilityLevelInclOrders();
      } else if (fieldName == "Eligibility Level Nominal") {
         return accountData.getEligibilityLevelNominal();
      }
      return null;
   }

   @Override
   public IntegerValue getNumericalValue(AccountRiskData accountData, String fieldName) {
      if (accountData == null || fieldName == null)
         return null;

      // Only these two names are integer values; any other name gives null.
      if (fieldName == "NoOfFills") {
         return accountData.getNoOfFills();
      } else if (fieldName == "MarginCallAging") {
         return accountData.getMarginCallAging();
      }
      return null;
   }

   @Override
   public Object getValue(AccountRiskData accountData, String fieldName,
            AccountColumnModel columnModel) {
      // A null column model also gives null, because the Account branch needs its display mode.
      if (accountData == null || fieldName == null || columnModel == null)
         return null;

      if (fieldName == "Account") {
         // Number mode returns the account description object, alias mode its id string, so this
         // column's value type depends on the mode.
         if (columnModel.isAccountNumberMode()) {
            return accountData.getAccount();
         } else {
            return accountData.getAccount().getId();
         }
      } else if (fieldName == "Account Name") {
         // The name is returned as is, null included; only the three codes below are padded.
         return accountData.getAccount().getName();
      } else if (fieldName == "FirmCode") {
         String firmCode = accountData.getAccount().getFirmCode();
         // A null or empty code becomes a single space, so these three columns never give null or
         // "".
         if (firmCode == null || firmCode.length() == 0)
            firmCode = " ";
         return firmCode;
      } else if (fieldName == "OfficeCode") {
         String officeCode = accountData.getAccount().getOfficeCode();
         if (officeCode == null || officeCode.length() == 0)
            officeCode = " ";
         return officeCode;
      } else if (fieldName == "SalesCode") {
         String salesCode = accountData.getAccount().getSalesCode();
         if (salesCode == null || salesCode.length() == 0)
            salesCode = " ";
         return salesCode;
      } else if (columnModel.isNumericalColumn(fieldName)) {
         return getNumericalValue(accountData, fieldName);
      } else if (columnModel.isPercentageColumn(fieldName)) {
         return getPercentageValue(accountData, fieldName);
      } else if (columnModel.isMonetaryColumn(fieldName)) {
         return getMonetaryValue(accountData, fieldName);
      }
      return null;
   }
}
