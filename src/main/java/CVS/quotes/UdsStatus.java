package CVS.quotes;

/**
 * Status of a UdsRequest; new requests start in CREATED.
 */
public enum UdsStatus {
    CREATED,
    PLACED,
    SUBMITTED,
    ACCEPTED,
    REJECTED
}
