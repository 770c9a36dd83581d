/*
 * A single-method contract for one no-argument reset call.
 */
package CVS.chart;

interface Resettable {
    void reset();
}
