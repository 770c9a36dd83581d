/*
 * Builds a Security for an ERIS symbol on an exchange. The same rate code, rate value and money
 * fill several constructor slots, quoting is realtime, and the description is the exchange and
 * symbol joined by a space.
 */
package CVS.contract;

/**
 * ERIS contract.
 *
 */
public class ErisContract extends Security {

   public ErisContract(String symbol, String exchange, char ratePayType, double rateA, Money money) {
      super(
         symbol,
         symbol,
         symbol,
         symbol,
         exchange + " " + symbol,
         exchange,
         null,
         symbol,
         null,
         ratePayType,
         ratePayType,
         ratePayType,
         rateA,
         rateA,
         rateA,
         QuoteMode.REALTIME,
         QuoteMode.REALTIME,
         0,
         false,
         true,
         BookTypeSet.DEFAULT_TYPES,
         (byte)2,
         "ERIS",
         money,
         money,
         0,
         null,
         null,
         null);
   }

   /**
    * Builds a new instance from symbol, exchange code, rate code, rate value and price.
    */
   @Override
   public Object clone() {
      return new ErisContract(getSymbol(), getExchangeCode(), getRateCode(), getRateValue(), getPrice());
   }
}
