/*
 * A contract with paired no-argument pause and resume calls.
 */
package CVS.chart;

interface Pausable {
    void pause();
    void resume();
}
