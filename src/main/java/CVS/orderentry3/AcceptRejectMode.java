package CVS.orderentry3;

/**
 * Dialog modes, describing different available actions.
 */
public enum AcceptRejectMode {
    /**
     * Shows Accept, Reject and Postpone.
     */
    ACCEPT_OR_REJECT,
    /**
     * Shows Reject only.
     */
    REJECT;
}
