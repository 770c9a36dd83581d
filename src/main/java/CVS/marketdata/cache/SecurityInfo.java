/*
 * Holds one contract's details as read from a FIX security response, for logging or lookup by
 * other classes in this package. The constructor copies the string tags as they are and parses the
 * three numeric ones.
 */
package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;

/**
 * This is information about a security (contract).
 */
class SecurityInfo {
   String securityId = "";
   String symbol = "";
   double tickSize = Double.NaN;
   int priceDisplayType = -1;
   String securityType = "";
   String currency = "";
   String securityExchange = "";
   double pointValue = Double.NaN;
   String securitySubType = "";

   /**
    * Reads all tags before parsing, so a tick size, price display type or point value that cannot
    * be parsed makes the constructor throw and no object is created.
    */
   public SecurityInfo(FixResponse security) {
      super();
      securityId = security.getString(FixTag.TAG_SECURITY_ID);
      symbol = security.getString(FixTag.TAG_SYMBOL);
      String tickSizeStr = security.getString(FixTag.TAG_TICK_SIZE);
      String pdtStr = security.getString(FixTag.TAG_PRICE_DISPLAY_TYPE);
      
      securityType = security.getString(FixTag.TAG_SECURITY_TYPE);
      currency = security.getString(FixTag.TAG_CURRENCY);
      securityExchange = security.getString(FixTag.TAG_SECURITY_EXCHANGE);
      String pointValueStr = security.getString(FixTag.TAG_POINT_VALUE);

      // These parses overwrite the NaN and -1 field defaults, so those defaults are only seen by
      // code that reads the fields before this point.
      tickSize = Double.parseDouble(tickSizeStr);
      priceDisplayType = Integer.parseInt(pdtStr);
      pointValue = Double.parseDouble(pointValueStr);
      
      securitySubType = security.getString(FixTag.TT_TAG_SECURITY_SUBTYPE);
   }

   @Override
   public String toString() {
      // Builds one space-separated line of name=value pairs, such as "ID=... symbol=...
      // tickSize=0.25".
      String str = "";
      str += "ID=" + securityId;
      str += " symbol=" + symbol;
      str += " tickSize=" + tickSize;
      str += " priceDisplayType=" + priceDisplayType;
      
      str += " securityType=" + securityType;
      str += " currency=" + currency;
      str += " securityExchange=" + securityExchange;
      str += " pointValue=" + pointValue;
      
      str += " securitySubType=" + securitySubType;
      return str;
   }
}
