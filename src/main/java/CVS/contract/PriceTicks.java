/*
 * Static helpers for tick arithmetic on contract prices and for choosing a reference price from a
 * quote. Tick sizes come from TickSizeResolver. roundToTick snaps a price to the nearer tick, and
 * addTicks and subtractTicks move a price by whole ticks, resolving the size again where the tick
 * table changes. The three reference-price methods find the contract's quote through ServerAPI and
 * take the first non-NaN value from a fixed chain of quote fields.
 */
package CVS.contract;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;

public class PriceTicks {
  
  public static boolean hasTickSizes(Contract c){
    return TickSizeResolver.getInstance().hasTickKey(c);
  }
  
  public static double getTickSize(Contract c, double dPrc){
    return TickSizeResolver.getInstance().getTickSize(c, dPrc);
  }
  
  /**
   * A null contract or a NaN value comes back unchanged. So does any value whose tick is NaN or
   * zero, which also avoids dividing by zero.
   */
  public static double roundToTick(Contract c, double value) {
    if (c == null || Double.isNaN(value)) {
        return value;
    }
    double min = getTickSize(c, value);
    if (Double.isNaN(min) || Double.compare(min, 0.0) == 0) {
      return value;
    }
    
    // round to the nearer of the two surrounding ticks
    double lo = min * Math.floor(value / min);
    double hi = lo + min;
    // With tick 0.25, the value 10.3 lies between 10.25 and 10.5 and goes to 10.25. An exact
    // midpoint such as 10.375 goes to hi, which is 10.5.
    if (Double.compare(value - lo, hi - value) < 0) {
        return lo;
    } else {
        return hi;
    }
  }
  
  public static double addTicks(Contract c, double dPrice, int dTicks) {
    if (dTicks == 0) {
        return dPrice;
    }
    // A negative count is handed to the opposite method with the count made positive.
    if (dTicks < 0) {
        return subtractTicks(c, dPrice, -dTicks);
    }
    TickSizeResolver tsr = TickSizeResolver.getInstance();
    double dMinTick = tsr.getTickSizeForDirection(c, dPrice, TickDirection.TOWARD_A_HIGHER_PRICE);
    
    // Fast path: a single multiplication using the tick that applies at the start price.
    double dResult = roundToTick(c, dPrice  + ((double) dTicks) * dMinTick); 
    // If the tick at the result differs from the starting tick, the move crossed a change in the
    // tick table. The move is then redone one tick at a time, resolving the tick again after each
    // step.
    if (Double.compare(dMinTick, getTickSize(c, dResult)) != 0) {
      dResult = dPrice;
      for (int i = 0; i < dTicks; i++) {
          dResult = roundToTick(c, dResult + dMinTick);
          dMinTick = tsr.getTickSizeForDirection(c, dResult, TickDirection.TOWARD_A_HIGHER_PRICE);
      }
    } 
    
    return dResult;
  }

  public static double subtractTicks(Contract c, double dPrice, int dTicks) {
    if (dTicks == 0) {
        return dPrice;
    }
    if (dTicks < 0) {
        return addTicks(c, dPrice, -dTicks);
    }
    TickSizeResolver tsr = TickSizeResolver.getInstance();
    // Uses the same two-path scheme as addTicks, with the tick that applies below the price.
    double dMinTick = tsr.getTickSizeForDirection(c, dPrice, TickDirection.TOWARD_A_LOWER_PRICE);
    double dResult = roundToTick(c, dPrice - ((double) dTicks) * dMinTick);
    if (Double.compare(dMinTick, getTickSize(c, dResult)) != 0) {
      dResult = dPrice;
      for (int i = 0; i < dTicks; i++) {
          dResult = roundToTick(c, dResult - dMinTick);
          dMinTick = tsr.getTickSizeForDirection(c, dResult, TickDirection.TOWARD_A_LOWER_PRICE);
      }
    } 
    
    return dResult;
  }
  
  public static double getAskReferencePrice(Contract c) {
    double dPrc = Double.NaN;
    
    CVS.quotes.ServerAPI serverAPI = CVS.quotes.ServerAPI.getInstance();
    
    QuoteModel q = serverAPI.getQuoteHandler().findQuote(c, BidAskMode.TOP_BID_ASK);
    if (q != null) {
      // The "st" value is read only when the quote is not trading. Each later field is tried only
      // while the price is still NaN, and the method returns NaN when no quote is found.
      if (!q.isTrading()) {
        dPrc = q.getValueFor("st");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ak");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ls");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ps");
      }
    }
    
    return dPrc;
  }
  
  public static double getBidReferencePrice(Contract c) {
    double dPrc = Double.NaN;
    
    CVS.quotes.ServerAPI serverAPI = CVS.quotes.ServerAPI.getInstance();
    
    QuoteModel q = serverAPI.getQuoteHandler().findQuote(c, BidAskMode.TOP_BID_ASK);
    if (q != null) {
      // Same chain as the ask side, with "bd" in place of "ak".
      if (!q.isTrading()) {
        dPrc = q.getValueFor("st");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("bd");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ls");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ps");
      }
    }
    
    return dPrc;
  }
  
  
  
  public static double getLastReferencePrice(Contract c) {
    double dPrc = Double.NaN;
    
    CVS.quotes.ServerAPI serverAPI = CVS.quotes.ServerAPI.getInstance();
    
    // Uses a quote without bid/ask data and has no bid or ask step in its chain.
    QuoteModel q = serverAPI.getQuoteHandler().findQuote(c, BidAskMode.NO_BID_ASK);
    if (q != null) {
      if (!q.isTrading()) {
        dPrc = q.getValueFor("st");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ls");
      }
      if (Double.isNaN(dPrc)) {
        dPrc = q.getValueFor("ps");
      }
    }
    
    return dPrc;
  }
  
}
