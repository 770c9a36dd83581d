/*
 * Match states on eNLT orders; the table renderer colors them as sets.
 */
package CVS.enlt;

enum OrderStatus {
    MATCHED,
    UNMATCHED;
}
