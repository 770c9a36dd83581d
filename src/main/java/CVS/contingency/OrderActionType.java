package CVS.contingency;

/**
 * Names the order operation that a ContingencyException reports as its source.
 */
public enum OrderActionType {
    PLACE_ORDER,
    CANCEL_REPLACE_ORDER,
    CANCEL_ORDER
}
