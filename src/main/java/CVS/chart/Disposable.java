/*
 * A single-method contract with one no-argument dispose call.
 */
package CVS.chart;

interface Disposable {
    void dispose();
}
