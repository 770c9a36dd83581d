/*
 * Three settlement outcomes, with no fields or methods attached.
 */
package CVS.order;

public enum SettlementType
{
    EXERCISED,
    OFFSETTED_AGAINST,
    NONE
}
