/*
 * Modes an order entry settings object can hold. Settings start in DEFAULT.
 */
package CVS.q.j.orderentry;

public enum EntryMode
{
    DEFAULT,
    PLACE,
    REVIEW
}
