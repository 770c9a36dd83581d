/*
 * The three kinds of order-entry view.
 */
package CVS.M.orderentry;

enum ViewType
{
    LIVE_TRADING, PAPER_TRADING, UNKNOWN;
}
