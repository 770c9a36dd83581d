/*
 * Outcome codes stored in OrderLookupResult: SUCCESS or ERR_GET_STRATEGY.
 */
package CVS.order.entry3;

public enum LookupStatus
{
    SUCCESS,
    ERR_GET_STRATEGY
}
