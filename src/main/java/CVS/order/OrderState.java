/*
 * Seven order states in declaration order, with no fields or methods.
 */
package CVS.order;

public enum OrderState
{
    IN_BIDDING_PROCESS,

    RECEIVED_FOR_EXECUTION,

    EXECUTING,

    CANCELING,

    ALERT,

    ALL_DONE,

    REJECT;
}
