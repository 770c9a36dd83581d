/*
 * Lazily created singleton that looks up a rate for a contract. It takes the contract's tick-table
 * date, or the quote's expiry when that is null, and asks the perpetual mapper's helper for the
 * rate in the contract's currency at that date.
 */
package CVS.whatif;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.DateTime;

class QuotePriceCalculator
{
  private static volatile QuotePriceCalculator instance = null;

  public static QuotePriceCalculator getInstance()
  {
    if(instance == null) {
      synchronized(QuotePriceCalculator.class) {
        if(instance == null) {
          instance = new QuotePriceCalculator();
        }
      }
    }

    return instance;
  }

  private QuotePriceCalculator()
  {
  }

  public double getPrice(ContractDetails c)
  {
    Contract detail = (Contract)c;
    DateTime td = detail.getTickTable();

    if(td == null) {
      td = ServiceLocator.getInstance().getQuoteHandler().
        findQuote(detail, BidAskMode.NO_BID_ASK).getExpiry();
    }
    // With neither date available, the result is NaN.
    if(td == null) {
      return Double.NaN;
    }
    else {
      return ServiceLocator.getInstance().getContractsHandler().
        getPerpetualMapper().getHelper().getRoi(detail.
          getCurrency().getCurrency().getCode(), td);
    }
  }
}
