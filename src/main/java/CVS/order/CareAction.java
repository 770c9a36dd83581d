package CVS.order;

/**
 * What type of care action this is.
 */

public enum CareAction
{
    /**
     * Modify special instruction
     */
    SPECIAL_INSTRUCTION,
    /**
     * Park status change.
     */
    PARK_STATUS,

    /**
     * Order/Replace Approve
     */
    ACCEPT_CARE_ORDER,

    /**
     * Order/Replace Decline
     */
    REJECT_CARE_ORDER
}
