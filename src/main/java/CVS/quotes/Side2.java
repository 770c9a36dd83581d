/*
 * Side of a UDS entry; UdsRequest.toString prints any side other than BUY as SELL.
 */
package CVS.quotes;

public enum Side2 {
    BUY,
    SELL
}
