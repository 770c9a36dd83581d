/*
 * Direction of one price step, used to color trend bars.
 */
package CVS.quotes.monitor;

enum PriceTrend {
    POSITIVE,
    NEGATIVE,
    ZERO
};
