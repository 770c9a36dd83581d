/*
 * Names the fields that SubscriptionFlags tracks, with each ordinal picking one bit.
 */
package CVS.quotes;

public enum SpecialField {
    EXPIRATION_DATE,
    OPTIONS_UNDERLYING;

}
