/*
 * Three entitlement kinds: quotes only, order entry only, or both.
 */
package CVS.order;

public enum EntitlementType
{
  QUOTES,
  ORDER_ENTRY,
  QUOTES_AND_ORDER_ENTRY
}
