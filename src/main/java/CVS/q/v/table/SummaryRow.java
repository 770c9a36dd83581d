/*
 * Declares ten summary row constants; declaration order fixes their ordinals.
 */
package CVS.q.v.table;

enum SummaryRow
{
    NET_POS_FUTURES ,
    NET_POS_OPTIONS ,
    NET_POS_TOTAL   ,
    AGGREGATES      ,
    PROFIT          ,
    DELTA           ,
    GAMMA           ,
    THETA           ,
    VEGA            ,
    RHO
}
