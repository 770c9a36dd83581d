/*
 * Holds one order's session details as public fields, and encode flattens them into a
 * colon-separated line.
 */
package CVS.fix.codes;

import CVS.util.StringBuilderPool;

public class SessionInfo{

    public String account;
    public String symbol;
    public String side;
    public boolean isMarket;
    public boolean isLimit;
    public boolean isHidden = false;
    public String  quantity = "";
    public String  price = "";
    public String  timeInForce = "";
    public String exchange = "";
    public String routeId = "";
    public String comment = "";
    public String reference = "";

    //country code
    public String country = "US";

    /**
        Encode the session info in a colon-separated String
     */
    public String encode(){
        // Fields go out in a fixed order, each followed by ':' including the last. Booleans become
        // Y or N, and an unset account, symbol or side prints as "null".
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(account).append(':');
        sb.append(exchange).append(':');
        sb.append(routeId).append(':');
        sb.append(symbol).append(':');
        sb.append(side).append(':');
        sb.append(isMarket ? "Y" : "N").append(':');
        sb.append(quantity).append(':');
        sb.append(isLimit ? "Y" : "N").append(':');
        sb.append(price).append(':');
        sb.append(timeInForce).append(':');
        sb.append(isHidden ? "Y" : "N").append(':');
        sb.append(comment).append(':');
        sb.append(reference).append(':');
        sb.append(country).append(':');
        // The string is taken before the builder returns to the pool, since the pool may hand it
        // out again.
        final String szResult = sb.toString();
        StringBuilderPool.recycle(sb);
        return szResult;
    }
}
