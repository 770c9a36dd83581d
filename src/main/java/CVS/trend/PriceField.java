/*
 * Selects which bar price PriceSource.getValue returns.
 */
package CVS.trend;

enum PriceField {
    FIRST, HIGH, LOW, LAST
}
