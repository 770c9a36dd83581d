package CVS.deviations.table;

import CVS.contract.Money;
import CVS.util.ErrorReporter;

class MonetaryTooltip implements TooltipSource {
  private Money currency;
  private double amount;
  private String cachedText;

  public MonetaryTooltip (Money currency, double price) {
    this.currency = currency;
    amount = price;
  }

  private boolean isSameAmount (double newPrice) {
    // Double.compare treats NaN as equal to NaN but 0.0 as different from -0.0, so repeated NaN
    // updates keep the cache.
    return Double.compare (amount, newPrice) == 0;
  }

  private boolean isSameCurrency (Money newCurrency) {
    if ((currency == null) && (newCurrency == null)) {
      return true;
    }

    if ((currency != null) && (newCurrency != null)) {
      return currency.equals(newCurrency);
    }

    return false;
  }

  /**
   * Updates the currency and amount; the cached text is cleared when either changes.
   *
   * @param newCurrency The currency used by the contract we're showing the value for
   * @param newPrice    The new amount which may be no different from the existing price
   */
  public void update (Money newCurrency, double newPrice) {
    // Unchanged input keeps the cached text.
    if (isSameAmount (newPrice) && isSameCurrency (newCurrency)) {
      return;
    }

    currency = newCurrency;
    amount = newPrice;
    cachedText = null;
  }

  @Override
  public String getText () {
    // With a null currency the text stays null and is attempted again on every call.
    if (cachedText == null) {
      try {
        Money theCurrency = currency;

        if (theCurrency != null) {
          // Example: amount 2.5 with a currency amount of 50 formats 125.0.
          cachedText = "Monetary value: " + theCurrency.format (Double.isNaN(amount) ? Double.NaN : amount * theCurrency.getAmount ());
        }
      } catch (Throwable throwable) {
        // After a failure the cache stays null, so the next call tries again.
        ErrorReporter.report (throwable, getClass (), "OPM - build monetary value tooltip");
      }
    }
    return cachedText;
  }
}
